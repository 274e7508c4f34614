/*
 * Holds one sport goal as mutable fields, set one by one through setters. It implements
 * Serializable with a fixed serialVersionUID, so instances can go through Java serialization.
 * There is no constructor with arguments, so every field starts at 0 or null until a setter runs.
 */
package com.jallatra.heart.model;

import org.aiven.framework.controller.database.annotation.sqlite.Table;

import java.io.Serializable;

/**
 * A sport goal (table tb_v3_sport_group). weekRepeat is a bit mask, bit 6 Monday down to bit 0
 * Sunday (127 = every day); sportType is a SportNewType sport value; the goals are steps, count,
 * duration in minutes and calories (daily per weekday, goalCalorie for the week).
 */
@Table(name = "tb_v3_sport_group")
public class TbV3SportGroupModel implements Serializable {
    /**
     * A fixed version id keeps serialized forms readable after field changes, as long as those
     * changes stay compatible under Java serialization rules.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id has only a getter, so it stays 0 in any object built and filled through this class.
     */
    private int id;
    private String uid;
    private String bluetoothDeviceId;
    private int sportType;
    /**
     * weekRepeat is stored as given with no masking. For example, Monday, Wednesday and Friday are
     * bits 6, 4 and 2, so the mask is 64 + 16 + 4 = 84.
     */
    private int weekRepeat;
    /**
     * clockSwitch, clockTime and defaultSport have setters but no getters here.
     */
    private int clockSwitch;
    private int clockTime;
    private int defaultSport;
    /**
     * Of the seven weekday goals, only monGoalCal has a getter; the other six are set but never
     * read back by this class.
     */
    private int monGoalCal;
    private int tueGoalCal;
    private int wedGoalCal;
    private int thurGoalCal;
    private int friGoalCal;
    private int satGoalCal;
    private int sunGoalCal;
    /**
     * goalCalorie is kept apart from the weekday goals and is not computed from them, so setting
     * the daily goals leaves it unchanged.
     */
    private int goalCalorie;
    private int duration;
    private int count;
    private int sportSteps;

    public TbV3SportGroupModel() {
    }

    public int getId() {
        return id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getWeekRepeat() {
        return weekRepeat;
    }

    public void setWeekRepeat(int weekRepeat) {
        this.weekRepeat = weekRepeat;
    }

    public void setClockSwitch(int clockSwitch) {
        this.clockSwitch = clockSwitch;
    }

    public void setClockTime(int clockTime) {
        this.clockTime = clockTime;
    }

    public void setDefaultSport(int defaultSport) {
        this.defaultSport = defaultSport;
    }

    public int getMonGoalCal() {
        return monGoalCal;
    }

    public void setMonGoalCal(int monGoalCal) {
        this.monGoalCal = monGoalCal;
    }

    public void setTueGoalCal(int tueGoalCal) {
        this.tueGoalCal = tueGoalCal;
    }

    public void setWedGoalCal(int wedGoalCal) {
        this.wedGoalCal = wedGoalCal;
    }

    public void setThurGoalCal(int thurGoalCal) {
        this.thurGoalCal = thurGoalCal;
    }

    public void setFriGoalCal(int friGoalCal) {
        this.friGoalCal = friGoalCal;
    }

    public void setSatGoalCal(int satGoalCal) {
        this.satGoalCal = satGoalCal;
    }

    public void setSunGoalCal(int sunGoalCal) {
        this.sunGoalCal = sunGoalCal;
    }

    public int getGoalCalorie() {
        return goalCalorie;
    }

    public void setGoalCalorie(int goalCalorie) {
        this.goalCalorie = goalCalorie;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSportSteps() {
        return sportSteps;
    }

    public void setSportSteps(int sportSteps) {
        this.sportSteps = sportSteps;
    }
}
