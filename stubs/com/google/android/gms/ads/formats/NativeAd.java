package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

/*
 * Stand-in for the AdMob SDK, an ad service not served here: only the members this app calls. By
 * default every load answers "no fill"; only a test's own call to fill(…) makes it deliver.
 */
public abstract class NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final List<Image> images;
    private final Image icon;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images, Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images;
        this.icon = icon;
    }

    /** The headline. */
    public CharSequence b() {
        return headline;
    }

    /** The images. */
    public List<Image> c() {
        return images;
    }

    /** The body. */
    public CharSequence d() {
        return body;
    }

    /** The icon or logo, or null. */
    public Image e() {
        return icon;
    }

    /** The call to action. */
    public CharSequence f() {
        return callToAction;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        /** The drawable. */
        public Drawable a() {
            return drawable;
        }
    }
}
