/*
 * Loads a Facebook Audience Network native ad and renders it into the container given by
 * NativeAdLoaderBase. load creates the NativeAd, attaches a FacebookAdListener that holds this
 * loader, and starts loading. display reads the same nativeAd field and acts only once it reports
 * itself loaded, so display before load or before loading finishes does nothing.
 */
package com.dorletec.batteryrepairlife2018.core;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Load and display a Facebook native ad.
 */

class FacebookNativeLoader extends NativeAdLoaderBase {

    /**
     * Used to load and parse native ads.
     */
    private NativeAd nativeAd;

    @Override
    void display() {
        // Both checks are needed: nativeAd is null until load runs, and non-null but not yet
        // loaded while the request is still pending.
        if (nativeAd != null && nativeAd.isAdLoaded()) {

            // Create native UI using the ad metadata.
            AdViewHolder adViewHolder = new AdViewHolder(getContext(), getContainer(), getLayoutResId());
            adViewHolder.titleView.setText(nativeAd.getAdTitle());
            adViewHolder.bodyView.setText(nativeAd.getAdBody());
            adViewHolder.setSubtitle(nativeAd.getAdSocialContext());
            adViewHolder.callToActionView.setText(nativeAd.getAdCallToAction());
            // The SDK helper fetches the icon and places it into iconView.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adViewHolder.iconView);

            MediaView mediaView = new MediaView(getContext());
            mediaView.setNativeAd(nativeAd);
            adViewHolder.mediaContainer.addView(mediaView);

            // Layouts without an ad-choices container leave this null, and the ad-choices view is
            // then skipped.
            if (adViewHolder.adChoicesContainer != null) {
                AdChoicesView adChoicesView =
                        new AdChoicesView(getContext(), nativeAd, true);
                adViewHolder.adChoicesContainer.removeAllViews();
                adViewHolder.adChoicesContainer.addView(adChoicesView);
            }

            // Register the title, icon and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adViewHolder.titleView);
            clickableViews.add(adViewHolder.iconView);
            clickableViews.add(adViewHolder.callToActionView);
            // Only these three views are registered as clickable.
            nativeAd.registerViewForInteraction(getContainer(), clickableViews);

            // Add the ad view to the container.
            getContainer().removeAllViews();
            getContainer().addView(adViewHolder.rootView);
        }
    }

    @Override
    void load() {
        if (TextUtils.isEmpty(getAdUnitId())) {
            onLoadFailed();
        } else {
            // Each load replaces the previous NativeAd, so display only ever shows the latest one.
            nativeAd = new NativeAd(getContext(), getAdUnitId());

            FacebookAdListener listener =  new FacebookAdListener(this);
            // The listener is attached before loadAd starts the request.
            nativeAd.setAdListener(listener);
            nativeAd.loadAd();
        }
    }
}
