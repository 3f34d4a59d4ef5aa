package com.dorletec.batteryrepairlife2018.core;

/**
 * Called on the main thread when the update-information server offers a newer version.
 */
public interface UpdateCallback {
    void onUpdateAvailable();
}
