/*
 * Abstract base for the Bluetooth service that gives empty bodies to BaseService's notification,
 * exception and full-screen hooks and returns 0 from init, so a subclass overrides only the hooks
 * it uses.
 */
package com.jallatra.heart.service;

import android.content.Intent;

import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.view.BaseService;

public abstract class BluetoothAbsService extends BaseService {

    @Override
    public int init(Intent _intent) {
        return 0;
    }

    @Override
    public void registNotifications() {
    }

    @Override
    public void removeNotifications() {
    }

    @Override
    public void handleException(SoftException _se) {
    }

    @Override
    public void setFullScreen() {
    }

    @Override
    public void quitFullScreen() {
    }
}
