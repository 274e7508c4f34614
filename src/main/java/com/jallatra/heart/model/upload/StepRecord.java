/*
 * Holds a step summary for one date string and writes it in toString as a flat JSON object whose
 * values are all quoted strings.
 */
package com.jallatra.heart.model.upload;

public class StepRecord {
    private int type, steps, count;
    private double distance, calorie;
    /**
     * date is kept exactly as given and copied into the output unchanged; no format is checked
     * here.
     */
    private String date, imei, device, deviceName;

    public StepRecord() {
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setCount(int count) {
        this.count = count;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Key order is imei, device, device_name, date, type, steps, distance, calorie, count;
        // e.g. steps 1200 prints as "steps":"1200" and calorie 50 as "calorie":"50.0".
        return "{\"imei\":\"" + imei + "\",\"device\":\"" + device + "\",\"device_name\":\"" + deviceName + "\",\"date\":\"" + date + "\",\"type\":\"" + type + "\",\"steps\":\"" + steps + "\",\"distance\":\""
                + distance + "\",\"calorie\":\"" + calorie + "\",\"count\":\"" + count + "\"}";
    }
}
