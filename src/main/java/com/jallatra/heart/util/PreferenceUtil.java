package com.jallatra.heart.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallatra.heart.model.AlarmModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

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

    public static void putBoolean(Context context, String deviceId, String key, boolean value) {
        prefs(context, deviceId).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String deviceId, String key) {
        return prefs(context, deviceId).getString(key, null);
    }

    public static void putString(Context context, String deviceId, String key, String value) {
        prefs(context, deviceId).edit().putString(key, value).apply();
    }

    /**
     * The band's alarms as the alarm screens keep them: PrefsUtil "param_json", a JSON object
     * keyed by device id whose value is a JSON array string of {id, hour, minute, week}. Empty
     * when the band has none.
     */
    public static ArrayList<AlarmModel> getAlarms(Context context, String deviceId) {
        ArrayList<AlarmModel> alarms = new ArrayList<AlarmModel>();
        try {
            String json = PrefsUtil.getString(context, "param_json", "");
            String deviceAlarms = json.isEmpty() ? "" : new JSONObject(json).optString(deviceId == null ? "" : deviceId);
            if (deviceAlarms.isEmpty()) {
                return alarms;
            }
            JSONArray array = new JSONArray(deviceAlarms);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                AlarmModel alarm = new AlarmModel();
                alarm.setAlarmId(item.optInt("id"));
                alarm.setHour(item.optInt("hour"));
                alarm.setMinute(item.optInt("minute"));
                alarm.setWeek(item.optInt("week"));
                alarms.add(alarm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alarms;
    }

    /**
     * The band's sedentary reminder as the sedentary screen keeps it: PrefsUtil
     * "param_jiuzuo_json", a JSON object keyed by device id whose value is a JSON string of
     * {alerm_week_day, START_HOUR, END_HOUR, ...}; null when it was never set for this band.
     */
    public static AlarmModel getNoDisturbAlarm(Context context, String deviceId) {
        try {
            String json = PrefsUtil.getString(context, "param_jiuzuo_json", "");
            String setting = json.isEmpty() ? "" : new JSONObject(json).optString(deviceId == null ? "" : deviceId);
            if (setting.isEmpty()) {
                return null;
            }
            JSONObject object = new JSONObject(setting);
            AlarmModel alarm = new AlarmModel();
            alarm.setWeek(object.optInt("alerm_week_day"));
            alarm.setStartHour(object.optInt("START_HOUR"));
            alarm.setEndHour(object.optInt("END_HOUR"));
            return alarm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
