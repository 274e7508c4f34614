package com.jallatra.heart.task;

import android.content.Context;

import com.iwown.android_iwown_ble.bluetooth.BleCallback;
import com.iwown.android_iwown_ble.model.Result;
import com.iwown.android_iwown_ble.model.WristBand;

/**
 * Base of the app's band handler: receives the band SDK's callbacks. Every callback is a no-op
 * here, so a subclass overrides only the ones it needs.
 */
public abstract class BaseTask implements BleCallback {
    protected final Context context;

    public BaseTask(Context context) {
        this.context = context;
    }

    @Override
    public void onScanResult(WristBand band) {
    }

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
    }

    @Override
    public void onServiceDiscovered(int status) {
    }

    @Override
    public void onDataChannelReady() {
    }

    @Override
    public void onDataReceived(int dataType, Result obj) {
    }
}
