package com.jallatra.heart.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

/**
 * Hangs up the phone call when the band's "hang up" key is pressed.
 */
public class PhoneCallUtil {
    private static final String TAG = "PhoneCallUtil";
    private static PhoneCallUtil instance;

    private PhoneCallUtil() {
    }

    public static synchronized PhoneCallUtil getInstance() {
        if (instance == null) {
            instance = new PhoneCallUtil();
        }
        return instance;
    }

    /**
     * Ends the ringing or ongoing call. This needs Android 9 (API 28) and the
     * ANSWER_PHONE_CALLS permission; without them the key is only logged.
     */
    public void onCallEnded(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.w(TAG, "ending a call needs Android 9 or later");
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "ANSWER_PHONE_CALLS not granted, call not ended");
            return;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (telecomManager == null || !telecomManager.endCall()) {
                Log.w(TAG, "no call to end");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
