package com.dorletec.batteryrepairlife2018.core;

import com.google.android.gms.ads.AdListener;

/**
 * Reports a failed AdMob native load to its loader.
 */
class AdMobAdListener extends AdListener {
    private final AdMobNativeLoader loader;

    AdMobAdListener(AdMobNativeLoader loader) {
        this.loader = loader;
    }

    @Override public void onAdFailedToLoad(int errorCode) {
        loader.onLoadFailed();
    }
}
