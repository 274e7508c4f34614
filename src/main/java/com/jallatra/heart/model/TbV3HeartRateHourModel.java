/*
 * Holds one hour of heart-rate data for a user and band, and can write itself as JSON through the
 * band SDK's Result interface. Fields are filled with setters. Only hour and heartRateArray can be
 * read back directly; the rest leave only through toJson.
 */
package com.jallatra.heart.model;

import com.iwown.android_iwown_ble.model.Result;

import org.aiven.framework.controller.database.annotation.sqlite.Table;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hour of heart rate from the band (table tb_v3_heart_rate_hour_data), delivered by the band
 * SDK as the payload of data type 83. month is 1-based; avgHr is the hour's average;
 * heartRateArray is a JSON array of the per-minute readings, "0" where there was none.
 */
@Table(name = "tb_v3_heart_rate_hour_data")
public class TbV3HeartRateHourModel implements Result {
    private static final long serialVersionUID = 1L;

    private int id;
    private String uid;
    private String bluetoothDeviceId;
    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int avgHr;
    private String heartRateArray;

    public TbV3HeartRateHourModel() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setAvgHr(int avgHr) {
        this.avgHr = avgHr;
    }

    public String getHeartRateArray() {
        return heartRateArray;
    }

    public void setHeartRateArray(String heartRateArray) {
        this.heartRateArray = heartRateArray;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("bluetoothDeviceId", bluetoothDeviceId);
            json.put("year", year);
            json.put("month", month);
            json.put("day", day);
            json.put("week", week);
            json.put("hour", hour);
            json.put("avgHr", avgHr);
            json.put("heartRateArray", heartRateArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
