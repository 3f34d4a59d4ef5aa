/*
 * Starts LockScreenActivity on each power-connected broadcast unless the stored ShowLockScreen
 * flag is false. An unset flag counts as on.
 */
package com.dorletec.batteryrepairlife2018.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorletec.batteryrepairlife2018.activity.LockScreenActivity;
import com.storage.prefs.PrefsTimeLogger;

/**
 * Opens the lock screen when power is connected, while "ShowLockScreen" is on.
 */
public class PowerConnectedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PrefsTimeLogger.get("ShowLockScreen", true)) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, LockScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
