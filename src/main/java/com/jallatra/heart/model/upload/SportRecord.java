/*
 * Holds one exercise sample filled through setters and written by toString as a flat JSON object
 * for upload, with each number quoted as a string.
 */
package com.jallatra.heart.model.upload;

public class SportRecord {
    private int period, sportType, type, steps, activity;
    private long time;
    /**
     * These are doubles, so they print with a decimal part; e.g. a distance of 3 is written as
     * "distance":"3.0".
     */
    private double distance, calorie;
    private String imei, device, deviceName;

    public SportRecord() {
    }

    public void setDistance(double distance) {
        this.distance = distance;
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

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    @Override
    public String toString() {
        // Key order is imei, device, device_name, time, period, sport_type, type, steps, distance,
        // calorie, activity; a null String field prints as the quoted text null.
        return "{\"imei\":\"" + imei + "\",\"device\":\"" + device + "\",\"device_name\":\"" + deviceName + "\",\"time\":\"" + time + "\",\"period\":\"" + period + "\",\"sport_type\":\"" + sportType
                + "\",\"type\":\"" + type + "\",\"steps\":\"" + steps + "\",\"distance\":\"" + distance + "\",\"calorie\":\"" + calorie + "\",\"activity\":\"" + activity + "\"}";
    }
}
