/*
 * Stand-in for the band SDK's model.HeartRateParams (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): reply type 80, the heart-rate parameters the band now holds.
 */
package com.iwown.android_iwown_ble.model;

public class HeartRateParams implements Result {
    private static final long serialVersionUID = 1L;

    private int param1;
    private int param2;
    private int param3;

    public HeartRateParams(int param1, int param2, int param3) {
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }
}
