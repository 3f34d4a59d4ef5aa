/*
 * Robolectric tests of AdsActivity under each kind of ad fill: no fill, an interstitial only, and
 * native ads. adsScreen pauses frames, builds the screen and idles briefly, and the tests set each
 * fill first with the fill methods on the ad classes. The native test runs the refresh cycle, in
 * which the gift animation plays and the ad panel is faded out, swapped for the next ad and
 * brought back. The last test calls both native loaders directly with an empty unit id.
 */
package com.dorletec.batteryrepairlife2018.core;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.dorletec.batteryrepairlife2018.AppTest;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.activity.AdsActivity;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.*;

public class AdsTest extends AppTest {
    /**
     * Frames are paused before the activity is built, so the tests decide when animations advance.
     */
    private static AdsActivity adsScreen() {
        pauseFrames();
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        idle(100);
        return ads;
    }

    /**
     * Builds an app-install ad whose icon and single image are both one solid green drawable; only
     * the title changes between calls.
     */
    private static NativeAppInstallAd installAd(String title) {
        com.google.android.gms.ads.formats.NativeAd.Image image =
                new com.google.android.gms.ads.formats.NativeAd.Image(new ColorDrawable(0xff00ff00));
        return new NativeAppInstallAd(title, "Install body", "Install", "Store",
                Collections.singletonList(image), image, false);
    }

    @Test
    public void withNoFillTheScreenSaysSoAndCloses() {
        AdsActivity ads = adsScreen();
        // When nothing is filled, the screen shows this toast and finishes itself.
        assertEquals("Oops… Try again later…", ShadowToast.getTextOfLatestToast());
        assertTrue(ads.isFinishing());
    }

    @Test
    public void withOnlyAPopupThePopupShowsAndTheScreenCloses() {
        InterstitialAd.fill(true);
        AdsActivity ads = adsScreen();
        // When only an interstitial is available, it is shown (seen here as the "Ad" toast) and
        // the screen still closes.
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertTrue(ads.isFinishing());
    }

    @Test
    public void aNativeAdIsRevealedAndRefreshShowsTheNextOneWhenTheGiftEnds() throws Exception {
        AdLoader.fill(installAd("Trigger ad"));
        AdsActivity ads = adsScreen();
        View shown = ads.findViewById(R.id.layout_container);
        final ViewGroup adContainer = ads.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Trigger ad", text(adContainer, R.id.tv_ad_title));
        assertEquals("Install body", text(adContainer, R.id.tv_ad_body));
        assertEquals("Install", text(adContainer, R.id.tv_ad_call_to_action));
        // The install ad puts exactly one view into the media container.
        assertEquals(1, ((ViewGroup) adContainer.findViewById(R.id.ad_media_container)).getChildCount());
        idle(400);
        // After 400 ms the gift animation is hidden, so it plays only while the ad is being
        // revealed.
        assertEquals(View.GONE, ads.findViewById(R.id.giftAnimationView).getVisibility());

        final LottieAnimationView gift = ads.findViewById(R.id.giftAnimationView);
        // Refresh should only be tapped once the gift's composition has loaded, otherwise there
        // would be no animation to play.
        until(() -> gift.getComposition() != null);
        AdLoader.fill(new NativeContentAd("Next ad", "Body", "Open", "Advertiser",
                Collections.<com.google.android.gms.ads.formats.NativeAd.Image>emptyList(), null));
        ads.findViewById(R.id.iv_refresh).performClick();
        idle(300);
        assertTrue(gift.isAnimating());
        // 300 ms after the tap, the gift is playing and the ad panel is fully transparent, yet the
        // old title is still in place, so the new ad is put in only later.
        assertEquals(0f, shown.getAlpha(), 0.01f);
        assertEquals("Trigger ad", text(adContainer, R.id.tv_ad_title));
        // The animation's frames follow real time.
        until(() -> "Next ad".equals(text(adContainer, R.id.tv_ad_title)));
        idle(400);
        // Once the new ad is in, the panel fades back to full opacity and returns to its resting
        // position at translation 0.
        assertEquals(1f, shown.getAlpha(), 0.01f);
        assertEquals(0f, shown.getTranslationY(), 0.01f);

        ads.findViewById(R.id.btn_close).performClick();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void anEmptyUnitIdFailsAtOnceWithNoRequest() {
        AdLoader.fill(installAd("Unused"));
        NativeAd.fill("Unused", "Body", "Social", "Install");
        for (NativeAdLoaderBase loader : new NativeAdLoaderBase[] {new AdMobNativeLoader(), new FacebookNativeLoader()}) {
            // A one-element array lets the anonymous callback record its outcome in a variable the
            // loop can still read.
            final String[] outcome = {"none"};
            // Both an AdMob and a Facebook ad are filled, so any failure here can only come from
            // the empty unit id.
            loader.load(RuntimeEnvironment.getApplication(), "", new AdCallback() {
                @Override public void onSuccess() {
                    outcome[0] = "success";
                }

                @Override public void onFailure() {
                    outcome[0] = "failure";
                }
            });
            // The failure is reported during the load call itself, before any idling.
            assertEquals("failure", outcome[0]);
            idle(100);
            // After idling, the outcome is still "failure", so no delayed success arrived from a
            // request.
            assertEquals("failure", outcome[0]);
            assertFalse(loader.isLoaded());
        }
    }
}
