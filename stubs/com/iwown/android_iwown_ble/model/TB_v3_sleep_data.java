/*
 * Stand-in for the band SDK's model.TB_v3_sleep_data (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): reply type 40, one sleep segment. sleep_type 1 falling asleep, 3 deep, 4 light,
 * 2 awake (closes the night), 5 discard; activity = the segment's minutes. Evening segments carry
 * the date of the evening, morning segments the date of the wake-up day.
 */
package com.iwown.android_iwown_ble.model;

public class TB_v3_sleep_data implements Result {
    private static final long serialVersionUID = 1L;

    private int sleep_type;
    private int activity;
    private int data_from;
    private int year;
    private int month;
    private int day;
    private int week;
    private int start_time;
    private int end_time;
    private int _uploaded;
    private String reserved = "";

    public TB_v3_sleep_data(int year, int month, int day, int week, int sleep_type, int start_time,
                            int end_time, int activity) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.sleep_type = sleep_type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.activity = activity;
    }

    public int getSleep_type() {
        return sleep_type;
    }

    public int getActivity() {
        return activity;
    }

    /** Source of the record: 0 = the band itself. */
    public int getData_from() {
        return data_from;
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

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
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
