package com.google.android.gms.ads.formats;

import java.util.List;

/*
 * Stand-in for the AdMob SDK, an ad service not served here: only the members this app calls. By
 * default every load answers "no fill"; only a test's own call to fill(…) makes it deliver.
 */
public class NativeContentAd extends NativeAd {
    private final CharSequence advertiser;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            CharSequence advertiser, List<Image> images, Image logo) {
        super(headline, body, callToAction, images, logo);
        this.advertiser = advertiser;
    }

    /** The advertiser. */
    public CharSequence g() {
        return advertiser;
    }
}
