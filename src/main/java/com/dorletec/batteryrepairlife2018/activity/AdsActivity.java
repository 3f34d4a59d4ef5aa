/*
 * Shows a native ad after an animated gift intro and falls back to a popup ad. onCreate starts
 * loading the "n_trigger" native ad, and showAd reveals it from either the load callback or the
 * end of the gift animation, whichever happens later. If the native load fails, the "p_trigger"
 * popup is loaded and shown, or a toast appears, and the screen closes in both cases. Refresh
 * replays the intro and loads again, while close just finishes.
 */
package com.dorletec.batteryrepairlife2018.activity;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.a.a.a.b;
import com.a.a.a.c;
import com.airbnb.lottie.LottieAnimationView;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.core.AdCallback;
import com.dorletec.batteryrepairlife2018.core.AdManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdsActivity extends AppCompatActivity {

    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;
    @BindView(R.id.ad_container)
    RelativeLayout adContainer;
    @BindView(R.id.lightBoxAnimation)
    LottieAnimationView lightBoxAnimation;
    @BindView(R.id.giftAnimationView)
    LottieAnimationView giftAnimationView;

    private String nativeTrigger;
    private String popupTrigger;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_trigger);
        ButterKnife.bind(this);

        nativeTrigger = "n_trigger";
        popupTrigger = "p_trigger";
        giftAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {

            }

            @Override public void onAnimationEnd(Animator animator) {
                // Handles a load that finished while the animation was running; if the ad is still
                // loading, nothing happens here and the load callback reveals it instead.
                if(AdManager.isNativeAdLoaded(AdsActivity.this, nativeTrigger)) {
                    showAd();
                }
            }

            @Override public void onAnimationCancel(Animator animator) {

            }

            @Override public void onAnimationRepeat(Animator animator) {

            }
        });
        loadAd();
    }

    private void loadAd() {
        AdManager.loadNativeAd(this, nativeTrigger, new AdCallback() {
            @Override public void onSuccess() {
                // The ad is shown here only when giftAnimationView.isAnimating() is false.
                // Otherwise onAnimationEnd shows it once it has loaded.
                if (!giftAnimationView.isAnimating()) {
                    showAd();
                }
            }

            @Override public void onFailure() {
                // Fall back to the popup ad
                showPopupAd();
            }
        });
    }

    private void showAd() {
        revealAdContent();
        AdManager.showNativeAd(this, nativeTrigger, adContainer, R.layout.layout_ad_trigger);
    }

    private void showPopupAd() {
        AdManager.loadPopupAd(this, popupTrigger, new AdCallback() {
            @Override public void onSuccess() {
                AdManager.showPopupAd(AdsActivity.this, popupTrigger);
                // This screen closes in both outcomes: right after the popup is requested here, or
                // after the toast below.
                finish();
            }

            @Override public void onFailure() {
                Toast.makeText(AdsActivity.this, "Oops… Try again later…", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void revealAdContent() {
        layoutContainer.setVisibility(View.VISIBLE);
        c.a(layoutContainer)
                .f()
                .b(layoutContainer.getTranslationY(), 0)
                .a(300)
                .a(new b.b_2() {
                    @Override public void a() {
                        lightBoxAnimation.setVisibility(View.GONE);
                        giftAnimationView.setVisibility(View.GONE);
                    }
                }).c();
        // Both intro animations stop at once, while their views are hidden only from the callback
        // passed above.
        lightBoxAnimation.cancelAnimation();
        giftAnimationView.cancelAnimation();
    }

    private void hideAdContent() {
        // Undoes revealAdContent: the container is animated away and both intro views are shown
        // and replayed.
        c.a(layoutContainer)
                .b(0, -200)
                .c(1,0)
                .a(200)
                .c();
        lightBoxAnimation.setVisibility(View.VISIBLE);
        giftAnimationView.setVisibility(View.VISIBLE);
        lightBoxAnimation.playAnimation();
        giftAnimationView.playAnimation();
    }

    @Override public void finish() {
        super.finish();
        // No enter animation for the next screen and the system fade-out for this one, on every
        // finish, including those from the ad callbacks.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @OnClick({R.id.iv_refresh, R.id.btn_close})
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.iv_refresh:
                // Must run before loadAd because it restarts the gift animation, so a quick load
                // finds isAnimating() true and leaves the reveal to onAnimationEnd.
                hideAdContent();
                loadAd();
                break;
        }
    }

    @Override protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
