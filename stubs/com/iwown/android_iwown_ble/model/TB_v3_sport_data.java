/*
 * Stand-in for the band SDK's model.TB_v3_sport_data (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): reply type 40, one sport segment (a 5-minute walking block or a workout).
 * Times are minutes since midnight; detail_data is JSON {"step","distance"(m),"activity"(min),"count"}.
 */
package com.iwown.android_iwown_ble.model;

public class TB_v3_sport_data implements Result {
    private static final long serialVersionUID = 1L;

    private int calorie;
    private int year;
    private int month;
    private int day;
    private int week;
    private int sport_type;
    private int data_from;
    private int complete_progress;
    private int start_time;
    private int end_time;
    private String detail_data;
    private int _uploaded;
    private String reserved = "";

    public TB_v3_sport_data(int year, int month, int day, int week, int sport_type, int start_time,
                            int end_time, int calorie, String detail_data) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.sport_type = sport_type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.calorie = calorie;
        this.detail_data = detail_data;
    }

    /** kcal. */
    public int getCalorie() {
        return calorie;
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

    /** Week of the year. */
    public int getWeek() {
        return week;
    }

    /** 1 walking; other codes as the app's SportNewType. */
    public int getSport_type() {
        return sport_type;
    }

    /** Source of the record: 0 = the band itself. */
    public int getData_from() {
        return data_from;
    }

    /** Always 0: the app computes the progress against its goals. */
    public int getComplete_progress() {
        return complete_progress;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getDetail_data() {
        return detail_data;
    }

    public int get_uploaded() {
        return _uploaded;
    }

    public String getReserved() {
        return reserved;
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }
}
