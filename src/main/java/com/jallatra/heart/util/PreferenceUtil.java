package com.jallatra.heart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of one band: each band (its bluetoothDeviceId, "" when none is bound) has its own
 * preferences file. The 3-argument getters default to false / null.
 */
public class PreferenceUtil {
    private static final String PREFS_PREFIX = "device_prefs_";

    private PreferenceUtil() {
    }

    private static SharedPreferences prefs(Context context, String deviceId) {
        return context.getSharedPreferences(PREFS_PREFIX + (deviceId == null ? "" : deviceId),
                Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String deviceId, String key) {
        return getBoolean(context, deviceId, key, false);
    }

    public static boolean getBoolean(Context context, String deviceId, String key, boolean defValue) {
        return prefs(context, deviceId).getBoolean(key, defValue);
    }

    public static boolean getBooleanWithDefault(Context context, String deviceId, String key,
                                                boolean defValue) {
        return getBoolean(context, deviceId, key, defValue);
    }

    public static String getString(Context context, String deviceId, String key) {
        return prefs(context, deviceId).getString(key, null);
    }

    public static void putString(Context context, String deviceId, String key, String value) {
        prefs(context, deviceId).edit().putString(key, value).apply();
    }
}
