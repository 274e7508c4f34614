/*
 * Follows the app's start. SplshAct routes after a two-second delay. The guide screens store sex,
 * weight, height, birth and step target into the session. The splash also creates the database
 * tables. Screens are chained through next, which takes each started intent from the application's
 * queue, checks its target and builds that screen from the same intent. Time moves only through
 * idle, which advances the main looper's clock, so a test must call it before it expects a delayed
 * start.
 */
package com.jallatra.heart;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.NumberPicker;

import com.jallatra.heart.activity.common.GuideAct;
import com.jallatra.heart.activity.common.NewFrameAct;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.activity.setting.GuideAgeSettingAct;
import com.jallatra.heart.activity.setting.GuideDoneSettingAct;
import com.jallatra.heart.activity.setting.GuideHeightSettingAct;
import com.jallatra.heart.activity.setting.GuideSexSettingAct;
import com.jallatra.heart.activity.setting.GuideWeightSettingAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.ui.TimePickerView;
import com.jallatra.heart.ui.WheelView;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's path: the splash's routing, the first-run guide and the database check. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The test application, whose shadow holds the granted permissions and the queue of started
     * activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the splash finds the permission already there; the denial test
        // revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
    }

    private Activity next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the started intent so any extras it carries reach the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void idle(long seconds) {
        // Runs every main-looper task due within the given seconds; idle(0) runs only what is due
        // now, such as work just posted.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void splashOpensTheGuideOnFirstStartAndTheMainFrameAfterIt() {
        Activity splash = Robolectric.buildActivity(SplshAct.class).setup().get();
        // Two seconds of looper time lets the splash's delayed routing run.
        idle(2);
        next(GuideSexSettingAct.class);
        assertTrue(splash.isFinishing());

        // With the guide marked done, a second splash goes to the main frame. next already took
        // the guide intent, so the queue's next entry is this one.
        PrefsUtil.putBoolean(app, "PARAM_GUIDE_SETTING_DONE", true);
        Robolectric.buildActivity(SplshAct.class).setup();
        idle(2);
        assertEquals(NewFrameAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashMovesOnWhenTheSmsPermissionIsDenied() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        Activity splash = Robolectric.buildActivity(SplshAct.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app).clearNextStartedActivities();// the system's permission prompt
        // The denial is delivered by calling the callback with the request code and permissions
        // the splash asked for; the splash must go on without SMS access.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        BandConnection.settle();// the update check fails on its own thread
        idle(2);
        next(GuideSexSettingAct.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideStoresTheChoicesAndClosesItsScreens() throws Exception {
        List<Activity> guide = new ArrayList<>();
        Activity sex = Robolectric.buildActivity(GuideSexSettingAct.class).setup().get();
        guide.add(sex);
        // Choosing women is stored as sex "1".
        sex.findViewById(R.id.llayoutWomen).performClick();
        Activity weight = next(GuideWeightSettingAct.class);
        guide.add(weight);
        // Index 42 on the weight wheel is stored as 72, so the wheel's first index stands for 30.
        turn((WheelView) weight.findViewById(R.id.weelView), 42);
        // Lets work posted by the value-change callback run before the next button reads the
        // value.
        idle(0);
        weight.findViewById(R.id.nextButton).performClick();
        Activity height = next(GuideHeightSettingAct.class);
        guide.add(height);
        // The height wheel starts at 130, so index 28 is stored as 158.
        turn((WheelView) height.findViewById(R.id.weelView), 158 - 130);
        idle(0);
        height.findViewById(R.id.nextButton).performClick();
        Activity age = next(GuideAgeSettingAct.class);
        guide.add(age);
        ((TimePickerView) age.findViewById(R.id.timePickerView)).updateDate(1990, 4, 17);
        // The month passed to updateDate is zero-based: 4 is stored as 05 in the birth string.
        age.findViewById(R.id.nextButton).performClick();
        Activity done = next(GuideDoneSettingAct.class);
        // Opens a target picker for result; the test answers it with 12000 under "key".
        done.findViewById(R.id.tv_target).performClick();
        Intent picked = new Intent().putExtra("key", 12000);
        shadowOf(done).receiveResult(shadowOf(done).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Finishing the guide should set the done flag, open the main frame and close the four
        // earlier guide screens.
        done.findViewById(R.id.btnNext).performClick();
        idle(0);

        Session session = ZeronerMyApplication.getInstance().getSession();
        assertEquals("1", session.getSex());
        assertEquals("72", session.getWeight());
        assertEquals("158", session.getHeight());
        assertEquals("1990-05-17", session.getBirth());
        assertEquals(12000, session.getTargetSteps());
        assertTrue(PrefsUtil.getBoolean(app, "PARAM_GUIDE_SETTING_DONE", false));
        assertEquals(NewFrameAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        for (Activity screen : guide) {
            // The class name is the failure message, so a screen left open is named.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void introPagerShowsThreePagesAndHidesTheDotsOnTheLast() {
        Activity intro = Robolectric.buildActivity(GuideAct.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the third and last page.
        pager.setCurrentItem(2);
        // One second of looper time lets the page change settle before the dot's visibility is
        // read.
        idle(1);
        assertEquals(View.GONE, intro.findViewById(R.id.v_dot0).getVisibility());
    }

    /** Turns the wheel as a finger does: the picker's own value-change callback with the new index. */
    private static void turn(WheelView wheel, int index) throws Exception {
        // NumberPicker.setValue does not call the value-change listener, so the private listener
        // field is read by reflection and called by hand.
        Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        listener.setAccessible(true);
        // Taken before setValue so the callback gets the real old and new indexes.
        int old = wheel.getValue();
        wheel.setValue(index);
        ((NumberPicker.OnValueChangeListener) listener.get(wheel)).onValueChange(wheel, old, index);
    }

    @Test
    public void splashCreatesTheTablesOfTheDatabase() throws Exception {
        Robolectric.buildActivity(SplshAct.class).setup();
        String[] tables = {"tb_v3_bracelet_device", "tb_v3_heart_rate_data", "tb_v3_sleep_date", "tb_v3_sport_total_data",
                "tb_v3_sport_data", "tb_v3_sport_group", "tb_v3_drink", "tb_v3_heart_rate_hour_data"};
        // Polls up to 100 times with 50 ms of real sleep, about five seconds, and runs due
        // main-looper work each round while the tables are created.
        for (int i = 0; i < 100 && count(tables) < tables.length; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(tables.length, count(tables));
    }

    private int count(String[] tables) {
        // openDatabase with flags 0 opens read-write without creating the file, so an absent
        // database counts as no tables instead of throwing.
        if (!app.getDatabasePath("Sport.db").exists()) {
            return 0;
        }
        int n = 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Sport.db").getPath(), null, 0);
        for (String table : tables) {
            // Each name is looked up in sqlite_master; one row found adds one, and
            // try-with-resources closes every cursor.
            try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
                n += c.moveToFirst() ? 1 : 0;
            }
        }
        db.close();
        return n;
    }
}
