package com.dorletec.batteryrepairlife2018.core;

/**
 * Told how an ad load ended. Both methods do nothing unless overridden.
 */
public abstract class AdCallback {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
