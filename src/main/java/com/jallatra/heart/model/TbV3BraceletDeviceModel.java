/*
 * Holds one row of the bound-band table: the band's name, id, model, firmware version, the day it
 * was added, its owner, whether it is in use, and its photo path. Rows are made with the 7- or
 * 8-argument constructor. Afterwards only model, version, enable, name and path can be changed,
 * and id has a getter only.
 */
package com.jallatra.heart.model;

import org.aiven.framework.controller.database.annotation.sqlite.Table;

/**
 * A band the user has bound (table tb_v3_bracelet_device). addTime is "yyyy-MM-dd"; enable is
 * "1" for the band in use and "0" for the others; path is the band's photo.
 */
@Table(name = "tb_v3_bracelet_device")
public class TbV3BraceletDeviceModel {
    /**
     * There is no setter in this class, so id stays 0 in objects built here.
     */
    private int id;
    private String bluetoothDeviceName;
    private String bluetoothDeviceId;
    private String bluetoothDeviceModel;
    private String bluetoothDeviceVersion;
    private String addTime;
    /**
     * Kept as text, unlike the int uid of Session.
     */
    private String uid;
    private String enable;
    /**
     * Defaults to "", so the no-argument and 7-argument constructors also leave a non-null path.
     */
    private String path = "";

    public TbV3BraceletDeviceModel() {
    }

    /**
     * Leaves id at 0 and path at its default "".
     */
    public TbV3BraceletDeviceModel(String bluetoothDeviceName, String bluetoothDeviceId,
                                   String bluetoothDeviceModel, String bluetoothDeviceVersion,
                                   String addTime, String uid, String enable) {
        this.bluetoothDeviceName = bluetoothDeviceName;
        this.bluetoothDeviceId = bluetoothDeviceId;
        this.bluetoothDeviceModel = bluetoothDeviceModel;
        this.bluetoothDeviceVersion = bluetoothDeviceVersion;
        this.addTime = addTime;
        this.uid = uid;
        this.enable = enable;
    }

    /** As the 7-argument form, with the band's photo path ("" for none). */
    public TbV3BraceletDeviceModel(String bluetoothDeviceName, String bluetoothDeviceId,
                                   String bluetoothDeviceModel, String bluetoothDeviceVersion,
                                   String addTime, String uid, String enable, String path) {
        this(bluetoothDeviceName, bluetoothDeviceId, bluetoothDeviceModel, bluetoothDeviceVersion,
                addTime, uid, enable);
        // A null path is stored as "", keeping getPath non-null for rows built this way.
        this.path = path == null ? "" : path;
    }

    public int getId() {
        return id;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public String getBluetoothDeviceModel() {
        return bluetoothDeviceModel;
    }

    public void setBluetoothDeviceModel(String bluetoothDeviceModel) {
        this.bluetoothDeviceModel = bluetoothDeviceModel;
    }

    public String getBluetoothDeviceVersion() {
        return bluetoothDeviceVersion;
    }

    public void setBluetoothDeviceVersion(String bluetoothDeviceVersion) {
        this.bluetoothDeviceVersion = bluetoothDeviceVersion;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getUid() {
        return uid;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    public String getPath() {
        return path;
    }

    /**
     * Unlike the 8-argument constructor, this stores null as given.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
