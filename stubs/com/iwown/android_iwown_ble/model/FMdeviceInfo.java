/*
 * Stand-in for the band SDK's model.FMdeviceInfo (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * the band's device/firmware information, reply type 0 to the "read device info" command.
 */
package com.iwown.android_iwown_ble.model;

public class FMdeviceInfo implements Result {
    private static final long serialVersionUID = 1L;

    private int oadmode;
    private String bleAddr;
    private String model;
    private String swversion;

    public FMdeviceInfo(int oadmode, String bleAddr, String model, String swversion) {
        this.oadmode = oadmode;
        this.bleAddr = bleAddr;
        this.model = model;
        this.swversion = swversion;
    }

    /** Over-the-air update mode of the firmware; 1 or more for a valid info packet. */
    public int getOadmode() {
        return oadmode;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    /** The band model, e.g. "I6HR". */
    public String getModel() {
        return model;
    }

    /** The firmware version, e.g. "1.1.0.21". */
    public String getSwversion() {
        return swversion;
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }

    @Override
    public String toString() {
        return "FMdeviceInfo{oadmode=" + oadmode + ", bleAddr=" + bleAddr + ", model=" + model
                + ", swversion=" + swversion + "}";
    }
}
