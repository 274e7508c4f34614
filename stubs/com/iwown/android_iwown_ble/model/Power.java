/*
 * Stand-in for the band SDK's model.Power (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * reply type 1 to the "read battery" command.
 */
package com.iwown.android_iwown_ble.model;

public class Power implements Result {
    private static final long serialVersionUID = 1L;

    private int keyCode;

    public Power(int percent) {
        this.keyCode = percent;
    }

    /** The battery level in percent (0-100). */
    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }
}
