package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/*
 * Stand-in for the AdMob SDK, an ad service not served here: only the members this app calls. By
 * default every load answers "no fill"; only a test's own call to fill(…) makes it deliver.
 */
public class InterstitialAd {
    private static boolean fill;
    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Test use only: whether later loads deliver a popup.
     */
    public static void fill(boolean deliver) {
        fill = deliver;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean deliver = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                loaded = deliver;
                if (deliver) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the popup once: here a toast that says "Ad".
     */
    public void show() {
        loaded = false;
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }
}
