/*
 * Holds one sport segment. Its fields are filled either all at once by the full constructor, which
 * sets everything but id, or one by one through the setters. Getters cover most fields, and
 * toString prints a subset of them.
 */
package com.jallatra.heart.model;

import org.aiven.framework.controller.database.annotation.sqlite.Table;

/**
 * One sport segment from the band (table tb_v3_sport_data). date is yyyyMMdd, start_time and
 * end_time are minutes of the day, detail_data is JSON {"activity","count","step","distance"},
 * complete_progress is the goal ratio times 10000.
 */
@Table(name = "tb_v3_sport_data")
public class TbV3SportModel {
    /**
     * id is set only through setId; the full constructor leaves it at 0.
     */
    private int id;
    private String uid;
    private int sport_type;
    private String bluetoothDeviceId;
    /**
     * data_from has no getter or setter, so only the full constructor sets it.
     */
    private int data_from;
    private double calorie;
    /**
     * complete_progress holds the goal ratio times 10000 as a double. For example, 4500 steps of a
     * 10000-step goal gives 0.45 * 10000 = 4500.0. Nothing here clamps the value at 10000.
     */
    private double complete_progress;
    private int year;
    private int month;
    private int day;
    private int week;
    private int start_time;
    private int end_time;
    /**
     * detail_data is kept as raw JSON text. This class neither parses nor validates it, so readers
     * must parse it themselves and cope with null or malformed text.
     */
    private String detail_data;
    /**
     * _uploaded and reserved have setters but no getters here.
     */
    private String _uploaded;
    private String reserved;
    /**
     * date is stored apart from year, month and day, and each has its own setter, so updating one
     * does not update the others.
     */
    private long date;

    public TbV3SportModel() {
    }

    public TbV3SportModel(String uid, int sport_type, String bluetoothDeviceId, int data_from,
                          double calorie, double complete_progress, int year, int month, int day,
                          int week, int start_time, int end_time, String detail_data,
                          String _uploaded, String reserved, long date) {
        this.uid = uid;
        this.sport_type = sport_type;
        this.bluetoothDeviceId = bluetoothDeviceId;
        this.data_from = data_from;
        this.calorie = calorie;
        this.complete_progress = complete_progress;
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.start_time = start_time;
        this.end_time = end_time;
        this.detail_data = detail_data;
        this._uploaded = _uploaded;
        this.reserved = reserved;
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getSport_type() {
        return sport_type;
    }

    public void setSport_type(int sport_type) {
        this.sport_type = sport_type;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setComplete_progress(double complete_progress) {
        this.complete_progress = complete_progress;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public String getDetail_data() {
        return detail_data;
    }

    public void setDetail_data(String detail_data) {
        this.detail_data = detail_data;
    }

    public void set_uploaded(String _uploaded) {
        this._uploaded = _uploaded;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Leaves out id, data_from, complete_progress, year, month, day, week, _uploaded and reserved,
     * so two different records can print the same text. A null field prints as "null".
     */
    @Override
    public String toString() {
        return "TbV3SportModel{uid=" + uid + ", bluetoothDeviceId=" + bluetoothDeviceId
                + ", sport_type=" + sport_type + ", date=" + date + ", start_time=" + start_time
                + ", end_time=" + end_time + ", calorie=" + calorie + ", detail_data=" + detail_data + "}";
    }

    public int getWeek() {
        return week;
    }

    public double getComplete_progress() {
        return complete_progress;
    }
}
