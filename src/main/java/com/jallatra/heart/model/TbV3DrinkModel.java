/*
 * Holds one reminder row: its owner, the band id, an on/off flag, the moment as year, month, day,
 * hour and minute, a reserved text and the message to push. Objects are built with the full
 * constructor, or with the empty one plus setters. id and reserved can't be changed after
 * construction.
 */
package com.jallatra.heart.model;

import org.aiven.framework.controller.database.annotation.sqlite.Table;

import java.io.Serializable;

/**
 * A drink/schedule reminder (table tb_v3_drink). month is 1-based, hour 0-23; enable is 1 or 0.
 * Passed between screens as an intent extra, hence Serializable.
 */
@Table(name = "tb_v3_drink")
public class TbV3DrinkModel implements Serializable {
    /**
     * Kept fixed so that serialized extras stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There is only a getter, so id stays 0 in objects built here.
     */
    private int id;
    private String uid;
    private String bluetoothDeviceId;
    private int enable;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Written only by the constructor and read by nothing in this class.
     */
    private String reserved;
    private String pushContent;

    public TbV3DrinkModel() {
    }

    /**
     * Sets every field but id; e.g. hour 14 and minute 30 mean 14:30.
     */
    public TbV3DrinkModel(String uid, String bluetoothDeviceId, int enable, int year, int month, int day,
                          int hour, int minute, String reserved, String pushContent) {
        this.uid = uid;
        this.bluetoothDeviceId = bluetoothDeviceId;
        this.enable = enable;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.reserved = reserved;
        this.pushContent = pushContent;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Takes 1 for on and 0 for off; other ints are not rejected here.
     */
    public void setEnable(int enable) {
        this.enable = enable;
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

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getPushContent() {
        return pushContent;
    }
}
