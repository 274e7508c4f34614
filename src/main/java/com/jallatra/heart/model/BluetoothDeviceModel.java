package com.jallatra.heart.model;

import java.io.Serializable;

/**
 * Firmware information of the connected band (model such as "I6HR", firmware version such as
 * "1.2.9"), broadcast as the payload of notification 1048594.
 */
public class BluetoothDeviceModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bleAddr;
    private String deviceModel;
    private String deviceVersion;

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
