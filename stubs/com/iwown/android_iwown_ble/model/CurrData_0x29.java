/*
 * Stand-in for the band SDK's model.CurrData_0x29 (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): reply type 41, the band's totals for one day. The app also builds one itself.
 * Steps, distance (metres) and calories (kcal) are decimal strings; times are minutes since midnight.
 */
package com.iwown.android_iwown_ble.model;

public class CurrData_0x29 implements Result {
    private static final long serialVersionUID = 1L;

    private int year;
    private int month;
    private int day;
    private int sportType;
    private String totalCalories;
    private String totalSteps;
    private int count;
    private int startTime;
    private int endTime;
    private int activityTime;
    private String sportCalories;
    private String sportDistances;
    private String sportSteps;

    public CurrData_0x29() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** Month 1-12. */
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

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public String getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(String totalCalories) {
        this.totalCalories = totalCalories;
    }

    public String getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(String totalSteps) {
        this.totalSteps = totalSteps;
    }

    /** Number of segments the totals are made of. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setActivityTime(int activityTime) {
        this.activityTime = activityTime;
    }

    public String getSportCalories() {
        return sportCalories;
    }

    public void setSportCalories(String sportCalories) {
        this.sportCalories = sportCalories;
    }

    public String getSportDistances() {
        return sportDistances;
    }

    public void setSportDistances(String sportDistances) {
        this.sportDistances = sportDistances;
    }

    public String getSportSteps() {
        return sportSteps;
    }

    public void setSportSteps(String sportSteps) {
        this.sportSteps = sportSteps;
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }
}
