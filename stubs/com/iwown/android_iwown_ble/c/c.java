/*
 * Stand-in for the band SDK's obfuscated class c.c (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): a() reads the SDK version.
 */
package com.iwown.android_iwown_ble.c;

import com.iwown.android_iwown_ble.util.BleSdkInfo;

public class c {
    /** The SDK version, same as BleSdkInfo.getVersion(). */
    public static String a() {
        return BleSdkInfo.getVersion();
    }
}
