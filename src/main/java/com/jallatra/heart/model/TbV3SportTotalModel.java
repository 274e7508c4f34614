/*
 * Holds one day's per-sport totals as fields set one at a time through setters. There is no
 * constructor with arguments, so every field starts at 0 or null. Getters expose only some of the
 * fields.
 */
package com.jallatra.heart.model;

import org.aiven.framework.controller.database.annotation.sqlite.Table;

/**
 * One day's totals for one sport type (table tb_v3_sport_total_data; sportType 1 is the daily
 * total). date is yyyyMMdd, activity_time and sleepTime are minutes.
 */
@Table(name = "tb_v3_sport_total_data")
public class TbV3SportTotalModel {
    /**
     * id has no accessor at all and uid has only a setter, so neither is read back through this
     * class.
     */
    private int id;
    private String uid;
    private String bluetoothDeviceId;
    private long date;
    private int year;
    private int month;
    private int day;
    private int week;
    private int sportType;
    /**
     * Steps, distances and calories are doubles, while count and the time fields are ints.
     * sportSteps and totalSteps are separate fields, and nothing here keeps them consistent.
     */
    private double sportSteps;
    private double sportDistances;
    private double sportCalories;
    /**
     * activity_time is an int number of minutes, for example 90 for an hour and a half.
     */
    private int activity_time;
    private int sleepTime;
    /**
     * totalCalories and totalSteps have setters only, as do year, month, day, week, sleepTime,
     * start_time and end_time.
     */
    private double totalCalories;
    private double totalSteps;
    private int start_time;
    private int end_time;
    /**
     * count has both a setter and a getter, and it stays 0 until setCount runs.
     */
    private int count;

    public TbV3SportTotalModel() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public void setDate(long date) {
        this.date = date;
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

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public double getSportSteps() {
        return sportSteps;
    }

    public void setSportSteps(double sportSteps) {
        this.sportSteps = sportSteps;
    }

    public double getSportDistances() {
        return sportDistances;
    }

    public void setSportDistances(double sportDistances) {
        this.sportDistances = sportDistances;
    }

    public double getSportCalories() {
        return sportCalories;
    }

    public void setSportCalories(double sportCalories) {
        this.sportCalories = sportCalories;
    }

    public void setActivity_time(int activity_time) {
        this.activity_time = activity_time;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void setTotalSteps(double totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public long getDate() {
        return date;
    }

    public int getSportType() {
        return sportType;
    }

    public int getCount() {
        return count;
    }

    public int getActivity_time() {
        return activity_time;
    }
}
