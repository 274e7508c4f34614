package com.jallatra.heart;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.CameraAct;
import com.jallatra.heart.service.MyNotificationListenerService;
import com.jallatra.heart.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone to band (issue 4): calls, SMS and app notifications reach the simulated band, the band's
 * keys hang up and work the camera screen's shutter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushToBandTest.RecordingTelecom.class, PushToBandTest.SavingGPUImage.class})
public class PushToBandTest {
    // Per-band switches in PreferenceUtil are keyed by this address, so the tests turn pushes off
    // for the same band they connect.
    private static final String MAC = BandConnection.MAC;
    // The only number the fake contacts resolve to a name; any other number finds no row and is
    // pushed as the bare number.
    private static final String ANNA = "+4917012345";

    private Application app;

    /** The phone's contacts: Anna's number only (phone lookup and the phone-number table). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone lookup and the phone-number table are both answered with these columns, and
            // data1 holds the number.
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1", "type", "label"});
            // A phone_lookup URI carries the number as its last path segment, while the
            // phone-number table passes it as the first selection argument.
            String number = uri.getPath().contains("phone_lookup") ? uri.getLastPathSegment() : args[0];
            if (ANNA.equals(number)) {
                cursor.addRow(new Object[]{"Anna", ANNA, 2, null});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the insert, update, delete and getType
            // methods below are no-ops because the app only reads contacts.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's SMS inbox, newest first. */
    public static class Sms extends Contacts {
        /**
         * Static, so it outlives each provider instance; setUp clears it. Tests add a newer
         * message at index 0 to keep newest first.
         */
        static final List<Object[]> INBOX = new ArrayList<Object[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the URI and selection and returns every inbox row in list order, so the app
            // sees the whole inbox on each query.
            MatrixCursor cursor = new MatrixCursor(new String[]{"address", "body", "read", "date"});
            for (Object[] row : INBOX) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** The telephony service's hang-up, counted (the framework's shadow only answers false). */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Counts hang-ups so the test can wait until the band's key has reached
            // TelecomManager.endCall().
            ended++;
            return true;
        }
    }

    /**
     * GPUImage renders the filtered photo with OpenGL, which can't run here; this writes the photo
     * as the library does (Pictures/folder/file) and calls the listener back.
     */
    @Implements(GPUImage.class)
    public static class SavingGPUImage {
        static int saved;

        @Implementation
        public void saveToPictures(Bitmap bitmap, String folderName, String fileName,
                                   GPUImage.OnPictureSavedListener listener) throws Exception {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    folderName + "/" + fileName);
            // If the parent can't be made, for example under the dead link in the failed-save
            // test, the FileOutputStream below throws. Then neither the counter nor the listener
            // is reached, which that test relies on.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            out.close();
            // The counter only grows after a file really exists, so tests poll it to know a photo
            // went through.
            saved++;
            listener.onPictureSaved(Uri.parse("content://media/external/images/media/1"));
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BandConnection.boundSession();
        // Registers both fakes under the contacts and SMS authorities the app queries; a test can
        // register another provider over "sms" afterwards.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Robolectric.setupContentProvider(Sms.class, "sms");
        // The statics below persist across tests in one JVM, so they are reset here to keep counts
        // per test.
        Sms.INBOX.clear();
        RecordingTelecom.ended = 0;
        SavingGPUImage.saved = 0;
    }

    /** Lets the band's command queue run until the band holds value under key (or 5 s pass). */
    private static void awaitSetting(SimulatedBand band, String key, String value) throws InterruptedException {
        // Returns quietly after the last round; the caller's own assertion then reports the band's
        // actual setting.
        for (int i = 0; i < 50 && !value.equals(band.setting(key)); i++) {
            BandConnection.settle();
        }
    }

    /** Lets the band's command queue run until it got count pushes (or 3 s pass). */
    private static List<String> pushes(SimulatedBand band, int count) throws InterruptedException {
        // Returns what arrived even if fewer than count. A test expecting nothing therefore waits
        // all rounds, so a late push still shows up.
        for (int i = 0; i < 30 && pushes(band).size() < count; i++) {
            BandConnection.settle();
        }
        return pushes(band);
    }

    private SimulatedBand connect() throws InterruptedException {
        SimulatedBand band = BandConnection.connect();
        Thread.sleep(600); // the band service starts watching content://sms after half a second
        BandConnection.settle();
        return band;
    }

    @After
    public void tearDown() {
        BandConnection.release();
    }

    private static List<String> pushes(SimulatedBand band) {
        List<String> pushes = new ArrayList<String>();
        // Keeps only notification pushes and drops the six-character "push: " prefix, so "push:
        // key=2 X" is compared as "key=2 X".
        for (String write : band.writes()) {
            if (write.startsWith("push: ")) {
                pushes.add(write.substring(6));
            }
        }
        return pushes;
    }

    private void ring(String number) throws InterruptedException {
        // The receiver reads the incoming number only with this permission, and the shadow's call
        // state must agree with the broadcast.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        BandConnection.settle();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the receiver's one-second guard
    }

    // ---------------------------------------------------------------- J28 calls

    @Test
    public void ringingCallReachesTheBandAsNameOrNumberAndTheBandHangsUp() throws Exception {
        SimulatedBand band = connect();
        ring(ANNA);
        ring("+4930999");
        // The known number is pushed as its contact name and the unknown one as the number itself,
        // both with key=1, the call kind.
        assertEquals("[key=1 call|Anna, key=1 call|+4930999]", pushes(band, 2).toString());

        // Granted before the key press because ending a call through TelecomManager requires this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        // pressKey returns whether the band accepted the press; the hang-up then travels band
        // service to telecom, so it is polled below.
        assertTrue(band.pressKey(9));
        for (int i = 0; i < 20 && RecordingTelecom.ended == 0; i++) {
            BandConnection.settle();
        }
        assertEquals("the hang-up key ends the call", 1, RecordingTelecom.ended);
    }

    @Test
    public void callSwitchOffOrAllOffSendsNothing() throws Exception {
        SimulatedBand band = connect();
        // First the call switch alone is off, then it is on but the switch for all notifications
        // is set; neither case may push.
        PreferenceUtil.putBoolean(app, MAC, "PHONE_CALL", false);
        ring(ANNA);
        PreferenceUtil.putBoolean(app, MAC, "PHONE_CALL", true);
        PreferenceUtil.putBoolean(app, MAC, "CLOSE_ALL", true);
        ring(ANNA);
        assertTrue(pushes(band, 1).isEmpty());
    }

    // ---------------------------------------------------------------- J29 SMS

    @Test
    public void newSmsReachesTheBandOnceWithSenderAndText() throws Exception {
        SimulatedBand band = connect();
        // An unread row (read 0) from the known sender; the change notice makes the app query the
        // inbox.
        Sms.INBOX.add(new Object[]{ANNA, "See you at 8", 0, System.currentTimeMillis()});
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/1"), null);
        BandConnection.settle();
        // A second notice for the same message must not push it again, which pushes(band, 2) shows
        // by waiting all rounds and still finding one.
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/1"), null);
        BandConnection.settle();
        assertEquals("[key=2 SMS:Anna:See you at 8]", pushes(band, 2).toString());

        PreferenceUtil.putBoolean(app, MAC, "MESSAGE", false);
        // A newer message placed first while the message switch is off, so the push count must
        // stay at one.
        Sms.INBOX.add(0, new Object[]{"+4930999", "Your code is 1234", 0, System.currentTimeMillis()});
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/2"), null);
        BandConnection.settle();
        assertEquals("the message switch off sends nothing", 1, pushes(band, 2).size());
    }

    // ---------------------------------------------------------------- J30 app notifications

    private static StatusBarNotification posted(String pkg, String title, String text) {
        // Builds a posted notification for the given package with the title and text the listener
        // reads, timestamped now.
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Test
    public void whatsAppNotificationReachesTheBandOnce() throws Exception {
        SimulatedBand band = connect();
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        listener.onNotificationPosted(posted("com.whatsapp", "Anna", "Dinner?"));
        // An identical second post right away must be dropped, leaving one push.
        listener.onNotificationPosted(posted("com.whatsapp", "Anna", "Dinner?"));
        BandConnection.settle();
        assertEquals("[key=2 WhatsApp|Anna:Dinner?]", pushes(band, 2).toString());

        PreferenceUtil.putBoolean(app, MAC, "WHATAPP", false);
        listener.onNotificationPosted(posted("com.whatsapp", "Anna", "Still there?"));
        BandConnection.settle();
        assertEquals("the WhatsApp switch off sends nothing", 1, pushes(band, 2).size());
    }

    @Test
    public void onlyWatchedAppsArePushedAndRepeatsOnlyAfterASecond() throws Exception {
        SimulatedBand band = connect();
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        // The first package is not watched and must send nothing; the other two are mapped to
        // labels on the band.
        listener.onNotificationPosted(posted("com.example.chat", "Bob", "Hi"));
        listener.onNotificationPosted(posted("com.google.android.gm", "Bob", "Invoice"));
        listener.onNotificationPosted(posted("com.twitter.android", "Bob", "Invoice"));
        // Waiting past one second lets the same alert count as new, so a third push is expected.
        Thread.sleep(1100);
        listener.onNotificationPosted(posted("com.twitter.android", "Bob", "Invoice"));
        BandConnection.settle();
        assertEquals("[key=2 G-mail|Bob:Invoice, key=2 Twitter|Bob:Invoice, key=2 Twitter|Bob:Invoice]",
                pushes(band, 3).toString());
    }

    @Test
    public void aLongChineseNotificationReachesTheBandCutTo140Bytes() throws Exception {
        SimulatedBand band = connect();
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        // Fifty three-byte characters make 150 bytes, over the band's limit of 140.
        String text = new String(new char[50]).replace("\0", "好");// 150 bytes in UTF-8
        listener.onNotificationPosted(posted("com.tencent.mm", "Anna", text));
        BandConnection.settle();
        // "WeChat|Anna:" is 12 bytes, and 42 characters of 3 bytes make 138
        assertEquals("[key=2 WeChat|Anna:" + text.substring(0, 42) + "]", pushes(band, 1).toString());
    }

    @Test
    public void aDestroyedListenerStopsItsRebindThread() throws Exception {
        // Threads already running are excluded, so only a thread started by this service instance
        // can fail the check.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(MyNotificationListenerService.class).create().destroy();
        Thread.sleep(200);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(thread.getValue());
            // Fails when a thread new since the snapshot still runs code of the destroyed service
            // 200 ms later; the message shows its stack.
            assertFalse(stack, !before.contains(thread.getKey()) && stack.contains(MyNotificationListenerService.class.getName()));
        }
    }

    /** The SMS inbox, keeping the last cursor it handed out. */
    public static class WatchedSms extends Sms {
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Keeps the cursor it returns so the test can check whether the app closed it.
            return last = super.query(uri, projection, selection, args, sort);
        }
    }

    @Test
    public void anSmsChangeThatSendsNothingClosesTheInboxCursor() throws Exception {
        // Replaces the inbox from setUp while sharing its static rows through Sms.
        Robolectric.setupContentProvider(WatchedSms.class, "sms");
        SimulatedBand band = connect();
        // Already read (read 1), so the app must send nothing for it yet still close the cursor it
        // queried.
        Sms.INBOX.add(new Object[]{ANNA, "Seen already", 1, System.currentTimeMillis()});
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/1"), null);
        BandConnection.settle();
        assertTrue(pushes(band).isEmpty());
        assertTrue("the inbox cursor is closed", WatchedSms.last.isClosed());
    }

    // ---------------------------------------------------------------- J26 camera shutter

    @Test
    public void cameraScreenPutsTheBandInCameraModeAndItsKeyTakesAPhotoToShare() throws Exception {
        SimulatedBand band = connect();
        ActivityController<CameraAct> controller = openCameraScreen(false);
        // Opening the camera screen must switch the band into camera mode; the command is queued,
        // so it is awaited.
        awaitSetting(band, "camera", "on");
        assertEquals("on", band.setting("camera"));

        // Key 1 acts as the shutter here; the photo is saved only after several queue rounds,
        // hence the polling loop.
        assertTrue(band.pressKey(1));
        for (int i = 0; i < 30 && SavingGPUImage.saved == 0; i++) {
            BandConnection.settle(); // key → band service → the screen → camera → saved photo
        }
        controller.get().findViewById(R.id.btn_share).performClick();
        // Share starts a chooser that wraps the real ACTION_SEND intent under EXTRA_INTENT.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File photo = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(photo.exists());
        // The photo must be a real file inside a folder named after the app.
        assertEquals(app.getString(R.string.app_name), photo.getParentFile().getName());

        controller.pause().stop().destroy();
        awaitSetting(band, "camera", "off");
        assertEquals("leaving the camera screen takes the band out of camera mode", "off", band.setting("camera"));
    }

    // ---------------------------------------------------------------- J26 camera screen: a held camera, a failed save

    /** The phone's camera service: a camera held by one client can't be opened again until released. */
    @Implements(Camera.class)
    public static class OneClientCamera extends ShadowCamera {
        /**
         * Ids of cameras currently open, shared by every shadow instance; each test that uses this
         * shadow clears it first.
         */
        static final Set<Integer> HELD = new HashSet<Integer>();
        private int cameraId;

        @Implementation
        protected static Camera open(int cameraId) {
            // A second open of an id already held fails the way the camera service does.
            if (!HELD.add(cameraId)) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            Camera camera = ShadowCamera.open(cameraId);
            ((OneClientCamera) Shadow.extract(camera)).cameraId = cameraId;
            return camera;
        }

        @Implementation
        @Override
        protected void release() {
            HELD.remove(cameraId);
            super.release();
        }
    }

    /** The camera screen on a phone with a back camera and, if asked, a front one. */
    private ActivityController<CameraAct> openCameraScreen(boolean front) {
        ConfigurationInfo gl = new ConfigurationInfo();
        // Reports a GL ES requirement for the device so the screen's filtered preview can start.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // The back camera is always id 0; the optional front one is id 1.
        ShadowCamera.addCameraInfo(0, info);
        if (front) {
            info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(1, info);
        }
        return Robolectric.buildActivity(CameraAct.class).setup();
    }

    @Test
    @Config(shadows = OneClientCamera.class)
    public void cameraScreenKeepsItsCameraOverAPauseAndShootsAgainAfterAPhotoCouldNotBeSaved() throws Exception {
        OneClientCamera.HELD.clear();
        ActivityController<CameraAct> controller = openCameraScreen(false);
        // Pausing and resuming without a stop must keep the camera. Under the one-client shadow,
        // reopening without a release would throw.
        controller.pause().resume();// e.g. a dialog over the screen: paused, not stopped

        // the photo's folder can't be made: a dead link lies in its place
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        File blocker = new File(app.getCacheDir(), "blocker");
        assertTrue(blocker.createNewFile());
        // A regular file stands where a directory is needed, so the link points into a path that
        // can't be created and the save fails.
        Files.createSymbolicLink(folder.toPath(), new File(blocker, "folder").toPath());
        View shutter = controller.get().findViewById(R.id.button_capture);
        shutter.performClick();
        // The failed save must not leave the shutter stuck; after the link is removed, the same
        // button must save one photo.
        assertEquals(0, SavingGPUImage.saved);

        Files.delete(folder.toPath());
        shutter.performClick();
        assertEquals(1, SavingGPUImage.saved);
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = OneClientCamera.class)
    public void switchingCamerasAfterTheCameraFailedToOpenOpensTheOther() throws Exception {
        OneClientCamera.HELD.clear();
        // Holding id 0 here makes the screen's first open fail, so only switching to the front
        // camera, id 1, can give a photo.
        Camera other = Camera.open(0);// another app holds the back camera
        ActivityController<CameraAct> controller = openCameraScreen(true);
        controller.get().findViewById(R.id.img_switch_camera).performClick();
        controller.get().findViewById(R.id.button_capture).performClick();
        assertEquals(1, SavingGPUImage.saved);
        controller.pause().stop().destroy();
        // Frees the back camera held on behalf of the other app.
        other.release();
    }
}
