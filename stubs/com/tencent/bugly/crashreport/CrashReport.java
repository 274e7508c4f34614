/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (crash reporting SDK):
 * a no-op. The real SDK uploads crash reports to Tencent's servers and ships native libraries;
 * this build reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** Would start crash reporting for the app id; does nothing here. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
