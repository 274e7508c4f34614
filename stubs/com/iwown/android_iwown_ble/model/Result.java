/*
 * Stand-in for the band SDK's model.Result (vendor jar com.iwown.android_iwown_ble, not obtainable):
 * the common type of every payload the band sends back through BleCallback.onDataReceived.
 */
package com.iwown.android_iwown_ble.model;

import java.io.Serializable;

/**
 * A payload from the band. An interface, so that the app's own hourly heart-rate model
 * (delivered for data type 83) can implement it too.
 */
public interface Result extends Serializable {
    /** The payload as a JSON object text (field name to value). */
    String toJson();
}
