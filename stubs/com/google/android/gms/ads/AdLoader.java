package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;

/*
 * Stand-in for the AdMob SDK, an ad service not served here: only the members this app calls. By
 * default every load answers "no fill"; only a test's own call to fill(…) makes it deliver.
 */
public class AdLoader {
    private static NativeAd fill;
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Test use only: every later load delivers this ad; null brings back "no fill".
     */
    public static void fill(NativeAd ad) {
        fill = ad;
    }

    /**
     * Loads: the outcome reaches the builder's listeners on the main thread.
     */
    public void a(AdRequest request) {
        final NativeAd ad = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (ad == null) {
                    builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    builder.loadedListener.onNativeAdLoaded(ad);
                }
            }
        });
    }

    public static class Builder {
        private AdListener adListener;
        private NativeAd.OnNativeAdLoadedListener loadedListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder a(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder a(NativeAd.OnNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder a(NativeAdOptions options) {
            return this;
        }

        public AdLoader a() {
            return new AdLoader(this);
        }
    }
}
