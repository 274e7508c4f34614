/*
 * Drives the band-binding screens under Robolectric against simulated bands and a local account
 * server. setUp resets the simulated bands, installs a fresh session and a from_where mark, starts
 * the server and points ServerUrl.PROPERTY at it. tearDown resets the bands, lets pending work
 * run, destroys every screen and service recorded by open(), stops the server and restores the
 * property. Tests move time with step(), and waitFor() repeats step() until a condition holds.
 * openBindScreen() builds the bind activity and also runs the BluetoothService it asks for,
 * because that service does the scanning and connecting.
 */
package com.jallatra.heart;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.iwown.android_iwown_ble.model.WristBand;
import com.jallatra.heart.activity.common.DeviceBindListAct;
import com.jallatra.heart.activity.common.DeviceBindNameAct;
import com.jallatra.heart.activity.common.DeviceBindNewAct;
import com.jallatra.heart.activity.common.PhotoClipAct;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.server.AccountServer;
import com.jallatra.heart.service.BluetoothService;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ServerUrl;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a band by scanning (DeviceBindNewAct, DeviceBindListAct) and naming it (DeviceBindNameAct, PhotoClipAct). */
@RunWith(RobolectricTestRunner.class)
public class BandBindTest {
    /**
     * The same address BandConnection.boundSession() binds, so session checks here and in that
     * helper refer to one band.
     */
    private static final String MAC = BandConnection.MAC;

    private Application app;
    private AccountServer server;
    // screens and services a test opened, closed after it (they listen to the app-wide hub)
    private final java.util.List<org.robolectric.android.controller.ComponentController<?, ?>> opened =
            new java.util.ArrayList<org.robolectric.android.controller.ComponentController<?, ?>>();
    /**
     * The property value from before setUp replaced it; null means it was unset, and tearDown then
     * clears it instead of setting it back.
     */
    private String oldServer;

