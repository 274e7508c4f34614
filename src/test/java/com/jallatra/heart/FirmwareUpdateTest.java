/*
 * Drives the band firmware flow against a local AccountServer and a SimulatedBand that starts on
 * 1.1.0.21. The server offers a generated image for the I6HR and I72 models. setUp points
 * ServerUrl.PROPERTY at that server before any screen opens, and tearDown puts the earlier value
 * back. Every screen built through open is kept in screens, so tearDown can destroy it after the
 * band connection is released. Waiting is done by calling BandConnection.settle in bounded loops
 * that stop early on success and never fail by themselves, leaving the verdict to the assertions
 * that follow.
 */
package com.jallatra.heart;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.DFUAct;
import com.jallatra.heart.activity.common.DFUAidAct;
import com.jallatra.heart.activity.common.DeviceInfoAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.server.AccountServer;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ServerUrl;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.i6update.DeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Band firmware (issue 6): the version-info screen finds newer firmware offered by the server and
 * downloads it; the update screens bring the simulated band to it; a band left in upgrade mode is
 * rescued.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static final String NEW = "1.1.0.22";

    private AccountServer server;
    private String savedServer;
    private Session session;
    private SimulatedBand band;
    private byte[] image;
    /**
     * Holds every controller built by open, in order; tearDown walks it to pause, stop and destroy
     * each screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(0).start();
        savedServer = System.getProperty(ServerUrl.PROPERTY);
        System.setProperty(ServerUrl.PROPERTY, server.getBaseUrl());
        // Cleared before the session and band are set up, so no cached app data carries over from
        // an earlier test.
        AppDataUtils.clearCache();
        session = BandConnection.boundSession();
        band = BandConnection.connect(); // an I6HR band running 1.1.0.21
        image = SimulatedBand.firmwareImage(NEW);
        File file = File.createTempFile("band-", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), image);
        // Both models get the same file. anOlderOfferIsNotDownloaded relies on a later I6HR offer
        // being the one the app sees.
        server.offerFirmware("I6HR", NEW, file).offerFirmware("I72", NEW, file);
    }

    @After
    public void tearDown() {
        BandConnection.release();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        // System.setProperty rejects a null value, so a property that was absent before the test
        // is cleared instead.
        if (savedServer == null) {
            System.clearProperty(ServerUrl.PROPERTY);
        } else {
            System.setProperty(ServerUrl.PROPERTY, savedServer);
        }
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup() takes the screen through create, start and resume, so its views can be found and
        // clicked at once.
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Opens version info until the band's info has come and the offered image is downloaded. */
    private DeviceInfoAct openVersionInfo() throws Exception {
        DeviceInfoAct info = open(DeviceInfoAct.class);
        // Runs at most 100 settle rounds and ends as soon as the image file exists; it returns the
        // screen either way.
        for (int i = 0; i < 100 && !downloaded().isFile(); i++) {
            BandConnection.settle();
        }
        return info;
    }

    private File downloaded() {
        return AppDataUtils.getFirmwareFile(session.getFirmwareFileName());
    }

    private void waitUntilFinished(Activity screen) throws Exception {
        // Returns quietly after 100 rounds even if the screen never finishes; the caller's
        // isFinishing assertion reports that case.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            BandConnection.settle();
        }
    }

    private String shownVersion() {
        // Reads the firmware version kept in the band's own preferences, keyed by
        // BandConnection.MAC, under GUJIAN_VERSION.
        return PreferenceUtil.getString(RuntimeEnvironment.getApplication(), BandConnection.MAC, "GUJIAN_VERSION");
    }

    @Test
    public void versionInfoFindsAndDownloadsNewerFirmware() throws Exception {
        DeviceInfoAct screen = openVersionInfo();

        assertEquals(NEW, session.getFirmware());
        assertArrayEquals(image, Files.readAllBytes(downloaded().toPath()));
        assertTrue(((TextView) screen.findViewById(R.id.appVersionTextView)).getText()
                .toString().endsWith("(sim-1.0)"));
        // Shows the version the band runs, not the newer one just downloaded.
        assertEquals("1.1.0.21", ((TextView) screen.findViewById(R.id.gujianTextView)).getText().toString());
        // an I6 band is updated on its own screen
        screen.findViewById(R.id.gujianLayout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anOlderOfferIsNotDownloaded() throws Exception {
        server.offerFirmware("I6HR", "1.1.0.9", File.createTempFile("old-", ".bin"));
        open(DeviceInfoAct.class);
        // Up to 20 rounds, ending once the session has learned the offered version at all.
        for (int i = 0; i < 20 && session.getFirmware().isEmpty(); i++) {
            BandConnection.settle();
        }

        // 9 < 21 part by part, although "1.1.0.9" > "1.1.0.21" as text
        assertEquals("1.1.0.9", session.getFirmware());
        // No file name is recorded because the offer is not newer, so nothing is downloaded.
        assertEquals("", session.getFirmwareFileName());
    }

    @Test
    public void aBandReportingNoModelLeavesVersionInfoOpen() throws Exception {
        // A band with no model still reports its version; the screen must show it and stay open.
        band.setModel(null);
        DeviceInfoAct screen = open(DeviceInfoAct.class);
        TextView version = (TextView) screen.findViewById(R.id.gujianTextView);
        for (int i = 0; i < 20 && !version.getText().toString().equals("1.1.0.21"); i++) {
            BandConnection.settle();
        }

        assertEquals("1.1.0.21", version.getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void updateScreenBringsTheBandToTheNewVersion() throws Exception {
        // An I7S2 band is updated through DFUAct; the I6 path through DeviceActivity is covered by
        // the next test.
        band.setModel("I7S2");
        // Opened first so the image is on disk before the update screen starts.
        openVersionInfo();
        DFUAct screen = open(DFUAct.class);

        screen.findViewById(R.id.dfuUpgradeButton).performClick();
        waitUntilFinished(screen);

        assertTrue(screen.isFinishing());
        assertTrue(band.writes().contains("upgrade: requested"));
        // The band logs the received image as version and byte count, so a match shows the whole
        // downloaded file was sent.
        assertEquals(NEW + " " + image.length + " bytes", band.lastWrite("image"));
        assertEquals(NEW, shownVersion()); // read back from the band after the update
        assertFalse(band.isInUpgradeMode());
    }

    @Test
    public void i6UpdateHoldsOffScanningWhileItRuns() throws Exception {
        openVersionInfo();
        DeviceActivity screen = open(DeviceActivity.class);

        screen.findViewById(R.id.dfuUpgradeButton).performClick();
        // Checked right after the click and before any settle, so the flag must already be set
        // while the update runs.
        assertTrue(PrefsUtil.getBoolean(screen, "I6Update", false));
        waitUntilFinished(screen);

        assertEquals(NEW, shownVersion());
        // The defaults here are the opposite of the expected values, so a missing key fails both
        // checks instead of passing them.
        assertFalse(PrefsUtil.getBoolean(screen, "I6Update", true));
    }

    @Test
    public void rescueSendsTheImageToABandLeftInUpgradeMode() throws Exception {
        openVersionInfo();
        // Both bands sit in upgrade mode, and only the one picked in the list should leave it.
        band.setUpgradeMode(true);
        SimulatedBand other = SimulatedBand.addBand("I7S2", "AA:BB:CC:DD:EE:02").setUpgradeMode(true);
        DFUAidAct screen = open(DFUAidAct.class);
        BandConnection.settle();
        ListView list = screen.findViewById(R.id.dfuAidListView);

        // your band, then the other band found in upgrade mode
        assertEquals(4, list.getAdapter().getCount());
        // Position 3 is the last of the four rows, the other band; a null view is enough for the
        // list's item-click listener.
        list.performItemClick(null, 3, 3);
        waitUntilFinished(screen);

        assertTrue(screen.isFinishing());
        assertFalse(other.isInUpgradeMode());
        assertEquals(NEW + " " + image.length + " bytes", other.lastWrite("image"));
        // The band that was not picked is left in upgrade mode.
        assertTrue(band.isInUpgradeMode());
    }
}
