package com.dorletec.batteryrepairlife2018.core;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps one ad per placement key. The placements file (assets/ads.properties) gives each key its
 * network and unit id: native keys ("n_*") load through the network's native loader, popup keys
 * ("p_*") are AdMob interstitials.
 */
public class AdManager {
    private static final String PLACEMENTS_FILE = "ads.properties";
    private static Properties placements;
    private static final Map<String, NativeAdLoaderBase> nativeAds = new HashMap<>();
    private static final Map<String, InterstitialAd> popupAds = new HashMap<>();

    /**
     * Replaces the key's native ad with a new load. The callback may be null.
     */
    public static void loadNativeAd(Context context, String key, AdCallback callback) {
        String[] placement = placement(context, key);
        NativeAdLoaderBase loader = "facebook".equals(placement[0])
                ? new FacebookNativeLoader() : new AdMobNativeLoader();
        nativeAds.put(key, loader);
        loader.load(context, placement[1], callback);
    }

    public static boolean isNativeAdLoaded(Context context, String key) {
        NativeAdLoaderBase loader = nativeAds.get(key);
        return loader != null && loader.isLoaded();
    }

    /**
     * Shows the key's loaded native ad in the container, laid out by the given layout.
     */
    public static void showNativeAd(Context context, String key, ViewGroup container, int layoutResId) {
        if (isNativeAdLoaded(context, key)) {
            nativeAds.get(key).display(context, container, layoutResId);
        }
    }

    public static void preloadPopupAd(Context context, String key) {
        loadPopupAd(context, key, null);
    }

    /**
     * Replaces the key's popup with a new load. The callback may be null.
     */
    public static void loadPopupAd(Context context, String key, final AdCallback callback) {
        InterstitialAd popupAd = new InterstitialAd(context);
        popupAd.setAdUnitId(placement(context, key)[1]);
        popupAd.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        popupAds.put(key, popupAd);
        popupAd.loadAd(AdMobRequestFactory.createRequest());
    }

    /**
     * Shows the key's popup if it has loaded; otherwise does nothing.
     */
    public static void showPopupAd(Context context, String key) {
        InterstitialAd popupAd = popupAds.get(key);
        if (popupAd != null && popupAd.isLoaded()) {
            popupAd.show();
        }
    }

    /**
     * The key's network and unit id; an unknown key has neither.
     */
    private static String[] placement(Context context, String key) {
        if (placements == null) {
            placements = new Properties();
            try (InputStream in = context.getAssets().open(PLACEMENTS_FILE)) {
                placements.load(in);
            } catch (IOException e) {
                Log.e("AdManager", "no placements: " + e);
            }
        }
        String[] placement = placements.getProperty(key, "").trim().split("\\s+");
        return new String[] {placement[0], placement.length > 1 ? placement[1] : ""};
    }
}
