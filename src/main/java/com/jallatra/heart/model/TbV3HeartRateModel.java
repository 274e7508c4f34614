/*
 * Holds one sport session's heart-rate record, built whole by the 26-argument constructor and read
 * through a few getters and getZone. The five zones are kept as fifteen separate fields, and
 * getZone gathers them per zone for callers. There are no setters, so a record doesn't change
 * after construction.
 */
package com.jallatra.heart.model;

import org.aiven.framework.controller.database.annotation.sqlite.Table;

/**
 * One heart-rate record of a sport session from the band (table tb_v3_heart_rate_data): the
 * session's energy and, for each of the five heart-rate zones r1..r5, the time, energy and heart
 * rate. week, year, month, day and date (yyyyMMdd) are those of the day it was received.
 */
@Table(name = "tb_v3_heart_rate_data")
public class TbV3HeartRateModel {
    private int id;
    private int sport_type;
    private String bluetoothDeviceId;
    private String uid;
    /**
     * start_time and end_time are ints, and only start_time has a getter.
     */
    private int start_time;
    private int end_time;
    private int energy;
    private int r1Time;
    private int r2Time;
    private int r3Time;
    private int r4Time;
    private int r5Time;
    private int r1Energy;
    private int r2Energy;
    private int r3Energy;
    private int r4Energy;
    private int r5Energy;
    private int r1Hr;
    private int r2Hr;
    private int r3Hr;
    private int r4Hr;
    private int r5Hr;
    private int week;
    private int year;
    private int month;
    private int day;
    /**
     * A long holding the digits yyyyMMdd, unlike the separate year, month and day ints.
     */
    private long date;

    public TbV3HeartRateModel() {
    }

    /**
     * Zone arguments come grouped by kind: all five times, then all five energies, then all five
     * heart rates. One misplaced argument therefore puts a value in the wrong zone without any
     * error.
     */
    public TbV3HeartRateModel(int sport_type, String bluetoothDeviceId, String uid, int start_time,
                              int end_time, int energy, int r1Time, int r2Time, int r3Time,
                              int r4Time, int r5Time, int r1Energy, int r2Energy, int r3Energy,
                              int r4Energy, int r5Energy, int r1Hr, int r2Hr, int r3Hr, int r4Hr,
                              int r5Hr, int week, int year, int month, int day, long date) {
        this.sport_type = sport_type;
        this.bluetoothDeviceId = bluetoothDeviceId;
        this.uid = uid;
        this.start_time = start_time;
        this.end_time = end_time;
        this.energy = energy;
        this.r1Time = r1Time;
        this.r2Time = r2Time;
        this.r3Time = r3Time;
        this.r4Time = r4Time;
        this.r5Time = r5Time;
        this.r1Energy = r1Energy;
        this.r2Energy = r2Energy;
        this.r3Energy = r3Energy;
        this.r4Energy = r4Energy;
        this.r5Energy = r5Energy;
        this.r1Hr = r1Hr;
        this.r2Hr = r2Hr;
        this.r3Hr = r3Hr;
        this.r4Hr = r4Hr;
        this.r5Hr = r5Hr;
        this.week = week;
        this.year = year;
        this.month = month;
        this.day = day;
        this.date = date;
    }

    public int getSport_type() {
        return sport_type;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getEnergy() {
        return energy;
    }

    public long getDate() {
        return date;
    }

    /** Zone 1..5: its time in minutes, energy and heart rate. */
    public int[] getZone(int zone) {
        // Builds a fresh 5-by-3 table on every call and picks row zone-1: getZone(3) returns
        // {r3Time, r3Energy, r3Hr}, while zone 0 or 6 throws ArrayIndexOutOfBoundsException.
        return new int[][]{{r1Time, r1Energy, r1Hr}, {r2Time, r2Energy, r2Hr}, {r3Time, r3Energy, r3Hr},
                {r4Time, r4Energy, r4Hr}, {r5Time, r5Energy, r5Hr}}[zone - 1];
    }
}
