// Stand-in for the org.aiven framework: app version and device identifiers ("" when unavailable).
package org.aiven.framework.controller.util.imp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class DevicesUtils {
    /** What Android reports when apps may not read the MAC address. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private DevicesUtils() {
    }

    /** The app's versionName, or "" when unknown. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address, or "" when unavailable or hidden by the system. */
    public static String getDeviceMacAdr(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null || HIDDEN_MAC.equals(mac) ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The IMEI, or "" when unavailable or not permitted. */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
