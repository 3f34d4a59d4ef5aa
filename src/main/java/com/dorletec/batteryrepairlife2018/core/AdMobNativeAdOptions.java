package com.dorletec.batteryrepairlife2018.core;

import com.google.android.gms.ads.formats.NativeAdOptions;

/**
 * The options of AdMobNativeLoader's requests: the SDK's defaults, under which images arrive as
 * drawables, as the loader shows them.
 */
class AdMobNativeAdOptions extends NativeAdOptions {
    AdMobNativeAdOptions(AdMobNativeLoader loader) {
    }
}
