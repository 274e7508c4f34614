/*
 * Exercises the app's account, profile, record upload, version check, APK download and band update
 * commands end to end under Robolectric, against a local AccountServer started for each test.
 * setUp points the ServerUrl system property at that server and registers the Caller mediator with
 * the Facede singleton. tearDown undoes both, drops the commands tests registered, stops the
 * server and restores any earlier property value. Commands go out as Facede notifications and
 * their RES_* replies are collected by Caller. Every asynchronous result is waited on through
 * await, and the server's getAccount, getProfile, getRecords and getBand accessors then show what
 * actually arrived.
 */
package com.jallatra.heart;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.activity.common.UserInfoAct;
import com.jallatra.heart.activity.setting.GuideSexSettingAct;
import com.jallatra.heart.command.LoginCmd;
import com.jallatra.heart.command.RegisterCmd;
import com.jallatra.heart.command.UpdateIwownCommand;
import com.jallatra.heart.command.UpdatePasswordCmd;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.server.AccountServer;
import com.jallatra.heart.service.DownService;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ServerUrl;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.control.interf.IMediator;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The account and update server's jobs, against the stand-in server started here (stubs/.../AccountServer). */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private Application app;
    private AccountServer server;
    private String previousServer;
    /**
     * One Caller per test instance; it is registered in setUp and removed in tearDown, so no
     * replies leak between tests.
     */
    private final Caller caller = new Caller();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // Marked mounted so DownService has a place to write update.apk under iwownDirPath, as
        // downloadedApk expects.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // start() returns the server itself, so the field holds the running instance whose
        // getBaseUrl is used next.
        server = new AccountServer(0).start();
        // The earlier value is kept so tearDown can put it back, or clear the property if there
        // was none.
        previousServer = System.getProperty(ServerUrl.PROPERTY);
        System.setProperty(ServerUrl.PROPERTY, server.getBaseUrl());
        // Must happen before any command is sent; without it the RES_* replies have no listener
        // and Caller.call times out in await.
        Facede.getInstance().registerMediator(caller);
    }

    @After
    public void tearDown() {
        // Released before the server stops, for the tests that connected a band.
        BandConnection.release();
        Facede.getInstance().removeMediator(caller);
        // Facede is a process-wide singleton, so commands registered by one test would otherwise
        // still answer in the next; these four names are all the tests here register.
        for (String name : new String[]{"CMD_REGISTER", "CMD_LOGIN", "CMD_UPDATE_PASSWORD", "CMD_UPDATE_IWOWN"}) {
            Facede.getInstance().removeNotification(name);
        }
        server.stop();
        if (previousServer == null) {
            System.clearProperty(ServerUrl.PROPERTY);
        } else {
            System.setProperty(ServerUrl.PROPERTY, previousServer);
        }
    }

    @Test
    public void aNewUserRegistersLogsInAndChangesThePassword() throws Exception {
        // Commands are registered per test rather than in setUp, so each test carries only the
        // handlers it uses.
        Facede.getInstance().registNotification("CMD_REGISTER", new RegisterCmd());
        Facede.getInstance().registNotification("CMD_LOGIN", new LoginCmd());
        Facede.getInstance().registNotification("CMD_UPDATE_PASSWORD", new UpdatePasswordCmd());

        // The reply's success flag is true only if the server accepted the new account; later
        // logins depend on this account existing.
        assertTrue(caller.call("CMD_REGISTER", AppDataUtils.request("register", "email", "mia@example.org",
                "password", "first secret", "nick_name", "Mia"), "RES_REGISTER"));
        // A wrong password must yield a reply whose flag is not TRUE, before the correct one is
        // tried.
        assertFalse(logIn("mia@example.org", "wrong secret"));
        assertTrue(logIn("mia@example.org", "first secret"));
        // A successful login leaves a Session on the application; its uid must equal the one the
        // server assigned to the account.
        Session session = ZeronerMyApplication.getInstance().getSession();
        assertEquals(server.getAccount("mia@example.org").getInt("uid"), session.getUid());
        assertEquals("Mia", session.getNick_name());

        // The update sends the current password with the new one; afterwards only the new password
        // must be accepted.
        assertTrue(caller.call("CMD_UPDATE_PASSWORD", AppDataUtils.request("update_password", "email", "mia@example.org",
                "password", "first secret", "new_password", "second secret"), "RES_UOPDATE_PASSWORD"));
        assertFalse(logIn("mia@example.org", "first secret"));
        assertTrue(logIn("mia@example.org", "second secret"));
    }

    /**
     * Sends CMD_LOGIN and waits for RES_LOGIN, returning the reply's success flag.
     */
    private boolean logIn(String email, String password) throws Exception {
        return caller.call("CMD_LOGIN", AppDataUtils.request("login", "email", email, "password", password), "RES_LOGIN");
    }

    @Test
    public void aSavedProfileReachesTheServer() throws Exception {
        // The bound session supplies the uid under which the profile is expected, "7" below.
        BandConnection.boundSession();
        Activity screen = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        ((EditText) screen.findViewById(R.id.etNickName)).setText("Mia");
        // Choosing this radio button is expected to arrive as sex "1".
        screen.findViewById(R.id.rbWoMan).performClick();
        ((EditText) screen.findViewById(R.id.etHeightName)).setText("164");
        ((EditText) screen.findViewById(R.id.etWeightName)).setText("58");
        // tvRight saves the profile; the upload runs off the test thread, hence the wait on the
        // server below.
        screen.findViewById(R.id.tvRight).performClick();

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getProfile("7") != null;
            }
        });
        JSONObject profile = server.getProfile("7");
        assertEquals("Mia", profile.getString("name"));
        assertEquals("1", profile.getString("sex"));
        // The birth value is not entered above, so it comes from what the screen already held for
        // the session.
        assertEquals("1987-08-30", profile.getString("birth"));
        assertEquals("164", profile.getString("height"));
        assertEquals("58", profile.getString("weight"));
    }

    @Test
    public void recordsSavedByASyncAreUploaded() throws Exception {
        BandConnection.boundSession();
        SimulatedBand band = BandConnection.connect();
        // Yesterday as an eight-digit yyyyMMdd string: parsed to int for the band records, kept as
        // text to match server rows.
        final String yesterday = day(-1);
        // Sport period 480 and steps 520 are asserted below; the heart-rate detail carries five
        // zones, one per element of each array.
        band.putSport(Integer.parseInt(yesterday), 480, 485, 1, 520, 380, 23, 0)
                .putSleep(Integer.parseInt(yesterday), 60, 180, 3)
                .putHeartRateDetail(Integer.parseInt(yesterday), 136, 1140, 1170, 200, new int[]{5, 10, 10, 5, 0},
                        new int[]{20, 60, 70, 50, 0}, new int[]{110, 125, 140, 155, 0});
        // These two CMD_PROJECT_PUBLIC notifications drive the sync from the band; the test
        // asserts only the uploads that follow, not what each code does.
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048577, true));
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048630, true));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five heart_rate rows means one per zone element, the trailing all-zero zone
                // included.
                return row("sport", "time", yesterday) != null && row("sleep", "time", yesterday) != null
                        && row("step", "date", yesterday) != null && server.getRecords("heart_rate").size() == 5;
            }
        });
        JSONObject sport = row("sport", "time", yesterday);
        assertEquals(BandConnection.MAC, sport.getString("device"));
        assertEquals("7", sport.getString("auth"));
        assertEquals("480", sport.getString("period"));
        assertEquals("520", sport.getString("steps"));
        JSONObject sleep = row("sleep", "time", yesterday);
        assertEquals("60", sleep.getString("period"));
        assertEquals("3", sleep.getString("sleep_type"));
        // Step rows are keyed by "date" rather than "time" and repeat the sport record's 520
        // steps.
        assertEquals("520", row("step", "date", yesterday).getString("steps"));
        // Zone r_type 3.0 takes index 2 of the arrays: 10 from the first and 140 from the third,
        // sent as decimals, hence "10.0" and "140.0".
        JSONObject zone = row("heart_rate", "r_type", "3.0");
        assertEquals("1140", zone.getString("period"));
        assertEquals("136", zone.getString("hr_type"));
        assertEquals("10.0", zone.getString("r_time"));
        assertEquals("140.0", zone.getString("r_hr"));
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndItsDownloadStarts() throws Exception {
        // The served bytes are not a real package; only the dialog and the start of the download
        // are checked here.
        server.offerVersion("9.0", served("not an Android package".getBytes("UTF-8")));
        Robolectric.buildActivity(SplshAct.class).setup();
        Dialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.update_new_version_desc),
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());

        // Confirming starts DownService, and the splash still moves on to the next screen.
        dialog.findViewById(R.id.btnConfirm).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownService.class.getName(), service.getComponent().getClassName());
        assertEquals(GuideSexSettingAct.class.getName(), awaitNextScreen().getComponent().getClassName());
    }

    @Test
    public void withNothingNewerTheSplashGoesOn() throws Exception {
        // Version 1.0 is not newer than the app, so no file is needed and no dialog may appear.
        server.offerVersion("1.0", null);
        Robolectric.buildActivity(SplshAct.class).setup();
        assertEquals(GuideSexSettingAct.class.getName(), awaitNextScreen().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        // awaitNextScreen already consumed the next screen, so any further started activity would
        // show up here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theServerIsAskedAtMostOncePerInterval() throws Exception {
        server.offerVersion("9.0", null);
        long now = System.currentTimeMillis();
        // Last check 60 seconds short of one interval ago: elapsed is checkIntervalMs minus 60000,
        // so the server is not asked and no dialog shows.
        PrefsUtil.putString(app, "LAST_UPDATE_CHECK", String.valueOf(now - SplshAct.checkIntervalMs + 60000));
        Robolectric.buildActivity(SplshAct.class).setup();
        assertEquals(GuideSexSettingAct.class.getName(), awaitNextScreen().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // Now the last check lies 1 ms beyond the interval, so the splash asks again and the
        // offered 9.0 brings up the dialog.
        PrefsUtil.putString(app, "LAST_UPDATE_CHECK", String.valueOf(now - SplshAct.checkIntervalMs - 1));
        Robolectric.buildActivity(SplshAct.class).setup();
        assertNotNull(awaitDialog());
    }

    /**
     * The platform's reading of an archive is given through ShadowPackageManager: Robolectric can't
     * verify a real APK's signature (its StrictJarFile has no native zip).
     */
    @Test
    public void onlyAnApkWithThisAppsPackageAndSignatureIsKeptAndInstalled() throws Exception {
        byte[] bytes = "the next version".getBytes("UTF-8");
        server.offerVersion("9.0", served(bytes));
        // The installed app is given this signature; the archive below reports either a different
        // one or this same one.
        Signature ours = new Signature("3082010a0282010100c1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{ours};
        // The path is computed before any download, so its existence can be checked after each
        // run.
        File apk = downloadedApk();

        // Same package name but a different signature: the downloaded file must be deleted and no
        // installer started.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(),
                archive(app.getPackageName(), new Signature("3082010a0282010100d2")));
        download(new Intent(app, DownService.class));
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a matching signature, the file is kept byte for byte, a notification is posted
        // under id 120001, and a VIEW intent with the package MIME type is started on the file.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive(app.getPackageName(), ours));
        download(new Intent(app, DownService.class));
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
        assertNotNull(notifications().getNotification(120001));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void aCommandPostsEachJsonFieldAsAFormField() throws Exception {
        Facede.getInstance().registNotification("CMD_UPDATE_IWOWN", new UpdateIwownCommand());
        // The body mixes a number, a boolean, a nested object, an array and JSON null, to check
        // how each becomes a form field.
        JSONObject body = AppDataUtils.request("update_iwown", "uid", 7, "address", BandConnection.MAC,
                "paired", true, "band", new JSONObject().put("model", "I6HR"),
                "alarms", new JSONArray().put(7).put(30), "note", JSONObject.NULL);
        assertTrue(caller.call("CMD_UPDATE_IWOWN", body, "RES_UPDATE_IWOWN"));

        // The server keeps the posted fields per band MAC; every value arrives as a string.
        JSONObject kept = server.getBand(BandConnection.MAC);
        assertEquals("7", kept.get("uid"));
        assertEquals("true", kept.get("paired"));
        // Nested objects and arrays are posted as their compact JSON text, while the JSON null
        // field is left out altogether.
        assertEquals("{\"model\":\"I6HR\"}", kept.get("band"));
        assertEquals("[7,30]", kept.get("alarms"));
        assertFalse(kept.has("note"));
    }

    /** A caller of the server commands, as a screen would be: sends a command and takes its RES_* reply. */
    private static final class Caller implements IMediator {
        /**
         * The mediator name comes from Facede and is sent as the notification's sender, so the
         * reply can find this Caller.
         */
        private final String name = Facede.createMediatorName(this);
        /**
         * Appended to by handNotification and read by await's condition, which can run on
         * different threads; a copy-on-write list lets both proceed without locking.
         */
        private final List<INotification> replies = new CopyOnWriteArrayList<INotification>();

        /** The reply's success flag ("success" or "SUCCESS"). */
        boolean call(String command, JSONObject body, final String reply) throws Exception {
            replies.clear();
            Facede.getInstance().sendNotification(new Notification(command, name, body));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !replies.isEmpty() && reply.equals(replies.get(0).getName());
                }
            });
            Map<?, ?> result = (Map<?, ?>) replies.get(0).getObj();
            return Boolean.TRUE.equals(result.containsKey("success") ? result.get("success") : result.get("SUCCESS"));
        }

        @Override
        public String getMediatorName() {
            return name;
        }

        @Override
        public String[] listNotificationInterests() {
            // Only these four reply names are delivered to handNotification.
            return new String[]{"RES_REGISTER", "RES_LOGIN", "RES_UOPDATE_PASSWORD", "RES_UPDATE_IWOWN"};
        }

        @Override
        public void handNotification(INotification notification) {
            replies.add(notification);
        }

        @Override
        public void handleException(SoftException e) {
            // Any exception reported to the mediator fails the test with its text.
            fail(String.valueOf(e));
        }
    }

    /**
     * Returns the first record of the kind whose field equals the value as text, or null if none;
     * optString yields an empty string for a missing field.
     */
    private JSONObject row(String kind, String key, String value) {
        for (JSONObject row : server.getRecords(kind)) {
            if (value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    /** Runs DownService as started and waits until it stops itself. */
    private void download(Intent intent) throws Exception {
        final DownService service = Robolectric.buildService(DownService.class, intent).create().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    /** Where DownService keeps the APK (external storage is mounted here). */
    private static File downloadedApk() {
        return new File(ZeronerMyApplication.iwownDirPath, "update.apk");
    }

    private static PackageInfo archive(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        return info;
    }

    /**
     * A temporary file the server can send as the download body; it is removed when the JVM exits.
     */
    private File served(byte[] bytes) throws Exception {
        File file = File.createTempFile("served", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The condition only peeks, so the intent is not consumed while polling; the final get
     * consumes it, which the later null checks rely on.
     */
    private Intent awaitNextScreen() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits for a dialog that is actually showing, not merely created.
     */
    private static Dialog awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** yyyyMMdd of today plus offset days. */
    private static String day(int offset) {
        // Uses the default time zone; Locale.US keeps the digits ASCII, so the result always
        // parses as an int.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /** Lets the server, the app's threads and its main looper (100 ms a round) work until done. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 rounds, each 50 ms of real sleep plus 100 ms of looper time, which is about
        // 10 s real and 20 s of main-looper time. The condition is evaluated once more for the
        // assertion, so a late success still passes.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("in time", done.call());
    }
}
