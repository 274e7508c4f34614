/*
 * Stand-in for the band SDK's model.KeyModel (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * data type 64, sent when the wearer presses a key on the band.
 */
package com.iwown.android_iwown_ble.model;

public class KeyModel implements Result {
    private static final long serialVersionUID = 1L;

    private int keyCode;

    public KeyModel(int keyCode) {
        this.keyCode = keyCode;
    }

    /** 1 or 7 camera shutter, 2 find phone, 9 hang up a call. */
    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }
}
