package com.dorletec.batteryrepairlife2018.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the current battery state from the sticky battery-changed broadcast.
 */
public class BatteryUtils {
    /**
     * Estimated minutes to charge one percent, by power source.
     */
    private static final double MINUTES_PER_PERCENT_AC = 1.2;
    private static final double MINUTES_PER_PERCENT_USB = 2.4;
    private static final double MINUTES_PER_PERCENT_WIRELESS = 1.8;

    private static Intent batteryState(Context context) {
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Charging or full counts as charging. With no battery state, it is not charging.
     */
    public static boolean isCharging(Context context) {
        Intent state = batteryState(context);
        if (state == null) {
            return false;
        }
        int status = state.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * The time to a full charge in milliseconds, from the level still missing and the charge rate
     * of the power source. 0 with no battery state or when full.
     */
    public static double getChargingTimeLeft(Context context) {
        Intent state = batteryState(context);
        if (state == null) {
            return 0;
        }
        int level = state.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = state.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0 || level >= scale) {
            return 0;
        }
        double minutesPerPercent;
        switch (state.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_USB:
                minutesPerPercent = MINUTES_PER_PERCENT_USB;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                minutesPerPercent = MINUTES_PER_PERCENT_WIRELESS;
                break;
            default:
                minutesPerPercent = MINUTES_PER_PERCENT_AC;
                break;
        }
        double missingPercent = (scale - level) * 100.0 / scale;
        return missingPercent * minutesPerPercent * 60 * 1000;
    }
}
