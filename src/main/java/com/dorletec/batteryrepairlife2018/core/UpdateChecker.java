package com.dorletec.batteryrepairlife2018.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorletec.batteryrepairlife2018.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update-information server for the newest version code and compares it with the
 * installed versionCode. The server's address is the update_server_url setting.
 */
public class UpdateChecker {
    private static String serverUrl;

    public static void init(Context context) {
        serverUrl = context.getString(R.string.update_server_url);
    }

    /**
     * Asks off the main thread. The callback runs on the main thread, and only when the server's
     * code is above the installed one; no answer or a malformed one means no call.
     */
    public static void checkForUpdate(final Context context, final UpdateCallback callback) {
        final String url = serverUrl;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    int newestVersion;
                    try {
                        newestVersion = Integer.parseInt(reader.readLine().trim());
                    } finally {
                        reader.close();
                    }
                    int installedVersion = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (newestVersion > installedVersion) {
                        mainHandler.post(new Runnable() {
                            @Override public void run() {
                                callback.onUpdateAvailable();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("UpdateChecker", "no update information: " + e);
                }
            }
        }).start();
    }
}
