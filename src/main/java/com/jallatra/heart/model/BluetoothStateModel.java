package com.jallatra.heart.model;

/**
 * In-memory state of the band link, one instance held by ZeronerMyApplication. It is written from
 * BLE callback threads and read from the UI, hence volatile.
 */
public class BluetoothStateModel {
    private volatile boolean connect;
    private volatile boolean binding;
    // Set when the band's "find phone" key was pressed.
    private volatile boolean findPhone;
    // Set when the band's camera key opened the camera.
    private volatile boolean selfOpenCamera;

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setIsBinding(boolean binding) {
        this.binding = binding;
    }

    public void setFindPhone(boolean findPhone) {
        this.findPhone = findPhone;
    }

    public void setSelfOpenCamera(boolean selfOpenCamera) {
        this.selfOpenCamera = selfOpenCamera;
    }
}
