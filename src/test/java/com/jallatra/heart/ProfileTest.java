/*
 * Drives the profile screen through Robolectric against a simulated band and checks three results
 * of one save: the values in the application's session, the copy kept in preferences, and the
 * profile record the band last received. open() builds and resumes the screen, and save() fills
 * the three text fields and clicks the save view, so validation, storage and the band write all
 * follow from that one click. Band writes wait in a queue, so a test calls BandConnection.settle()
 * before it reads what the band got.
 */
package com.jallatra.heart;

import android.app.Application;
import android.widget.EditText;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.UserInfoAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's profile (UserInfoAct): stored in the session and sent to a connected band. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Application context, used to resolve the screen's strings and to reach the band's preference
     * file.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BandConnection.boundSession();
    }

    /** Lets the writes still queued for the band go out, so the next test starts with an empty queue. */
    @After
    public void tearDown() throws Exception {
        BandConnection.release();
        BandConnection.settle();
    }

    /**
     * Runs the screen through create, start and resume so its views exist and can be clicked.
     */
    private static UserInfoAct open() {
        return Robolectric.buildActivity(UserInfoAct.class).setup().get();
    }

    private static void save(UserInfoAct screen, String nick, String height, String weight) {
        ((EditText) screen.findViewById(R.id.etNickName)).setText(nick);
        ((EditText) screen.findViewById(R.id.etHeightName)).setText(height);
        ((EditText) screen.findViewById(R.id.etWeightName)).setText(weight);
        // The toast can be checked right after this click, but the profile write for the band
        // stays queued until settle() runs.
        screen.findViewById(R.id.tvRight).performClick();
    }

    @Test
    public void editedProfileIsStoredAndReachesTheBandWithTheRightSex() throws Exception {
        SimulatedBand band = BandConnection.connect();
        UserInfoAct screen = open();
        // Picking the female option must show up twice: as "1" in the session and as sex=female in
        // the band's record.
        screen.findViewById(R.id.rbWoMan).performClick();
        save(screen, "Ann", "158", "52");
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // Flushes the queued profile write so band.lastWrite("profile") below sees it.
        BandConnection.settle();

        Session session = ZeronerMyApplication.getInstance().getSession();
        assertEquals("Ann", session.getNick_name());
        assertEquals("1", session.getSex());
        assertEquals("158", session.getHeight());
        assertEquals("52", session.getWeight());
        // The session is also kept under the PARAM_SESSION preference key, so reading it back
        // shows the save outlives the in-memory object.
        assertEquals("Ann", ((Session) PrefsUtil.getObject(app, "PARAM_SESSION")).getNick_name());
        assertTrue(screen.isFinishing());
        // The message prints every write, so a failure shows what the band did get; String.valueOf
        // covers a band that got no profile write at all.
        assertTrue(band.writes().toString(), String.valueOf(band.lastWrite("profile")).contains("height=158 weight=52 sex=female"));
    }

    @Test
    public void emptyNicknameHeightOrWeightIsRefusedWithTheScreensWarning() {
        UserInfoAct screen = open();
        // Each save leaves one field empty in turn and expects the warning for that field.
        save(screen, "", "158", "52");
        assertEquals(app.getString(R.string.input_nick_name), ShadowToast.getTextOfLatestToast());
        save(screen, "Ann", "", "52");
        assertEquals(app.getString(R.string.input_height), ShadowToast.getTextOfLatestToast());
        save(screen, "Ann", "158", "");
        assertEquals(app.getString(R.string.input_weight), ShadowToast.getTextOfLatestToast());
        // None of the three refused saves may close the screen or change the session, whose
        // nickname stays empty.
        assertFalse(screen.isFinishing());
        assertEquals("", ZeronerMyApplication.getInstance().getSession().getNick_name());
    }

    @Test
    public void imperialInputIsKeptInInchesAndPoundsAndSentInCentimetresAndKilograms() throws Exception {
        // the band's unit switch (PreferenceUtil, per band)
        app.getSharedPreferences("device_prefs_" + BandConnection.MAC, 0).edit().putBoolean("target_yingzhi", true).commit();
        SimulatedBand band = BandConnection.connect();
        UserInfoAct screen = open();
        save(screen, "Bob", "65", "150");
        BandConnection.settle();

        Session session = ZeronerMyApplication.getInstance().getSession();
        // With the imperial switch on, the session keeps the inches and pounds as typed, and the
        // metric height stays 170 instead of taking the typed 65.
        assertEquals("65", session.getEnglishHeight());
        assertEquals("150", session.getEnglishWeight());
        assertEquals("170", session.getHeight());
        // 65 in x 2.538 = 164.9 cm and 150 lb x 0.454 = 68.1 kg, sent as whole numbers
        assertTrue(band.writes().toString(), String.valueOf(band.lastWrite("profile")).contains("height=164 weight=68 sex=male"));
    }

    @Test
    public void aDecimalWeightReachesANewlyConnectedBand() throws Exception {
        Session session = ZeronerMyApplication.getInstance().getSession();
        session.setWeight("65.5");
        // Pointing the session at another band's address makes the next connect a newly connected
        // band. It must still get a profile from a weight of "65.5", sent as the whole number 65.
        session.setBluetoothDeviceId("AA:BB:CC:DD:EE:02");// the band used before
        ZeronerMyApplication.getInstance().setSession(session);
        SimulatedBand band = BandConnection.connect();
        assertTrue(band.writes().toString(), String.valueOf(band.lastWrite("profile")).contains("height=170 weight=65"));
    }
}
