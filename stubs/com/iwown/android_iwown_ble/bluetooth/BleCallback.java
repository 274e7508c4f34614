/*
 * Stand-in for the band SDK's callback type (vendor jar com.iwown.android_iwown_ble, not obtainable;
 * the real name is not known from the app): what the SDK reports to the app. The app's BaseTask
 * implements it and registers itself with a.b#a(BleCallback). All calls come on the main looper.
 */
package com.iwown.android_iwown_ble.bluetooth;

import com.iwown.android_iwown_ble.model.Result;
import com.iwown.android_iwown_ble.model.WristBand;

public interface BleCallback {
    /** A band was seen while scanning (about once a second per band in range). */
    void onScanResult(WristBand band);

    /** The link to the band came up (true) or went down (false). */
    void onConnectionStateChanged(boolean isConnected);

    /** The band's services were found after the link came up; status 0 = success. */
    void onServiceDiscovered(int status);

    /** Commands can now be written to the band. */
    void onDataChannelReady();

    /**
     * Data from the band: 0 FMdeviceInfo, 1 Power, 26 SportType, 40 TB_v3_sport_data or
     * TB_v3_sleep_data, 41 CurrData_0x29, 64 KeyModel, 80 HeartRateParams, 81 HeartRateDetial,
     * 83 the app's hourly heart-rate model.
     */
    void onDataReceived(int dataType, Result obj);
}
