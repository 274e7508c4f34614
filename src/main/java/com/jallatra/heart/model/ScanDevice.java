package com.jallatra.heart.model;

import android.bluetooth.BluetoothDevice;

/**
 * One band in the firmware-rescue scan list (adapter/ScanResultAdapter): the device, its advertised
 * name, its signal strength (-1000 = none yet, for a bonded one) and whether it is the bonded band.
 * Two entries are equal when their devices have the same address.
 */
public class ScanDevice {
    public BluetoothDevice device;
    public String name;
    public int rssi;
    public boolean isBonded;

    public ScanDevice(BluetoothDevice device, String name, int rssi, boolean isBonded) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.isBonded = isBonded;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ScanDevice) {
            return device.getAddress().equals(((ScanDevice) o).device.getAddress());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }

    /** Looks an entry up by address alone: equals the ScanDevice whose device has this address. */
    public static class ScanDeviceKey {
        public String address;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ScanDevice) {
                return ((ScanDevice) o).device.getAddress().equals(address);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return address == null ? 0 : address.hashCode();
        }
    }
}