    /** Lets 100 ms of the app's and the band's time pass (the services' timers run in real time). */
    private static void step() throws InterruptedException {
        // The sleep lets threads outside the main looper run in real time; the idle then runs
        // main-looper messages due within the same 100 ms of looper time, so both clocks move
        // together.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SimulatedBand.reset();
        // Unbound session; its 7 is the same value the tests pass as the first argument of
        // findDevice, so rows stored for this session are found there.
        ZeronerMyApplication.getInstance().setSession(new Session(false, 7, "", "0", "1987-08-30", "170", "70"));
        // the entries that open the bind screen leave this mark
        PrefsUtil.putInt(app, "from_where", 284280);
        // The server's base URL replaces the server address property, so the bind request that the
        // second test reads back with getBand arrives here.
        server = new AccountServer(0).start();
        oldServer = System.getProperty(ServerUrl.PROPERTY);
        System.setProperty(ServerUrl.PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() throws InterruptedException {
        // Bands are reset and one step runs before anything is destroyed, so work still queued at
        // the end of the test runs while its screens and services exist.
        SimulatedBand.reset();
        step();
        // Every controller recorded through open() is destroyed; a screen or service left alive
        // would keep listening to the app-wide hub during the next test.
        for (org.robolectric.android.controller.ComponentController<?, ?> component : opened) {
            component.destroy();
        }
        server.stop();
        // System.setProperty rejects a null value, so a property that was unset before setUp is
        // cleared instead of restored.
        if (oldServer == null) {
            System.clearProperty(ServerUrl.PROPERTY);
        } else {
            System.setProperty(ServerUrl.PROPERTY, oldServer);
        }
    }

    interface Condition {
        boolean met();
    }

    /**
     * Checks the condition up to 300 times with a step() between checks, about 30 seconds of real
     * and looper time, then asserts it so a timeout fails with a message.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            step();
        }
        assertTrue("condition met in time", condition.met());
    }

    /** Opens the bind screen and runs the band service it starts. */
    private DeviceBindNewAct openBindScreen() {
        // During setup() the screen asks for BluetoothService, which Robolectric only records, so
        // the test takes the next started service from the shadow application.
        DeviceBindNewAct screen = open(Robolectric.buildActivity(DeviceBindNewAct.class).setup()).get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), service.getComponent().getClassName());
        // The service is built from the recorded intent so it gets exactly what the screen sent;
        // open() keeps its controller for tearDown.
        open(Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1));
        return screen;
    }

    private <C extends org.robolectric.android.controller.ComponentController<?, ?>> C open(C component) {
        opened.add(component);
        return component;
    }

    private static void confirmLatestDialog() {
        // Clicks confirm on the most recently shown dialog; with no dialog shown, getLatestDialog
        // gives null and the call fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void withBluetoothOffTheBindScreenAsksToSwitchItOn() {
        // With the adapter disabled the bind screen asks a question instead of scanning;
        // confirming it must send the system request to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open(Robolectric.buildActivity(DeviceBindNewAct.class).setup());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(app.getString(R.string.open_bluetooth_device), message.getText().toString());
        confirmLatestDialog();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void scanningFindsTheBandAndBindingItStoresItResendsItsAlarmsAndTellsTheServer() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final SimulatedBand band = SimulatedBand.addBand("I6HR", MAC);
        // the alarm and the sedentary reminder the alarm and sedentary screens kept for this band
        PrefsUtil.putString(app, "param_json", "{\"" + MAC + "\":\"[{\\\"id\\\":0,\\\"hour\\\":7,\\\"minute\\\":30,\\\"week\\\":255}]\"}");
        PrefsUtil.putString(app, "param_jiuzuo_json", "{\"" + MAC + "\":\"{\\\"alerm_week_day\\\":190,\\\"START_HOUR\\\":9,\\\"END_HOUR\\\":18}\"}");

        final DeviceBindNewAct screen = openBindScreen();
        final AbsoluteLayout found = (AbsoluteLayout) screen.findViewById(R.id.layout);
        waitFor(new Condition() {
            public boolean met() {
                return found.getChildCount() == 1;
            }
        });
        assertEquals("I6HR", ((TextView) found.getChildAt(0).findViewById(R.id.tvBluetoothDeviceName)).getText().toString());
        // Tapping the found band asks whether to bind it, and the confirm starts the bind.
        found.getChildAt(0).performClick();
        confirmLatestDialog();
        // Waits for both the finished screen and the sedentary setting on the band, because the
        // assertions below need the completed bind and the resent settings.
        waitFor(new Condition() {
            public boolean met() {
                return screen.isFinishing() && band.setting("sedentary") != null;
            }
        });

        assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // Binding must update three places: the in-memory session, the session saved under
        // PARAM_SESSION, and the device row for 7, which must be enabled ("1").
        assertEquals(MAC, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
        assertEquals(MAC, ((Session) PrefsUtil.getObject(app, "PARAM_SESSION")).getBluetoothDeviceId());
        TbV3BraceletDeviceModel row = BraceletDeviceDao.getInstance().findDevice("7", MAC);
        assertEquals("1", row.getEnable());
        // The account server received the bind request with this band's address.
        assertEquals(MAC, server.getBand(MAC).getString("address"));
        // The alarm saved with id 0, 07:30 and week 255 arrives in band slot 0 with its time as
        // label, and the sedentary days and hours arrive as saved.
        assertEquals("week=255 07:30 label=07:30", band.setting("alarm.0"));
        assertEquals("week=190 from=9 to=18", band.setting("sedentary"));
    }

    @Test
    public void withMoreThanEightBandsTheListScreenBindsThePickedOne() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Ten bands, addresses ending 01 to 10, more than the scan screen places.
        for (int i = 1; i <= 10; i++) {
            SimulatedBand.addBand("Band" + i, String.format("AA:BB:CC:DD:EE:%02d", i));
        }
        final DeviceBindNewAct screen = openBindScreen();
        final View more = screen.findViewById(R.id.tvRight);
        // Waits until the scan screen has placed eight bands and shown its more button.
        waitFor(new Condition() {
            public boolean met() {
                return more.getVisibility() == View.VISIBLE
                        && ((AbsoluteLayout) screen.findViewById(R.id.layout)).getChildCount() == 8;
            }
        });
        // One more step lets queued scan work run before the click.
        step();
        more.performClick();
        // The more button starts the list screen, which is then built from this intent so its
        // extras reach it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceBindListAct.class.getName(), open.getComponent().getClassName());

        final DeviceBindListAct list = open(Robolectric.buildActivity(DeviceBindListAct.class, open).setup()).get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Ten found and eight placed on the scan screen leave two rows for the list.
        assertEquals(2, rows.getAdapter().getCount());
        // The second row's address is read before the click, to check that the bind took exactly
        // that band.
        String picked = ((WristBand) rows.getAdapter().getItem(1)).getDeviceId();
        rows.performItemClick(null, 1, 1);
        confirmLatestDialog();
        waitFor(new Condition() {
            public boolean met() {
                return list.isFinishing();
            }
        });
        // The picked band must be bound in the session, connected on the simulated side and stored
        // for 7.
        assertEquals(picked, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
        assertTrue(SimulatedBand.get(picked).isConnected());
        assertNotNull(BraceletDeviceDao.getInstance().findDevice("7", picked));
    }

    @Test
    public void renamingTheBandAndGivingItAPhotoStay() throws Exception {
        Session bound = BandConnection.boundSession();
        BraceletDeviceDao.getInstance().insert(new TbV3BraceletDeviceModel("I6HR", MAC, "I6HR", "1.1.0.21",
                "2024-05-01", "7", "1"));
        // A 640 by 480 JPEG written to the cache directory is the photo handed to the clip screen.
        File picture = new File(app.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();

        DeviceBindNameAct screen = open(Robolectric.buildActivity(DeviceBindNameAct.class).setup()).get();
        Intent clip = new Intent(app, PhotoClipAct.class).putExtra("key", picture.getAbsolutePath())
                .putExtra("cliptype", "DeviceBindName");
        PhotoClipAct clipScreen = open(Robolectric.buildActivity(PhotoClipAct.class, clip).setup()).get();
        // Confirming the clip saves the cropped image; the step lets that result reach the name
        // screen before the name is typed.
        clipScreen.findViewById(R.id.tvRight).performClick();
        step();
        ((EditText) screen.findViewById(R.id.etDeviceName)).setText("Ann's band");
        // Saving writes the name and the photo path into the device row and the session.
        screen.findViewById(R.id.tvRight).performClick();

        TbV3BraceletDeviceModel row = BraceletDeviceDao.getInstance().findDevice("7", MAC);
        String photo = row.getPath();
        assertTrue(photo, photo.endsWith(".jpg") && new File(photo).isFile());
        assertEquals("Ann's band", row.getBluetoothDeviceName());
        assertEquals("I6HR", row.getBluetoothDeviceModel());
        assertEquals("1.1.0.21", row.getBluetoothDeviceVersion());
        // The session object set by boundSession is itself updated, not only a stored copy.
        assertEquals(photo, bound.getDeviceImagePath());

        // renamed again without a new photo: the photo stays
        DeviceBindNameAct again = open(Robolectric.buildActivity(DeviceBindNameAct.class).setup()).get();
        // A second name screen shows the stored name in its field.
        assertEquals("Ann's band", ((EditText) again.findViewById(R.id.etDeviceName)).getText().toString());
        ((EditText) again.findViewById(R.id.etDeviceName)).setText("Run band");
        again.findViewById(R.id.tvRight).performClick();
        // Saving again without clipping a new photo keeps the earlier path in both the row and the
        // stored session.
        assertEquals(photo, BraceletDeviceDao.getInstance().findDevice("7", MAC).getPath());
        Session stored = (Session) PrefsUtil.getObject(app, "PARAM_SESSION");
        assertEquals(photo, stored.getDeviceImagePath());
        assertEquals("Run band", stored.getBluetoothDeviceName());
    }

    @Test
    public void aSearchStoppedWithinItsFirstSecondStaysStopped() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceBindNewAct screen = openBindScreen();
        // imageView1 stops the search just after it started; 15 steps then run 1.5 seconds, past
        // the first second, before the scan state is read.
        screen.findViewById(R.id.imageView1).performClick();
        for (int i = 0; i < 15; i++) {
            step();
        }
        assertFalse("the band scan is off", com.iwown.android_iwown_ble.a.b.current().c());
    }
}
