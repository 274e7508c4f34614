package com.jallatra.heart.model;

import java.io.Serializable;

/**
 * One band alarm, one weekday of a picker, or the sedentary window. week is a bit mask: bit 0
 * Sunday, 1 Saturday, 2 Friday, 3 Thursday, 4 Wednesday, 5 Tuesday, 6 Monday, bit 7 on/repeat.
 * day is the text shown for the row; isCheck its tick. Passed between screens as an intent
 * extra, hence Serializable.
 */
public class AlarmModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int alarmId;
    private int hour;
    private int minute;
    private int week;
    private String day;
    private boolean isCheck;
    private int startHour;
    private int endHour;

    public AlarmModel() {
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }
}
