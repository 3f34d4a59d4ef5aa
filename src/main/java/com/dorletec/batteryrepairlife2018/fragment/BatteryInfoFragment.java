/*
 * Shows live battery readings and the pack capacity on one screen. onCreateView binds the text
 * views, registers a receiver for battery-change broadcasts, and reads the capacity once by
 * reflection on the platform's hidden power profile. onDestroyView unregisters that receiver, so
 * each inflated view has one receiver writing into it. Every broadcast turns the raw extras
 * (tenths of a degree, millivolts, platform codes) into display strings through the private
 * converters and writes them straight to the views.
 */
package com.dorletec.batteryrepairlife2018.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.storage.prefs.PrefsTimeLogger;
import com.dorletec.batteryrepairlife2018.R;

public class BatteryInfoFragment extends Fragment {
    TextView temperatureText;
    TextView voltageText;
    TextView technologyText;
    TextView capacityText;
    TextView pluggedText;
    TextView statusText;
    TextView percentageText;
    TextView healthText;
    TextView airplaneText;

    String temperatureValue;
    String voltageValue;
    String technologyValue;
    String statusValue;
    String healthValue;
    String pluggedValue;
    int batteryLevel;

    BroadcastReceiver batteryReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment2, container, false);
        temperatureText = view.findViewById(R.id.tv_temp_value);
        voltageText = view.findViewById(R.id.tv_value_vol);
        technologyText = view.findViewById(R.id.tv_battery_tect);
        capacityText = view.findViewById(R.id.tv_capacity);
        pluggedText = view.findViewById(R.id.tv_plugged);
        statusText = view.findViewById(R.id.tv_status);
        percentageText = view.findViewById(R.id.tv_percentage);
        healthText = view.findViewById(R.id.tv_heathy);
        airplaneText = view.findViewById(R.id.tv_air_plane);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the views fill without waiting for the next battery change; the receiver
        // writes to the text views, so this must come after the findViewById calls.
        registerBatteryReceiver();
        // A failed reflective lookup yields 0, so the view then reads "0mAh".
        capacityText.setText(getBatteryCapacity(getContext()) + "mAh");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it the context would keep the
        // receiver and keep writing into the views of a destroyed layout.
        getContext().unregisterReceiver(batteryReceiver);
    }

    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius; a missing extra defaults to
                // 0 and shows "0.0".
                temperatureValue = String.valueOf(convertTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)));
                // EXTRA_VOLTAGE is in millivolts, so 4123 becomes 4.1 and shows as "4.1v".
                voltageValue = convertVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)) + "v";
                technologyValue = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                // A missing extra reads as unknown.
                healthValue = toHealthString(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
                // A plugged value of 0 means the device runs on battery; it has no case in
                // toPluggedString and shows "Unknow".
                pluggedValue = toPluggedString(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
                statusValue = toStatusString(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
                // The raw EXTRA_LEVEL is displayed directly with "%" appended.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                temperatureText.setText(temperatureValue);
                voltageText.setText(voltageValue);
                technologyText.setText(technologyValue);
                healthText.setText(healthValue);
                pluggedText.setText(pluggedValue);
                statusText.setText(statusValue);
                percentageText.setText(String.valueOf(batteryLevel) + "%");
            }
        };
        getContext().registerReceiver(batteryReceiver, filter);
    }

    /**
     * Divides millivolts by 1000, then rounds to one decimal by scaling by 10, rounding and
     * scaling back: 3857 → 3.857 → 38.57 → 39 → 3.9.
     */
    private float convertVoltage(int voltInt) {
        float voltFloat = (float) voltInt / 1000;
        return (float) (Math.round(voltFloat * 10.0)/10.0);
    }

    /**
     * Uses the same one-decimal rounding on tenths of a degree: 315 → 31.5 → 315 → 31.5, so the
     * reading keeps its single decimal.
     */
    private float convertTemperature(int temperatureInt) {
        float temperatureFloat = (float) temperatureInt / 10;
        return (float) (Math.round(temperatureFloat * 10.0)/10.0);
    }

    /**
     * Reads the pack capacity in mAh from the internal PowerProfile class. Because that class is
     * not public API, it is loaded by name and its getAveragePower method is called with the
     * "battery.capacity" key.
     */
    private static int getBatteryCapacity(Context context) {
        int cap;
        Object powerProfile = null;
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cap = (int) ((Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity")).doubleValue();
            // Only a successful read is stored under "batteryCapacity" through PrefsTimeLogger, so
            // a failure leaves any stored value as it was.
            PrefsTimeLogger.put("batteryCapacity", cap);
        } catch (Exception e) {
            e.printStackTrace();
            cap = 0;
        }
        return cap;
    }

    /**
     * Maps platform health codes to labels; a code with no case returns null, and that null is
     * what the health view receives.
     */
    private String toHealthString(int battHealth) {
        String sHealth = null;
        switch (battHealth) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                sHealth = "Cold";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                sHealth = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                sHealth = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                sHealth = "Over heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                sHealth = "Over voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                sHealth = "Unknow";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                sHealth = "Unspecified failure";
                break;
            default:
                break;
        }
        return sHealth;
    }

    /**
     * Codes that match no single case, including 0 and combined values, fall through to the
     * default label.
     */
    private String toPluggedString(int battPlugged) {
        String sPlugged;
        switch (battPlugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                sPlugged = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                sPlugged = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                sPlugged = "Wireless";
                break;
            default:
                sPlugged = "Unknow";
                break;
        }
        return sPlugged;
    }

    /**
     * The explicit unknown status and any unmatched code both give "Unknow".
     */
    private String toStatusString(int battStatus) {
        String sStatus;
        switch (battStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                sStatus = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                sStatus = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                sStatus = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                sStatus = "Not Charging";
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                sStatus = "Unknow";
                break;
            default:
                sStatus = "Unknow";
                break;
        }
        return sStatus;
    }

    /**
     * Only defers to the superclass; the receiver stays registered until onDestroyView, so the
     * views keep updating while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
