package com.jallatra.heart.util;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * What the screens ask of the band service when they leave a page or hand the phone to another
 * screen: stop a running band scan (type 1048611), or drop the band connection (type 1048612) before
 * another band is bound. Both go out on the bus as CMD_PROJECT_PUBLIC, which the band service hears.
 */
public class BluetoothManager {

    private static BluetoothManager instance;

    private BluetoothManager() {
    }

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /** Stops a band scan in progress; a connected band stays connected. */
    public void stop() {
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048611, null));
    }

    /** Another screen (camera, QR scanner, targets) took over: no scan runs behind it. */
    public void onExternalPageOpened() {
        stop();
    }

    /** Disconnects the current band, as the bind screens do before binding another one. */
    public void disconnect() {
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048612, null));
    }
}
