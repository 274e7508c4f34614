/*
 * Collects one heart-rate sample through setters and renders it with toString as a flat JSON
 * object for upload. Every value, numbers included, is written as a quoted string, and a null
 * String field appears as the text null inside quotes.
 */
package com.jallatra.heart.model.upload;

public class HeartRateRecord {
	private int period;
	private double rTime, rEnergy, rHr, rType;
	private long time;
	private int hrType;
	private float energy;
	private String imei, device, deviceName;

	public HeartRateRecord() {
	}

	public void setRTime(double rTime) {
		this.rTime = rTime;
	}

	public void setEnergy(float energy) {
		this.energy = energy;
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

	public void setDevice(String device) {
		this.device = device;
	}

	public void setREnergy(double rEnergy) {
		this.rEnergy = rEnergy;
	}

	public void setHrType(int hrType) {
		this.hrType = hrType;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setRHr(double rHr) {
		this.rHr = rHr;
	}

	public void setRType(double rType) {
		this.rType = rType;
	}

	@Override
	public String toString() {
		// Key order is imei, device, device_name, time, period, hr_type, energy, then the four r_
		// fields; e.g. period 5 becomes "period":"5" and an rHr of 72 becomes "r_hr":"72.0".
		return "{\"imei\":\"" + imei + "\",\"device\":\"" + device + "\",\"device_name\":\"" + deviceName + "\",\"time\":\"" + time + "\",\"period\":\"" + period + "\",\"hr_type\":\"" + hrType
				+ "\",\"energy\":\"" + energy + "\",\"r_time\":\"" + rTime + "\",\"r_energy\":\"" + rEnergy + "\",\"r_hr\":\"" + rHr + "\",\"r_type\":\"" + rType + "\"}";
	}
}
