/*
 * Binds AdsActivity's four view fields and routes clicks on the refresh and close views to its
 * onClicked. The constructor looks each view up by id in source and fails if one is missing.
 * unbind later clears the fields and removes both listeners, and it may run only once per binding.
 */
package com.dorletec.batteryrepairlife2018.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dorletec.batteryrepairlife2018.R;

public class AdsActivity_ViewBinding implements Unbinder {
  private AdsActivity target;

  private View viewIvRefresh;

  private View viewBtnClose;

  @UiThread
  public AdsActivity_ViewBinding(final AdsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also casts to the given class, and the description string names the
    // field in the error raised when the view is missing or of another type.
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", RelativeLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", RelativeLayout.class);
    target.lightBoxAnimation = Utils.findRequiredViewAsType(source, R.id.lightBoxAnimation, "field 'lightBoxAnimation'", LottieAnimationView.class);
    target.giftAnimationView = Utils.findRequiredViewAsType(source, R.id.giftAnimationView, "field 'giftAnimationView'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.iv_refresh, "method 'onClicked'");
    // Kept so unbind can remove this listener.
    viewIvRefresh = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so one tap
    // cannot run onClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClicked'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdsActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of touching views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContainer = null;
    target.adContainer = null;
    target.lightBoxAnimation = null;
    target.giftAnimationView = null;

    viewIvRefresh.setOnClickListener(null);
    viewIvRefresh = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
