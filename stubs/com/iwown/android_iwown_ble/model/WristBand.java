/*
 * Stand-in for the band SDK's model.WristBand (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * a band found by a scan, or the band the app asks to bind/connect. The obfuscated accessors
 * a()/b()/c() and the plain getDeviceName()/getDeviceId() are both used by the app.
 */
package com.iwown.android_iwown_ble.model;

import java.io.Serializable;

public class WristBand implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    private int rssi;

    public WristBand() {
    }

    /** A scan result: advertised name, MAC address ("AA:BB:CC:DD:EE:FF") and signal strength in dBm. */
    public WristBand(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /** Sets the name. */
    public void a(String name) {
        this.name = name;
    }

    /** Sets the MAC address. */
    public void b(String address) {
        this.address = address;
    }

    /** Signal strength (dBm) of the scan result; 0 when not from a scan. */
    public int a() {
        return rssi;
    }

    /** The name. */
    public String b() {
        return name;
    }

    /** The MAC address. */
    public String c() {
        return address;
    }

    public String getDeviceName() {
        return b();
    }

    public String getDeviceId() {
        return c();
    }

    @Override
    public String toString() {
        return "WristBand{" + name + ", " + address + ", " + rssi + "dBm}";
    }
}
