/*
 * Stand-in for the band SDK's util.BleSdkInfo (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * the SDK's version, shown on the device info screen.
 */
package com.iwown.android_iwown_ble.util;

public class BleSdkInfo {
    // version of this stand-in (a simulated band, no radio)
    private static final String VERSION = "sim-1.0";

    public static String getVersion() {
        return VERSION;
    }
}
