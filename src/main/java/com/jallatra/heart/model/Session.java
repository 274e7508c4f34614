package com.jallatra.heart.model;

import java.io.Serializable;

/**
 * The signed-in user and the bound band. Persisted whole by PrefsUtil under "PARAM_SESSION".
 * sex is "0" for male and "1" for female; height is in cm and weight in kg, englishHeight and
 * englishWeight hold the imperial values.
 */
public class Session implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uid;
    private String bluetoothDeviceId = "";
    private String bluetoothDeviceName = "";
    private String sex = "0";
    private String birth = "1987-08-30";
    private String height = "";
    private String weight = "";
    private String englishHeight = "";
    private String englishWeight = "";
    private int targetSteps = 10000;
    // Set while the bind screen runs, so the 15-s timer does not start its own scans.
    private boolean runBind;
    // From the server: login answer (update flag, nick name) and the newest band firmware found.
    private boolean update;
    private String nick_name = "";
    private String firmware = "";
    private String firmwareFileName = "";
    // The photo the user gave the bound band (DeviceBindNameAct), a file path; "" for none.
    private String deviceImagePath = "";
    /** File path of the user's head photo ("" while none is chosen). */
    private String url = "";

    public Session() {
    }

    public Session(boolean update, int uid, String nick_name, String sex, String birth, String height,
                   String weight) {
        this.update = update;
        this.uid = uid;
        this.nick_name = nick_name;
        this.sex = sex;
        this.birth = birth;
        this.height = height;
        this.weight = weight;
    }

    public int getUid() {
        return uid;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getEnglishHeight() {
        return englishHeight;
    }

    public void setEnglishHeight(String englishHeight) {
        this.englishHeight = englishHeight;
    }

    public String getEnglishWeight() {
        return englishWeight;
    }

    public void setEnglishWeight(String englishWeight) {
        this.englishWeight = englishWeight;
    }

    public int getTargetSteps() {
        return targetSteps;
    }

    public void setTargetSteps(int targetSteps) {
        this.targetSteps = targetSteps;
    }

    public boolean isRunBind() {
        return runBind;
    }

    public void setRunBind(boolean runBind) {
        this.runBind = runBind;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getFirmwareFileName() {
        return firmwareFileName;
    }

    public void setFirmwareFileName(String firmwareFileName) {
        this.firmwareFileName = firmwareFileName;
    }

    public String getDeviceImagePath() {
        return deviceImagePath;
    }

    public void setDeviceImagePath(String deviceImagePath) {
        this.deviceImagePath = deviceImagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
