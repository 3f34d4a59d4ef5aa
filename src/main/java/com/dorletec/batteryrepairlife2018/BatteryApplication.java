package com.dorletec.batteryrepairlife2018;

import android.app.Application;

import com.storage.prefs.PrefsTimeLogger;

/**
 * Started once per process, before any activity or receiver: gives the key-value store its
 * context.
 */
public class BatteryApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefsTimeLogger.init(this);
    }
}
