/*
 * Robolectric tests drive one simulated band through the app's notification hub and
 * BluetoothService, then check what reaches the FinalDb tables and the shadowed Android services.
 * setUp empties five tables, works out today and yesterday as yyyyMMdd integers, and leaves
 * exactly one simulated band at BandConnection.MAC. Most tests call connect(), which builds the
 * service, sends the connect notification, then polls until the band is connected and the stored
 * counts stop changing. Time only moves through step(). tearDown resets the bands before it
 * destroys the service, which stays registered on the app-wide hub until then.
 */
package com.jallatra.heart;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.data.SleepDao;
import com.jallatra.heart.data.SportTotalDao;
import com.jallatra.heart.model.TbV3HeartRateHourModel;
import com.jallatra.heart.model.TbV3HeartRateModel;
import com.jallatra.heart.model.TbV3SleepModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.service.BluetoothService;
import com.jallatra.heart.service.BraceletService;
import com.jallatra.heart.service.TimeService;
import com.jallatra.heart.service.killSelfService;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band's data coming into the database, the connection kept, find phone, and the two helper services. */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {
    private Application app;
    private FinalDb db;
    /**
     * Eight-digit yyyyMMdd value, so date / 10000 gives the year, date / 100 % 100 the month and
     * date % 100 the day, as the heart-rate query below relies on.
     */
    private int today;
    private int yesterday;
    private SimulatedBand band;
    /**
     * Stays null until connect() builds the service; tests that never connect leave it null, which
     * is why tearDown checks it.
     */
    private org.robolectric.android.controller.ServiceController<BluetoothService> service;

    /** Lets 100 ms of the app's and the band's time pass (the services' timers run in real time). */
    private static void step() throws InterruptedException {
        // The real sleep lets timer threads move forward, and the shadow looper idle then runs
        // main-thread messages due within the same 100 ms; without both steps, only one of the two
        // clocks would advance.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BandConnection.boundSession();
        db = ZeronerMyApplication.getInstance().getSportDb();
        // A null where clause removes every row of each table, so counts and the one-total-per-day
        // check never see rows left by an earlier test.
        for (Class<?> table : new Class<?>[]{TbV3SportModel.class, TbV3SleepModel.class, TbV3SportTotalModel.class,
                TbV3HeartRateHourModel.class, TbV3HeartRateModel.class}) {
            db.deleteByWhere(table, null);
        }
        Calendar c = Calendar.getInstance();
        // Locale.US keeps the formatted digits ASCII so parseInt accepts them, and Calendar.add
        // rolls month and year, so the day before the first of a month is the last day of the
        // month before.
        today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
        // Resetting first means addBand leaves exactly one simulated band, at the session's MAC.
        SimulatedBand.reset();
        band = SimulatedBand.addBand("I6HR", BandConnection.MAC);
    }

    @org.junit.After
    public void tearDown() throws InterruptedException {
        // The bands are reset and one step run before the service is destroyed, so work posted by
        // the reset runs while the service still exists.
        SimulatedBand.reset();
        step();
        if (service != null) {
            // the service listens to the app-wide hub until destroyed
            service.destroy();
        }
    }

    /** Connects the band as BandConnection.connect does, keeping the data it was given. */
    private void connect() throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BluetoothService.class).create();
        HashMap<String, String> device = new HashMap<String, String>();
        device.put("device_id", band.getMac());
        device.put("device_name", band.getName());
        // The payload map carries the band's address under device_id and its name under
        // device_name; 1048597 is the type connect() uses to connect.
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048597, device));
        waitForConnection();
        // The connection wait comes first, since stored rows only change once the band answers.
        waitUntilStored();
    }

    /** Lets the band's replies be stored: until the stored rows stop changing for about 3 seconds. */
    private void waitUntilStored() throws InterruptedException {
        String last = "";
        // Ends after 15 unchanged snapshots in a row or after 1200 steps, whichever comes first;
        // hitting the cap asserts nothing, so a sync that never settles only fails in the test's
        // own checks.
        for (int i = 0, same = 0; i < 1200 && same < 15; i++) {
            step();
            // The snapshot joins four row counts and the number of commands written to the band,
            // e.g. "12/3/24/2/9"; any change in one part counts as activity.
            String now = db.findAll(TbV3SportModel.class).size() + "/" + db.findAll(TbV3SleepModel.class).size()
                    + "/" + db.findAll(TbV3HeartRateHourModel.class).size() + "/" + db.findAll(TbV3SportTotalModel.class).size()
                    + "/" + band.writes().size();
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    private void waitForConnection() throws InterruptedException {
        // Polls the app's state model for up to 100 steps, then asserts on the band's own flag, so
        // a timeout fails here with "band connected".
        for (int i = 0; i < 100 && !ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect(); i++) {
            step();
        }
        assertTrue("band connected", band.isConnected());
    }

    private static void send(int type) {
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", type, true));
    }

    private static void settle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            step();
        }
    }

    private int rows(Class<?> table, int date) {
        return db.findAllByWhere(table, "date=" + date).size();
    }

    private TbV3SportTotalModel total(int date) {
        List<TbV3SportTotalModel> totals = db.findAllByWhere(TbV3SportTotalModel.class, "date=" + date);
        // Exactly one total row per date is required, so a sync that inserted a second total row
        // instead of updating would fail any caller of total().
        assertEquals("one total row for " + date, 1, totals.size());
        return totals.get(0);
    }

    @Test
    public void connectingAndHomesSyncBringDaysSegmentsAndHeartRateIntoTheDatabase() throws Exception {
        band.generateDay(yesterday).generateDay(today);
        connect();
        assertTrue(rows(TbV3SportModel.class, yesterday) > 0);
        assertTrue(rows(TbV3SleepModel.class, yesterday) > 0);
        assertTrue(total(yesterday).getSportSteps() > 0);
        // the night read before the day's segments counts in the day's total (the Me tab's mean sleep)
        assertTrue(SportTotalDao.getInstance().getAverageSleepTime(7, BandConnection.MAC) > 0);

        // Home's heart tab asks for the heart rate (1048630), its sync button for the day (1048620)
        send(1048630);
        send(1048620);
        waitUntilStored();
        // Hour rows are keyed by split year, month and day instead of a date column; 24 means one
        // row for each hour of yesterday.
        assertEquals(24, db.findAllByWhere(TbV3HeartRateHourModel.class, "year=" + yesterday / 10000
                + " and month=" + yesterday / 100 % 100 + " and day=" + yesterday % 100).size());
        // The last index being greater than the first shows "readDaily: 1" was written at least
        // twice, once while connecting and again after the day sync.
        assertTrue(band.writes().lastIndexOf("readDaily: 1") > band.writes().indexOf("readDaily: 1"));
    }

    @Test
    public void aBandOutOfRangeIsReconnectedByTheServiceWhenBack() throws Exception {
        connect();
        band.setInRange(false);
        settle(3);
        assertFalse(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect());
        band.setInRange(true);
        settle(3);
        // After coming back in range, three steps pass with the band still disconnected, so the
        // reconnection checked next has to come from the tick broadcast.
        assertFalse(band.isConnected());
        // the service's 15-second tick (TimeService sends the same) while no band is connected
        app.sendBroadcast(new Intent("COM.ACTION.TIMESERVICE"));
        waitForConnection();
        assertTrue(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect());
    }

    @Test
    public void theBandsFindPhoneKeyRingsAndVibratesThePhone() throws Exception {
        connect();
        assertTrue(band.pressKey(2));
        settle(10);
        assertTrue(shadowOf(BraceletService.getInstance(app).getSoundPool()).wasResourcePlayed(R.raw.song));
        // the service keeps the vibrator it got first
        Vibrator vibrator = BraceletService.getInstance(app).getVibrator();
        // The asserted vibration is 5000 ms on the vibrator the service holds.
        assertEquals(5000L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aSegmentThatEndsTheDayAndSleepBeforeMidnightCountForTheRightDays() throws Exception {
        // Times are minutes of the day: the segment 1435 to 1439 fills the day's last minutes, and
        // the night runs from 1380 on yesterday to 420 today.
        band.putSport(yesterday, 1435, 1439, 1, 300, 210, 12, 0)
                .putSleep(yesterday, 1380, 1390, 1).putSleep(yesterday, 1390, 1439, 4)
                .putSleep(today, 0, 420, 3).putSleep(today, 420, 420, 2);
        connect();
        assertEquals(1, db.findAllByWhere(TbV3SportModel.class, "date=" + yesterday + " and start_time=1435").size());
        assertEquals(300.0, total(yesterday).getSportSteps(), 0.0);
        HashMap<String, Object> night = SleepDao.getInstance().getSleepTimeRange("TAG_DATE_DAY", (long) today);
        assertEquals("1380", night.get("START_TIME").toString());
        // 1440 − 1380 = 60 minutes before midnight plus 420 after gives the 480 asserted, with the
        // zero-length piece at 420 adding nothing.
        assertEquals("480", night.get("DURING").toString());
    }

    @Test
    public void aRepeatedSyncUpdatesTheDayInsteadOfDoublingIt() throws Exception {
        band.putSport(today, 0, 5, 1, 400, 280, 18, 0);
        connect();
        int segments = rows(TbV3SportModel.class, today);
        assertEquals(400.0, total(today).getSportSteps(), 0.0);

        // only the steps change (a segment without distance or calories); Home syncs twice
        band.putSport(today, 5, 10, 1, 50, 0, 0, 0);
        for (int i = 0; i < 2; i++) {
            send(1048620);
            send(1048577);
            waitUntilStored();
        }
        assertEquals(450.0, total(today).getSportSteps(), 0.0);
        assertEquals(segments, rows(TbV3SportModel.class, today));
    }

    @Test
    public void timeServiceSendsTheScanTickEveryFifteenSeconds() throws Exception {
        final CountDownLatch tick = new CountDownLatch(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tick.countDown();
            }
        }, new IntentFilter("COM.ACTION.TIMESERVICE"));
        org.robolectric.android.controller.ServiceController<TimeService> time =
                Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        // 170 steps of 100 ms give about 17 seconds of real time, enough for one 15-second tick;
        // the latch stops the loop at the first broadcast.
        for (int i = 0; i < 170 && tick.getCount() > 0; i++) {
            step();
        }
        // The service is destroyed before the assertion so its timer stops even when the tick
        // never came.
        time.destroy();
        assertEquals(0, tick.getCount());
    }

    @Test
    public void killSelfServiceRelaunchesTheNamedPackageAndStops() throws Exception {
        // Delayed is in milliseconds, so the 12 steps below, about 1.2 seconds, pass the 1000 ms
        // delay before the started activity and the self-stop are checked.
        Intent start = new Intent(app, killSelfService.class).putExtra("PackageName", app.getPackageName())
                .putExtra("Delayed", 1000L);
        killSelfService service = Robolectric.buildService(killSelfService.class, start).create()
                .startCommand(0, 1).get();
        settle(12);
        assertEquals(SplshAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
