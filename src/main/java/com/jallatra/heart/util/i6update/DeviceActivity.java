package com.jallatra.heart.util.i6update;

import com.jallatra.heart.activity.common.DFUAct;
import com.jallatra.heart.util.PrefsUtil;

/**
 * Firmware update of an I6 band: the update of DFUAct, with "I6Update" set while it runs, so the
 * band service does not scan for and reconnect the band while it restarts in upgrade mode. It is
 * cleared when the update ends, fails or the screen goes.
 */
public class DeviceActivity extends DFUAct {

    @Override
    protected void onUpdateStarted() {
        PrefsUtil.putBoolean(getApplicationContext(), "I6Update", true);
    }

    @Override
    protected void onUpdateFinished() {
        PrefsUtil.putBoolean(getApplicationContext(), "I6Update", false);
    }
}
