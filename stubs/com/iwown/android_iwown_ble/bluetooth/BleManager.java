/*
 * Stand-in for the band SDK's bluetooth.BleManager (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): removes dated reminders (schedules) from the connected band. The schedules are the
 * ones a.b's a(y, mo, d, h, mi[, text]) wrote; the writes go through the same queue (a.a.c).
 */
package com.iwown.android_iwown_ble.bluetooth;

import android.content.Context;

import com.iwown.android_iwown_ble.a.a.c;
import com.iwown.android_iwown_ble.a.a.e;
import com.iwown.android_iwown_ble.sim.Protocol;

public class BleManager {
    private static BleManager instance;

    private final Context context;

    private BleManager(Context context) {
        this.context = context;
    }

    public static synchronized BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    /** Removes every dated reminder from the band. */
    public void clearAlarms() {
        c.a().a(new e(context, Protocol.encode(Protocol.CLEAR_SCHEDULES)));
    }

    /** Removes the dated reminder set for this date and time (month 1-12). */
    public void deleteAlarm(int year, int month, int day, int hour, int minute) {
        c.a().a(new e(context, Protocol.encode(Protocol.DELETE_SCHEDULE, year, month, day, hour, minute)));
    }
}
