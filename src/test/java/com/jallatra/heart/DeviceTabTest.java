/*
 * Robolectric tests drive the Device tab in NewFrameAct, DeviceListAct and QRCodeActivity against
 * simulated bands, checking started screens, toasts, the session and the rows in
 * BraceletDeviceDao. Every activity or service a test builds goes through open(), which records
 * its controller so tearDown can destroy them all once the bands are reset. setUp deletes all
 * stored device rows, marks the state model not connected and enables the shadow Bluetooth
 * adapter. waitFor polls a Condition between steps and asserts it at the end. Device rows are
 * keyed by "7" and a MAC, with enable "1" for the band in use and "0" otherwise.
 */
package com.jallatra.heart;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.CameraAct;
import com.jallatra.heart.activity.common.DeviceBindNewAct;
import com.jallatra.heart.activity.common.DeviceListAct;
import com.jallatra.heart.activity.common.NewFrameAct;
import com.jallatra.heart.activity.common.QRCodeActivity;
import com.jallatra.heart.activity.common.SettingAct;
import com.jallatra.heart.activity.common.TargetSetting;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.service.BluetoothService;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Device tab (J13), the list of bound bands (J12) and binding by QR code (J11), with the
 * simulated band, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {
    private static final String MAC = BandConnection.MAC;
    /**
     * A second address, so list and QR tests can tell two bands apart; MAC is the session's own
     * band.
     */
    private static final String MAC2 = "AA:BB:CC:DD:EE:02";

    private Application app;
    // screens and services a test opened, destroyed after it (they listen to the app-wide hub)
    private final List<ComponentController<?, ?>> opened = new ArrayList<ComponentController<?, ?>>();

    /**
     * One-method check that waitFor re-evaluates after every step.
     */
    interface Condition {
        boolean met();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SimulatedBand.reset();
        ZeronerMyApplication.getInstance().getSportDb().deleteByWhere(TbV3BraceletDeviceModel.class, null);
        // Each test starts with the state model not connected, and tearDown sets it back the same
        // way.
        ZeronerMyApplication.getInstance().getBluetoothStateModel().setConnect(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        SimulatedBand.reset();
        step();
        // Destroys in reverse order, last opened first, so screens go before a service opened
        // ahead of them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).destroy();
        }
        ZeronerMyApplication.getInstance().getBluetoothStateModel().setConnect(false);
    }

    private static void step() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // Up to 300 steps, about 30 seconds of real time; the condition is checked once more after
        // the loop so a timeout fails with "condition met in time".
        for (int i = 0; i < 300 && !condition.met(); i++) {
            step();
        }
        assertTrue("condition met in time", condition.met());
    }

    /**
     * Returns the same controller it was given so a call can chain, as in open(...setup()).get().
     */
    private <C extends ComponentController<?, ?>> C open(C component) {
        opened.add(component);
        return component;
    }

    private void startBandService() {
        open(Robolectric.buildService(BluetoothService.class).create());
    }

    /** The user of BandConnection.boundSession, connected to the simulated band at mac. */
    private void connect(final String mac) throws InterruptedException {
        HashMap<String, String> device = new HashMap<String, String>();
        device.put("device_id", mac);
        device.put("device_name", "I6HR");
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048597, device));
        waitFor(new Condition() {
            public boolean met() {
                // All three must hold together: the band reports itself connected, the session
                // holds this MAC, and a device row for it is stored under "7".
                return SimulatedBand.get(mac).isConnected()
                        && mac.equals(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId())
                        && BraceletDeviceDao.getInstance().findDevice("7", mac) != null;
            }
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theDeviceTabShowsTheBoundBandAndTheTimeOfHomesLastSync() throws Exception {
        BandConnection.boundSession();
        SimulatedBand.addBand("I6HR", MAC).setModel("I6HR").setFirmware("1.1.0.21").setBattery(80);
        startBandService();
        connect(MAC);
        File photo = new File(app.getCacheDir(), "band.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 200 by 200 JPEG is written to the cache dir and its path stored on the band's row, so
        // the tab's head image can load it; the wait below requires that image to be a
        // BitmapDrawable.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        TbV3BraceletDeviceModel row = BraceletDeviceDao.getInstance().findDevice("7", MAC);
        row.setPath(photo.getAbsolutePath());
        BraceletDeviceDao.getInstance().updateDevice("7", MAC, row);

        final NewFrameAct frame = open(Robolectric.buildActivity(NewFrameAct.class).setup()).get();
        frame.findViewById(R.id.ivLeft).performClick();// Home's sync button
        frame.findViewById(R.id.rbDevice).performClick();
        waitFor(new Condition() {
            public boolean met() {
                // With battery 80 the label must end like ":80%", and the version label must end
                // with the firmware set on the band.
                return text(frame, R.id.device_battery).matches(".*:\\d+%")
                        && text(frame, R.id.device_version).endsWith("1.1.0.21")
                        && ((ImageView) frame.findViewById(R.id.device_head)).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals("I6HR", text(frame, R.id.device_name));
        // Home synced; the tab says when
        assertTrue(text(frame, R.id.device_time), text(frame, R.id.device_time).startsWith("你于"));
    }

    @Test
    public void eachEntryOfTheDeviceTabOpensItsScreen() throws Exception {
        BandConnection.boundSession();
        NewFrameAct frame = open(Robolectric.buildActivity(NewFrameAct.class).setup()).get();
        frame.findViewById(R.id.rbDevice).performClick();
        step();
        // The loop has no body because its condition consumes one queued intent per pass; once
        // drained, each later nextStarted() returns only what the clicks below start.
        while (nextStarted() != null) {
            // what the frame opened by itself (the band service, permission requests)
        }
        // The two arrays are parallel: the entry at index i must start the screen at index i.
        int[] entries = {R.id.device_setting, R.id.target_setting, R.id.scanning_device, R.id.smart_camera,
                R.id.device_list};
        Class<?>[] screens = {SettingAct.class, TargetSetting.class, QRCodeActivity.class, CameraAct.class,
                DeviceListAct.class};
        for (int i = 0; i < entries.length; i++) {
            frame.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        frame.findViewById(R.id.tv_new_bind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // The confirm click's start is only checked after 300 ms of looper time have run.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(DeviceBindNewAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Opens the QR screen and hands its scanner's callback a decoded code, as a camera frame would. */
    private QRCodeActivity scan(String text) throws Exception {
        QRCodeActivity screen = open(Robolectric.buildActivity(QRCodeActivity.class).setup()).get();
        // The scanner's callback gets a zxing Result with only text and QR_CODE format set, and no
        // raw bytes, points or source image.
        screen.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        return screen;
    }

    @Test
    public void aQrCodeHoldingABandsAddressBindsThatBand() throws Exception {
        BandConnection.boundSession();
        band("I6HR", MAC, "1");// bound before, not connected now
        SimulatedBand.addBand("Run band", MAC2);
        startBandService();

        // The code text is the lower-case address, a comma, then a name; the session must end up
        // with the upper-case MAC2 and the name after the comma.
        final QRCodeActivity screen = scan(MAC2.toLowerCase() + ",Run band");
        waitFor(new Condition() {
            public boolean met() {
                return screen.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(SimulatedBand.get(MAC2).isConnected());
        assertEquals(MAC2, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
        assertEquals("Run band", ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName());
        // Binding the scanned band sets its row's enable to "1" and the earlier band's to "0", so
        // one band is in use.
        assertEquals("1", BraceletDeviceDao.getInstance().findDevice("7", MAC2).getEnable());
        assertEquals("0", BraceletDeviceDao.getInstance().findDevice("7", MAC).getEnable());
    }

    @Test
    public void aQrCodeWithoutABandsAddressIsRefusedAndScanningGoesOn() throws Exception {
        BandConnection.boundSession();
        QRCodeActivity screen = scan("https://example.com/not-a-band");
        step();
        // A code with no band address shows bracelet_mac_error, leaves the screen open and keeps
        // the scanning hint shown.
        assertEquals(app.getString(R.string.bracelet_mac_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.qr_hint), text(screen, R.id.tvHint));
    }

    /**
     * Inserts a device row straight into the DAO under "7", with the given name, address and
     * enable flag and I6HR as the model.
     */
    private static TbV3BraceletDeviceModel band(String name, String mac, String enable) {
        TbV3BraceletDeviceModel row = new TbV3BraceletDeviceModel(name, mac, "I6HR", "1.1.0.21", "2024-05-01", "7", enable);
        BraceletDeviceDao.getInstance().insert(row);
        return row;
    }

    private static ListAdapter rows(Activity list) {
        // The list has a header, so its adapter is a HeaderViewListAdapter; wrapped positions
        // start at 0 with no header, while ListView positions count the header as 0.
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
    }

    /** Slides row position open and taps Delete. */
    private static void delete(Activity list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // getView builds a new view for that row, and the click goes to its item_right view, the
        // Delete action.
        rows(list).getView(position, null, listView).findViewById(R.id.item_right).performClick();
    }

    @Test
    public void withTwoBandsBoundTheListSwitchesBetweenThemAndKeepsTheOneInUse() throws Exception {
        BandConnection.boundSession();
        SimulatedBand.addBand("I6HR", MAC);
        SimulatedBand.addBand("Run band", MAC2);
        band("I6HR", MAC, "1");// in use and connected
        band("Run band", MAC2, "0");
        startBandService();
        connect(MAC);

        final Activity list = open(Robolectric.buildActivity(DeviceListAct.class).setup()).get();
        assertEquals(2, rows(list).getCount());
        View second = rows(list).getView(1, null, (ListView) list.findViewById(R.id.listView));
        // Row 1 is MAC2, named Run band, as the delete checks below show, so the asserted I6HR is
        // the model, which both rows share.
        assertEquals("I6HR", ((TextView) second.findViewById(R.id.tvDeviceXingHao)).getText().toString());
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // ListView position 2 is wrapped row 1, MAC2, not the band in use, so the confirm dialog
        // leads to switching to it.
        listView.performItemClick(null, 2, 2);// the header is row 0
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return SimulatedBand.get(MAC2).isConnected()
                        && ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect();
            }
        });
        assertEquals(MAC2, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
        assertFalse(SimulatedBand.get(MAC).isConnected());
        assertEquals("1", BraceletDeviceDao.getInstance().findDevice("7", MAC2).getEnable());
        assertEquals("0", BraceletDeviceDao.getInstance().findDevice("7", MAC).getEnable());

        // the band in use stays; the other one goes
        delete(list, 1);
        assertEquals(app.getString(R.string.not_delete_using_device), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list).getCount());
        delete(list, 0);
        assertEquals(1, rows(list).getCount());
        assertNull(BraceletDeviceDao.getInstance().findDevice("7", MAC));

        // tapping the band in use opens its settings
        listView.performItemClick(null, 1, 1);
        assertEquals(SettingAct.class.getName(), lastStarted().getComponent().getClassName());
    }

    private Intent lastStarted() {
        // Drains the queue of started activities and returns the last one, or null when none was
        // started.
        Intent last = null;
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            last = next;
        }
        return last;
    }

    @Test
    public void theLastBandIsNotDeletedEvenWhenNotInUse() {
        BandConnection.boundSession();
        band("Old band", MAC2, "0");
        Activity list = open(Robolectric.buildActivity(DeviceListAct.class).setup()).get();
        // A single row with enable "0" is still refused, this time with not_delete_last_device.
        delete(list, 0);
        assertEquals(app.getString(R.string.not_delete_last_device), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list).getCount());
    }

    @Test
    public void theDeviceTabCopesWithABandThatHasNoStoredRow() throws Exception {
        // F12: the band reports its info before (or without) a stored row
        BandConnection.boundSession();
        NewFrameAct frame = open(Robolectric.buildActivity(NewFrameAct.class).setup()).get();
        frame.findViewById(R.id.rbDevice).performClick();
        step();
        // Notification 1048594 carries a null payload and no device row exists; the name view must
        // then read the four letters "null" instead of failing.
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048594, null));
        step();
        assertEquals("null", text(frame, R.id.device_name));
    }
}
