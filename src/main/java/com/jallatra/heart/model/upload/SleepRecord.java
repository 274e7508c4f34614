/*
 * Holds one sleep sample filled through setters and serialises it in toString as a flat JSON
 * object whose values are all quoted strings.
 */
package com.jallatra.heart.model.upload;

public class SleepRecord {
    private int period, sleepType, activity, sportType;
    private long time;
    private String imei, device, deviceName;

    public SleepRecord() {
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        // Output order is imei, device, device_name, time, period, sleep_type, sport_type,
        // activity; a time of 1000 is written as "time":"1000", quoted like every other value, and
        // null strings print as "null".
        return "{\"imei\":\"" + imei + "\",\"device\":\"" + device + "\",\"device_name\":\"" + deviceName + "\",\"time\":\"" + time + "\",\"period\":\"" + period + "\",\"sleep_type\":\"" + sleepType
                + "\",\"sport_type\":\"" + sportType + "\",\"activity\":\"" + activity + "\"}";

    }
}
