/*
 * Requests an AdMob native ad and, once it has been stored, draws it into the container supplied
 * by NativeAdLoaderBase. load builds an AdLoader with two listener objects and an options object,
 * each given this loader; setNativeAd is the only code here that writes nativeAd. display then
 * branches on the stored ad's runtime type to one of two populate methods. Each populate method
 * fills an AdViewHolder, assigns its child views to the matching platform ad view, and puts that
 * ad view in place of the container's current children. Calling display before an ad is stored
 * does nothing.
 */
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
        // Returns the same ad it stores, so a caller can store and use the value in one
        // expression.
        loader.nativeAd = ad;
        return ad;
    }

    @Override
    void load() {
        // TextUtils.isEmpty is true for both null and "", so either case reports failure at once
        // and sends no request.
        if (TextUtils.isEmpty(getAdUnitId())) {
            onLoadFailed();
        } else {
            AdMobNativeAdOptions nativeAdOptions = new AdMobNativeAdOptions(this);
            AdMobAdListener adMobAdListener = new AdMobAdListener(this);
            AdMobUnifiedAdListener unifiedAdListener = new AdMobUnifiedAdListener(this);

            AdRequest request = AdMobRequestFactory.createRequest();

            // The built AdLoader is not kept in a field; no code in this class holds it after load
            // returns.
            new AdLoader.Builder(getContext(), getAdUnitId())
                    .a(adMobAdListener)
                    .a(unifiedAdListener)
                    .a(nativeAdOptions)
                    .a().a(request);
        }
    }

    @Override
    void display() {
        // A stored ad that is neither an app-install ad nor a content ad falls through both
        // branches and is not shown.
        if (nativeAd != null) {
            if (nativeAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                populateAppInstallAd();
            } else if (nativeAd instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                populateContentAd();
            }
        }
    }

    private void populateContentAd() {
        // Bind to Admob ad's view.
        com.google.android.gms.ads.formats.NativeContentAd contentAd = (com.google.android.gms.ads.formats.NativeContentAd)nativeAd;
        // This platform view wraps the holder's root view and is what finally goes into the
        // container.
        com.google.android.gms.ads.formats.NativeContentAdView adView = new com.google.android.gms.ads.formats.NativeContentAdView(getContext());

        AdViewHolder adViewHolder = new AdViewHolder(getContext(), getContainer(), getLayoutResId());

        adViewHolder.titleView.setText(contentAd.b());
        adViewHolder.bodyView.setText(contentAd.d());
        adViewHolder.callToActionView.setText(contentAd.f());
        // The detail view is hidden for both ad types; only title, body, call to action, subtitle,
        // icon and media are shown.
        adViewHolder.setDetailVisibility(View.GONE);
        adViewHolder.setSubtitle(contentAd.g());

        // Only the first entry of c() is shown; with an empty list the media container stays empty
        // and no image view is assigned.
        if(contentAd.c().size() > 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(contentAd.c().get(0).a());

            adViewHolder.mediaContainer.addView(imageView);
            adView.setImageView(imageView);
        }

        // The icon is set only when e() is non-null, so the icon view otherwise keeps whatever the
        // layout gave it.
        if (contentAd.e() != null) {
            adViewHolder.iconView.setImageDrawable(contentAd.e().a());
        }

        // These calls tell the ad view which holder child shows which asset; here the subtitle
        // view is assigned as the advertiser view.
        adView.setHeadlineView(adViewHolder.titleView);
        adView.setBodyView(adViewHolder.bodyView);
        adView.setCallToActionView(adViewHolder.callToActionView);
        adView.setLogoView(adViewHolder.iconView);
        adView.setAdvertiserView(adViewHolder.subtitleView);
        // The ad is attached only after all asset views are assigned.
        adView.setNativeAd(contentAd);
        adView.addView(adViewHolder.rootView);

        // Add the ad view to the container.
        getContainer().removeAllViews();
        // Since the container was just cleared, repeated display calls leave one ad view instead
        // of stacking them.
        getContainer().addView(adView);
    }

    /**
     * Replaces the container's children, like populateContentAd.
     */
    private void populateAppInstallAd() {
        com.google.android.gms.ads.formats.NativeAppInstallAd appInstallAd =
                (com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd;

        com.google.android.gms.ads.formats.NativeAppInstallAdView appInstallAdView =
                new com.google.android.gms.ads.formats.NativeAppInstallAdView(getContext());

        AdViewHolder adViewHolder = new AdViewHolder(getContext(), getContainer(), getLayoutResId());

        adViewHolder.titleView.setText(appInstallAd.b());
        adViewHolder.bodyView.setText(appInstallAd.d());
        adViewHolder.callToActionView.setText(appInstallAd.f());
        adViewHolder.iconView.setImageDrawable(appInstallAd.e().a());
        adViewHolder.setDetailVisibility(View.GONE);
        adViewHolder.setSubtitle(appInstallAd.h());

        // When j().b() is true a MediaView is used and the images from c() are skipped; otherwise
        // the first image is shown as in the content ad.
        if(appInstallAd.j().b()) {
            com.google.android.gms.ads.formats.MediaView mediaView =
                    new com.google.android.gms.ads.formats.MediaView(getContext());
            appInstallAdView.setMediaView(mediaView);
            adViewHolder.mediaContainer.addView(mediaView);
        } else if (appInstallAd.c().size() > 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(appInstallAd.c().get(0).a());

            appInstallAdView.setImageView(imageView);
            adViewHolder.mediaContainer.addView(imageView);
        }

        appInstallAdView.setHeadlineView(adViewHolder.titleView);
        appInstallAdView.setBodyView(adViewHolder.bodyView);
        appInstallAdView.setCallToActionView(adViewHolder.callToActionView);
        appInstallAdView.setIconView(adViewHolder.iconView);
        // Unlike the content ad, the subtitle view is assigned as the store view, and its text
        // comes from h().
        appInstallAdView.setStoreView(adViewHolder.subtitleView);
        appInstallAdView.setNativeAd(appInstallAd);
        appInstallAdView.addView(adViewHolder.rootView);

        // Add the ad view to the container.
        getContainer().removeAllViews();
        getContainer().addView(appInstallAdView);
    }
}
