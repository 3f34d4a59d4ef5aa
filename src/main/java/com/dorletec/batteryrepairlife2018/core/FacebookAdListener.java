package com.dorletec.batteryrepairlife2018.core;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Reports the outcome of a Facebook native load to its loader.
 */
class FacebookAdListener implements AdListener {
    private final FacebookNativeLoader loader;

    FacebookAdListener(FacebookNativeLoader loader) {
        this.loader = loader;
    }

    @Override public void onError(Ad ad, AdError error) {
        loader.onLoadFailed();
    }

    @Override public void onAdLoaded(Ad ad) {
        loader.onLoadSuccess();
    }
}
