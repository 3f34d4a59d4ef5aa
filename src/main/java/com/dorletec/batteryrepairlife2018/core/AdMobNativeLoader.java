package com.dorletec.batteryrepairlife2018.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

/**
 * Load and display an Admob native ad.
 */

class AdMobNativeLoader extends NativeAdLoaderBase {
    /**
     * The loaded native ad, set by the load listeners.
     */
    private com.google.android.gms.ads.formats.NativeAd nativeAd;

    // Stores the loaded ad; called by the load listeners.
    static com.google.android.gms.ads.formats.NativeAd setNativeAd(AdMobNativeLoader loader,
            com.google.android.gms.ads.formats.NativeAd ad) {
        // Returns the ad it stores, so a caller can store and use it in one expression.
        loader.nativeAd = ad;
        return ad;
    }

    @Override
    void load() {
        // A null or empty ad unit id fails at once, and no request is sent.
        if (TextUtils.isEmpty(getAdUnitId())) {
            onLoadFailed();
        } else {
            // Each options and listener object is handed this loader, so the load outcome is
            // routed back to it.
            AdMobNativeAdOptions nativeAdOptions = new AdMobNativeAdOptions(this);
            AdMobAdListener adMobAdListener = new AdMobAdListener(this);
            AdMobUnifiedAdListener unifiedAdListener = new AdMobUnifiedAdListener(this);

            AdRequest request = AdMobRequestFactory.createRequest();

            new AdLoader.Builder(getContext(), getAdUnitId())
                    .a(adMobAdListener)
                    .a(unifiedAdListener)
                    .a(nativeAdOptions)
                    .a().a(request);
        }
    }

    @Override
    void display() {
        // Does nothing until an ad is stored. Ads of neither format are ignored.
        if (nativeAd != null) {
            // Despite the method names, NativeAppInstallAd is shown by populateContentAd and
            // NativeContentAd by populateAppInstallAd. The casts inside match these checks.
            if (nativeAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                populateContentAd();
            } else if (nativeAd instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                populateAppInstallAd();
            }
        }
    }

    /**
     * Replaces whatever the container holds, so repeated calls never stack ad views.
     */
    private void populateAppInstallAd() {
        // Bind to Admob ad's view.
        com.google.android.gms.ads.formats.NativeContentAd appInstallAd = (com.google.android.gms.ads.formats.NativeContentAd)nativeAd;
        com.google.android.gms.ads.formats.NativeContentAdView adView = new com.google.android.gms.ads.formats.NativeContentAdView(getContext());

        AdViewHolder adViewHolder = new AdViewHolder(getContext(), getContainer(), getLayoutResId());

        adViewHolder.titleView.setText(appInstallAd.b());
        adViewHolder.bodyView.setText(appInstallAd.d());
        adViewHolder.callToActionView.setText(appInstallAd.f());
        adViewHolder.setDetailVisibility(View.GONE);
        adViewHolder.setSubtitle(appInstallAd.g());

        // Only the first entry is shown. With an empty list the media container stays empty.
        if(appInstallAd.c().size() > 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(appInstallAd.c().get(0).a());

            adViewHolder.mediaContainer.addView(imageView);
            adView.setImageView(imageView);
        }

        if (appInstallAd.e() != null) {
            adViewHolder.iconView.setImageDrawable(appInstallAd.e().a());
        }

        adView.setHeadlineView(adViewHolder.titleView);
        adView.setBodyView(adViewHolder.bodyView);
        adView.setCallToActionView(adViewHolder.callToActionView);
        adView.setLogoView(adViewHolder.iconView);
        adView.setAdvertiserView(adViewHolder.subtitleView);
        // The asset views are assigned before the ad is bound, so the bound view already knows
        // every asset.
        adView.setNativeAd(appInstallAd);
        adView.addView(adViewHolder.rootView);

        // Add the ad view to the container.
        getContainer().removeAllViews();
        getContainer().addView(adView);
    }

    /**
     * Replaces the container's children, like populateAppInstallAd.
     */
    private void populateContentAd() {
        com.google.android.gms.ads.formats.NativeAppInstallAd contentAd =
                (com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd;

        com.google.android.gms.ads.formats.NativeAppInstallAdView contentView =
                new com.google.android.gms.ads.formats.NativeAppInstallAdView(getContext());

        AdViewHolder adViewHolder = new AdViewHolder(getContext(), getContainer(), getLayoutResId());

        adViewHolder.titleView.setText(contentAd.b());
        adViewHolder.bodyView.setText(contentAd.d());
        adViewHolder.callToActionView.setText(contentAd.f());
        adViewHolder.iconView.setImageDrawable(contentAd.e().a());
        adViewHolder.setDetailVisibility(View.GONE);
        adViewHolder.setSubtitle(contentAd.h());

        // A media view takes priority. The first image is only the fallback, and with neither the
        // media container stays empty.
        if(contentAd.j().b()) {
            com.google.android.gms.ads.formats.MediaView mediaView =
                    new com.google.android.gms.ads.formats.MediaView(getContext());
            contentView.setMediaView(mediaView);
            adViewHolder.mediaContainer.addView(mediaView);
        } else if (contentAd.c().size() > 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(contentAd.c().get(0).a());

            contentView.setImageView(imageView);
            adViewHolder.mediaContainer.addView(imageView);
        }

        contentView.setHeadlineView(adViewHolder.titleView);
        contentView.setBodyView(adViewHolder.bodyView);
        contentView.setCallToActionView(adViewHolder.callToActionView);
        contentView.setIconView(adViewHolder.iconView);
        contentView.setStoreView(adViewHolder.subtitleView);
        // The ad is bound only after all asset views are assigned.
        contentView.setNativeAd(contentAd);
        contentView.addView(adViewHolder.rootView);

        // Add the ad view to the container.
        getContainer().removeAllViews();
        getContainer().addView(contentView);
    }
}
