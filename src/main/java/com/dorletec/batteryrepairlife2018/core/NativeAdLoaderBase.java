/*
 * Holds the state that a load and a later display share. The three-argument load stores context,
 * unit id and callback, clears loaded, then runs the subclass's load(). display stores context,
 * container and layout before the subclass's display(). Subclasses read these through the getters
 * and report back through onLoadSuccess or onLoadFailed, which set loaded and forward to the
 * callback.
 */
package com.dorletec.batteryrepairlife2018.core;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One native ad of one network: load() asks for it, display() shows it. The subclass reports the
 * load's outcome through onLoadSuccess and onLoadFailed.
 */
abstract class NativeAdLoaderBase {
    private Context context;
    private String adUnitId;
    private AdCallback callback;
    private ViewGroup container;
    private int layoutResId;
    private boolean loaded;

    abstract void load();

    abstract void display();

    /**
     * The callback may be null.
     */
    void load(Context context, String adUnitId, AdCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.callback = callback;
        // Cleared before the new request, so a reload reads as not loaded until its own success
        // arrives, even when an earlier load had succeeded.
        loaded = false;
        load();
    }

    void display(Context context, ViewGroup container, int layoutResId) {
        // Replaces the context stored by load, so getContext returns whichever of the two was
        // called last.
        this.context = context;
        this.container = container;
        this.layoutResId = layoutResId;
        display();
    }

    boolean isLoaded() {
        return loaded;
    }

    void onLoadSuccess() {
        loaded = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    void onLoadFailed() {
        loaded = false;
        if (callback != null) {
            callback.onFailure();
        }
    }

    Context getContext() {
        return context;
    }

    String getAdUnitId() {
        return adUnitId;
    }

    ViewGroup getContainer() {
        return container;
    }

    int getLayoutResId() {
        return layoutResId;
    }
}
