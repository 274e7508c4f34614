/*
 * Holds one sleep row as plain fields. The full constructor fills every field except id, and the
 * getters read a subset of them back. Nothing here checks or converts values, so the ranges in the
 * class comment hold only as far as the code that builds the record keeps them.
 */
package com.jallatra.heart.model;

import org.aiven.framework.controller.database.annotation.sqlite.Table;

/**
 * One sleep record from the band (table tb_v3_sleep_date). date is yyyyMMdd, start_time and
 * end_time are minutes of the day; sleep_type 1 start, 2 end of a cycle, 3 deep, 4 light,
 * 5 discard.
 */
@Table(name = "tb_v3_sleep_date")
public class TbV3SleepModel {
    /**
     * id is set by neither constructor and has no getter or setter, so it stays 0 in any object
     * built through this class's own members.
     */
    private int id;
    private String uid;
    private int sleep_type;
    private String bluetoothDeviceId;
    private int activity;
    private int data_from;
    private int year;
    private int month;
    private int day;
    private int week;
    private int start_time;
    private int end_time;
    /**
     * _uploaded, reserved, data_from and week are set only through the full constructor, and no
     * getter reads them back.
     */
    private String _uploaded;
    private String reserved;
    /**
     * date is passed separately from year, month and day, and the constructor does not check that
     * they agree.
     */
    private long date;

    public TbV3SleepModel() {
    }

    /**
     * start_time and end_time are stored as given, so a record whose end_time is below its
     * start_time is kept unchanged.
     */
    public TbV3SleepModel(String uid, int sleep_type, String bluetoothDeviceId, int activity,
                          int data_from, int year, int month, int day, int week, int start_time,
                          int end_time, String _uploaded, String reserved, long date) {
        this.uid = uid;
        this.sleep_type = sleep_type;
        this.bluetoothDeviceId = bluetoothDeviceId;
        this.activity = activity;
        this.data_from = data_from;
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.start_time = start_time;
        this.end_time = end_time;
        this._uploaded = _uploaded;
        this.reserved = reserved;
        this.date = date;
    }

    public String getUid() {
        return uid;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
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

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public int getSleep_type() {
        return sleep_type;
    }

    public int getActivity() {
        return activity;
    }

    public long getDate() {
        return date;
    }
}
