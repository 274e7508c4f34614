package com.jallatra.heart;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.service.BluetoothService;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connects a simulated band the way the app does: the band service running, then a connect request (1048597). */
final class BandConnection {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    private BandConnection() {
    }

    /** The session of a user bound to MAC, as after binding. */
    static Session boundSession() {
        Session session = new Session(false, 7, "", "0", "1987-08-30", "170", "70");
        session.setBluetoothDeviceId(MAC);
        session.setBluetoothDeviceName("I6HR");
        ZeronerMyApplication.getInstance().setSession(session);
        return session;
    }

    private static ServiceController<BluetoothService> service;

    /**
     * Connects the band through a new band service. The framework's mediators outlive a test, so a test that
     * connects ends with release(): a left-over service would act on every command again.
     */
    static SimulatedBand connect() throws InterruptedException {
        release();
        SimulatedBand.reset();
        SimulatedBand band = SimulatedBand.addBand("I6HR", MAC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BluetoothService.class).create();
        HashMap<String, String> device = new HashMap<String, String>();
        device.put("device_id", MAC);
        device.put("device_name", "I6HR");
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048597, device));
        for (int i = 0; i < 100 && !ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("band connected", ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect());
        settle();
        return band;
    }

    /** Ends the band service that connect() started. */
    static void release() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** Lets the app's queued work run and the writes queued for the band (50 ms apart) reach it. */
    static void settle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    }
}
