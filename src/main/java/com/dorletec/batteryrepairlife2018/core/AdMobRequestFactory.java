package com.dorletec.batteryrepairlife2018.core;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the AdMob requests of the native and popup loads.
 */
class AdMobRequestFactory {
    static AdRequest createRequest() {
        return new AdRequest();
    }
}
