package com.facebook.ads;

/*
 * Stand-in for the Facebook Audience Network SDK, an ad service not served here: only the members
 * this app calls. By default every load answers "no fill"; only a test's own call to
 * NativeAd.fill(…) makes it deliver.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);
}
