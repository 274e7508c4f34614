/*
 * On each broadcast, reads the per-device switches for all alerts and for message alerts,
 * defaulting to false and true, from preferences keyed by the session's Bluetooth device id.
 */
package com.jallatra.heart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean closeAll = PreferenceUtil.getBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "CLOSE_ALL", false);
        boolean message = PreferenceUtil.getBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "MESSAGE", true);
    }
}
