/*
 * Stand-in for the band SDK's model.SportType (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * reply type 26, the sport type codes the band supports.
 */
package com.iwown.android_iwown_ble.model;

public class SportType implements Result {
    private static final long serialVersionUID = 1L;

    private int[] types;

    public SportType(int[] types) {
        this.types = types.clone();
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }
}
