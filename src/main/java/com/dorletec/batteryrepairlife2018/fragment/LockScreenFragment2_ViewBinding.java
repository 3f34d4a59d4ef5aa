/*
 * Connects LockScreenFragment2's annotated view fields to a view tree and clears them again. The
 * constructor looks up each view by id in source and stores it in the fragment's package-visible
 * field. A view that is absent or of the wrong type makes the lookup fail, and the field name is
 * passed in for the message. unbind nulls the same fields and can run only once.
 */
package com.dorletec.batteryrepairlife2018.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorletec.batteryrepairlife2018.R;

import me.itangqi.waveloadingview.WaveLoadingView;

public class LockScreenFragment2_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks a binding that is already released.
   */
  private LockScreenFragment2 target;

  @UiThread
  public LockScreenFragment2_ViewBinding(LockScreenFragment2 target, View source) {
    this.target = target;

    // Only the thirteen charging and normal layout views are bound here; the time, date, toolbar
    // and ad views are found by findViewById in the fragment.
    target.layoutNormal = Utils.findRequiredViewAsType(source, R.id.layout_normal, "field 'layoutNormal'", RelativeLayout.class);
    target.tvChargingPercent = Utils.findRequiredViewAsType(source, R.id.tv_charging_percent, "field 'tvChargingPercent'", TextView.class);
    target.tvChargingTimePrefix = Utils.findRequiredViewAsType(source, R.id.tv_charging_time_prefix, "field 'tvChargingTimePrefix'", TextView.class);
    target.tvChargingTimeLeft = Utils.findRequiredViewAsType(source, R.id.tv_charging_time_left, "field 'tvChargingTimeLeft'", TextView.class);
    // The line views are declared as plain View, so no type check is needed for them.
    target.viewCharge2Line = Utils.findRequiredView(source, R.id.view_charge_2_line, "field 'viewCharge2Line'");
    target.viewCharge3Line = Utils.findRequiredView(source, R.id.view_charge_3_line, "field 'viewCharge3Line'");
    target.waveCharge2 = Utils.findRequiredViewAsType(source, R.id.wave_charge_2, "field 'waveCharge2'", WaveLoadingView.class);
    target.viewCharge2 = Utils.findRequiredViewAsType(source, R.id.view_charge_2, "field 'viewCharge2'", RelativeLayout.class);
    target.waveCharge1 = Utils.findRequiredViewAsType(source, R.id.wave_charge_1, "field 'waveCharge1'", WaveLoadingView.class);
    target.viewCharge1 = Utils.findRequiredViewAsType(source, R.id.view_charge_1, "field 'viewCharge1'", RelativeLayout.class);
    target.waveCharge3 = Utils.findRequiredViewAsType(source, R.id.wave_charge_3, "field 'waveCharge3'", WaveLoadingView.class);
    target.viewCharge3 = Utils.findRequiredViewAsType(source, R.id.view_charge_3, "field 'viewCharge3'", RelativeLayout.class);
    target.layoutCharging = Utils.findRequiredViewAsType(source, R.id.layout_charging, "field 'layoutCharging'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockScreenFragment2 target = this.target;
    // A second call throws, so the fragment must call unbind exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be collected after the fragment's view is destroyed while
    // the fragment itself lives on.
    target.layoutNormal = null;
    target.tvChargingPercent = null;
    target.tvChargingTimePrefix = null;
    target.tvChargingTimeLeft = null;
    target.viewCharge2Line = null;
    target.viewCharge3Line = null;
    target.waveCharge2 = null;
    target.viewCharge2 = null;
    target.waveCharge1 = null;
    target.viewCharge1 = null;
    target.waveCharge3 = null;
    target.viewCharge3 = null;
    target.layoutCharging = null;
  }
}
