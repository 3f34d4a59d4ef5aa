package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/*
 * Stand-in for the Facebook Audience Network SDK, an ad service not served here: only the members
 * this app calls. By default every load answers "no fill"; only a test's own call to
 * NativeAd.fill(…) makes it deliver.
 */
public class NativeAd implements Ad {
    private static String[] fill = new String[0];
    private AdListener adListener;
    private String[] assets;

    public NativeAd(Context context, String placementId) {
    }

    /**
     * Test use only: later loads deliver an ad with these title, body, social context and call to
     * action; no values bring back "no fill".
     */
    public static void fill(String... adAssets) {
        fill = adAssets;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The outcome reaches the listener on the main thread.
     */
    public void loadAd() {
        final String[] delivered = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (delivered.length == 0) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    assets = delivered;
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return assets != null;
    }

    public String getAdTitle() {
        return assets[0];
    }

    public String getAdBody() {
        return assets[1];
    }

    public String getAdSocialContext() {
        return assets[2];
    }

    public String getAdCallToAction() {
        return assets[3];
    }

    /**
     * The stand-in's ads have no icon.
     */
    public Image getAdIcon() {
        return null;
    }

    /**
     * There is nothing to fetch here, so the view keeps what it shows.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    // Clicks and impressions go to the ad service, which the stand-in has not.
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class Image {
    }
}
