package com.dorletec.batteryrepairlife2018.core;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * Hands a loaded AdMob native ad of either format to its loader.
 */
class AdMobUnifiedAdListener implements NativeAd.OnNativeAdLoadedListener {
    private final AdMobNativeLoader loader;

    AdMobUnifiedAdListener(AdMobNativeLoader loader) {
        this.loader = loader;
    }

    @Override public void onNativeAdLoaded(NativeAd ad) {
        AdMobNativeLoader.setNativeAd(loader, ad);
        loader.onLoadSuccess();
    }
}
