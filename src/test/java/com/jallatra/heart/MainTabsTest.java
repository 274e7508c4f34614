/*
 * Checks what the main screen's tabs show for rows saved straight into the sport database. setUp
 * installs a session for user 7 with an 8000-step target, empties six tables and saves a daily
 * walking goal, so each test sees only the rows it adds. dayTotal, session and sleep fill the
 * year, month, day and week fields the way the band service does. openMain builds NewFrameAct; tab
 * and child find fragments by tag, and text, chart and series read their views and the data handed
 * to BraceletWebView charts. Loads run off the main thread, so every assertion on screen content
 * must come after a settle.
 */
package com.jallatra.heart;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallatra.heart.activity.common.NewFrameAct;
import com.jallatra.heart.adapter.BadgeAdapter;
import com.jallatra.heart.adapter.SportRecordAdapter;
import com.jallatra.heart.data.HeartRateDao;
import com.jallatra.heart.data.HeartRateRecordDao;
import com.jallatra.heart.data.SleepDao;
import com.jallatra.heart.data.SportDataManager;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.data.SportTotalDao;
import com.jallatra.heart.fragment.main.ActivityFragment;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.SportTypeStateModel;
import com.jallatra.heart.model.TbV3HeartRateHourModel;
import com.jallatra.heart.model.TbV3HeartRateModel;
import com.jallatra.heart.model.TbV3SleepModel;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.ui.BraceletWebView;
import com.jallatra.heart.ui.CustomProgressBar;
import com.jallatra.heart.ui.NoScrollGridView;
import com.jallatra.heart.ui.RoundProgressBar;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartType;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.SportNewType;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.view.widget.PullToRefresh.PullToRefreshListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's Home, Activity and Me tabs over a database holding a few days of sport, sleep
 * and heart rows (jobs J4, J5, J6, J21, J22), and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The one device id shared by the session, the goal and every saved row, so queries filtered
     * by device find them all.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private Application app;
    private Calendar now;
    /**
     * Dates are held as yyyyMMdd strings; rows store them parsed as long numbers.
     */
    private String today;
    private String yesterday;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Uid 7 matches the "7" written to every row and goal below.
        Session session = new Session(false, 7, "Ann", "1", "1987-08-30", "165", "55");
        session.setBluetoothDeviceId(MAC);
        session.setTargetSteps(8000);
        ZeronerMyApplication.getInstance().setSession(session);
        PreferenceUtil.putBoolean(app, MAC, "target_hour", true);
        for (Class<?> table : new Class<?>[]{TbV3SportTotalModel.class, TbV3SportModel.class, TbV3SleepModel.class,
                TbV3HeartRateHourModel.class, TbV3HeartRateModel.class, TbV3SportGroupModel.class}) {
            // A null where clause deletes every row, so rows saved by an earlier test cannot leak
            // into this one.
            ZeronerMyApplication.getInstance().getSportDb().deleteByWhere(table, null);
        }
        now = Calendar.getInstance();
        today = DateUtil.format(now.getTimeInMillis(), "yyyyMMdd");
        // toDateString gives the day before a yyyyMMdd date; meTabShowsTotals applies it twice to
        // reach two days back.
        yesterday = DateUtil.toDateString(today);
        // the day's goal: walking 8000 steps, 1400 kcal a week
        TbV3SportGroupModel walking = new TbV3SportGroupModel();
        walking.setUid("7");
        walking.setBluetoothDeviceId(MAC);
        walking.setSportType(SportNewType.SPORT_TYPE_WALKING.getSportValue());
        walking.setSportSteps(8000);
        walking.setWeekRepeat(127);
        walking.setGoalCalorie(1400);
        SportGroupDao.getInstance().save(walking);
    }

    // ---- rows, as the band service stores them ----

    private static int field(String yyyyMMdd, int calendarField) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateUtil.parseDate(yyyyMMdd, "yyyyMMdd"));
        // Calendar.MONTH counts from 0, so it is moved to 1–12 to match the stored month; a date
        // in August gives 7 and is stored as 8.
        return calendarField == Calendar.MONTH ? c.get(Calendar.MONTH) + 1 : c.get(calendarField);
    }

    private static void dayTotal(String date, int steps, int meters, int kcal, int sleepMinutes) {
        TbV3SportTotalModel total = new TbV3SportTotalModel();
        total.setUid("7");
        total.setBluetoothDeviceId(MAC);
        // The whole yyyyMMdd string is stored as a number, and field reparses it for the separate
        // year, month and day.
        total.setDate(Long.parseLong(date));
        total.setYear(field(date, Calendar.YEAR));
        total.setMonth(field(date, Calendar.MONTH));
        total.setDay(field(date, Calendar.DAY_OF_MONTH));
        total.setWeek(DateUtil.getCurrentWeek());// all rows count to this week, whatever day today is
        total.setSportType(1);
        total.setSportSteps(steps);
        total.setSportDistances(meters);
        total.setSportCalories(kcal);
        total.setSleepTime(sleepMinutes);
        SportTotalDao.getInstance().save(total);
    }

    private static void session(String date, int start, int end, double kcal, int steps) {
        // Start and end are minutes of the day. The detail JSON holds the active minutes, end -
        // start, and a distance of three quarters of the steps in integer math; 5000 steps give
        // 3750.
        String detail = "{\"activity\":" + (end - start) + ",\"count\":0,\"step\":" + steps + ",\"distance\":" + steps * 3 / 4 + "}";
        SportDataManager.getInstance().saveSport(new TbV3SportModel("7", SportNewType.SPORT_TYPE_WALKING.getSportValue(), MAC,
                0, kcal, 0, field(date, Calendar.YEAR), field(date, Calendar.MONTH), field(date, Calendar.DAY_OF_MONTH),
                DateUtil.getCurrentWeek(), start, end, detail, "0", "", Long.parseLong(date)));
    }

    /**
     * Each sleep row takes a type code and a span in minutes of its own day, so a night across
     * midnight is split into rows dated on each side.
     */
    private static void sleep(String date, int type, int start, int end, int activity) {
        SleepDao.getInstance().saveSleep(new TbV3SleepModel("7", type, MAC, activity, 0, field(date, Calendar.YEAR),
                field(date, Calendar.MONTH), field(date, Calendar.DAY_OF_MONTH), DateUtil.getCurrentWeek(), start, end,
                "0", "", Long.parseLong(date)));
    }

    // ---- the screen ----

    private static void settle() throws InterruptedException {
        // Eight rounds of 60 ms real sleep and 100 ms of looper time, about half a second of wall
        // time, let background loads finish and post their results.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static NewFrameAct openMain() throws InterruptedException {
        NewFrameAct main = Robolectric.buildActivity(NewFrameAct.class).setup().get();
        // Settled once so the first tab's data has loaded before any assertion runs.
        settle();
        return main;
    }

    private static Fragment tab(NewFrameAct main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag doubles as the failure message, naming a fragment that was not added.
        assertNotNull(tag, f);
        return f;
    }

    private static Fragment child(Fragment parent, String tag) {
        Fragment f = parent.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static BraceletWebView chart(Fragment f) {
        return (BraceletWebView) f.getView().findViewById(R.id.webView);
    }

    private static String[] series(String jsArray) {
        // Every bracket is removed before splitting, so a nested array reads as one flat list:
        // "[[1,2],[3]]" gives 1, 2 and 3.
        return jsArray.replace("[", "").replace("]", "").split(",");
    }

    @Test
    public void homeSportTabShowsTodayAgainstGoalsAndSwitchesPeriods() throws Exception {
        dayTotal(today, 6000, 4500, 250, 0);
        dayTotal(yesterday, 3000, 2000, 100, 0);
        session(today, 540, 600, 120, 5000);
        session(today, 1080, 1110, 130, 1000);
        NewFrameAct main = openMain();
        Fragment home = tab(main, "home");
        Fragment sport = child(home, "TAG_BOTTOM_SPORT");

        // Expected texts are formatted from the same string resources, so the checks do not depend
        // on the device language.
        assertEquals(app.getString(R.string.steps, 6000), text(sport, R.id.tvBottomTextStep));
        // 4500 meters are shown as 4.5 km.
        assertEquals(app.getString(R.string.distance, "4.5"), text(sport, R.id.tvBottomTextDistance));
        assertEquals(app.getString(R.string.calerie, 250), text(sport, R.id.tvBottomTextCal));
        assertEquals(app.getString(R.string.hour_value, 1.5), text(sport, R.id.tvBottomTextTime));// 60 + 30 active minutes
        CustomProgressBar steps = (CustomProgressBar) sport.getView().findViewById(R.id.progressBarStep);
        // The step bar runs to the session's 8000-step target.
        assertEquals(8000, steps.getMax());
        assertEquals(6000, steps.getProgress());
        // The calorie bar's maximum is the walking goal's weekly 1400 kcal spread over seven days:
        // 1400 / 7 = 200.
        assertEquals(200, ((CustomProgressBar) sport.getView().findViewById(R.id.progressBarCal)).getMax());
        // The time bar runs to 16 hours, counted in minutes: 960.
        assertEquals(16 * 60, ((CustomProgressBar) sport.getView().findViewById(R.id.progressBarTime)).getMax());

        // the top chart is handed the day's calories hour by hour
        BraceletWebView top = chart(child(home, "TAG_TOP_SPORT"));
        assertEquals(BraceletWebView.WebViewDataType.WEBVIEW_SPORT, top.getDataType());
        String[] kcal = series(top.getYPoints()[0]);
        assertEquals(24, kcal.length);
        // Each session's calories land in the hour that holds its start minute: 540 / 60 = 9 and
        // 1080 / 60 = 18. Hours without a session hold 0.
        assertEquals("120", kcal[9]);
        assertEquals("130", kcal[18]);
        assertEquals("0", kcal[12]);

        // the chart's week button: the week's sums against seven days of goals
        top.selectPeriod("TAG_DATE_WEEK");
        settle();
        assertEquals(app.getString(R.string.week_name, String.valueOf(DateUtil.getCurrentWeek())),
                ((TextView) home.getView().findViewById(R.id.title)).getText().toString());
        // Both days count to this week because dayTotal stamps every row with it: 6000 + 3000
        // steps and 250 + 100 kcal.
        assertEquals(app.getString(R.string.steps, 9000), text(sport, R.id.tvBottomTextStep));
        assertEquals(app.getString(R.string.calerie, 350), text(sport, R.id.tvBottomTextCal));
        // For the week, the step bar's maximum becomes the daily 8000 target times seven.
        assertEquals(8000 * 7, steps.getMax());
        assertEquals(7, series(top.getYPoints()[0]).length);

        // back to days, then the previous arrow shows yesterday
        top.selectPeriod("TAG_DATE_DAY");
        settle();
        home.getView().findViewById(R.id.preButton).performClick();
        settle();
        assertEquals(app.getString(R.string.steps, 3000), text(sport, R.id.tvBottomTextStep));
        // After stepping back from today, the next button is shown so the user can come back.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.nextButton).getVisibility());
    }

    @Test
    public void homeSleepTabShowsLastNightAcrossMidnight() throws Exception {
        // yesterday 23:00 to today 06:40: 180 min deep, 40 + 210 min light
        sleep(yesterday, 1, 1380, 1390, 10);
        // The minutes read as 23:00–23:10 and 23:10–23:50 on the evening before, then 00:10–03:10,
        // 03:10–06:40 and 06:40–06:50 after midnight.
        sleep(yesterday, 4, 1390, 1430, 40);
        sleep(today, 3, 10, 190, 180);
        sleep(today, 4, 190, 400, 210);
        sleep(today, 2, 400, 410, 0);
        NewFrameAct main = openMain();
        Fragment home = tab(main, "home");
        home.getView().findViewById(R.id.rbSleepRadioButton).performClick();
        settle();
        Fragment sleep = child(home, "TAG_BOTTOM_SLEEP");

        // The total of 7:40 runs from 23:00 to 06:40, which is 60 + 400 minutes. Deep sleep is the
        // type 3 row's 180 minutes, and light sleep is the two type 4 rows, 40 + 210 = 250.
        assertEquals(app.getString(R.string.sleep_hour_1, "7", "40"), text(sleep, R.id.tvAvgSleepTime));
        assertEquals(app.getString(R.string.sleep_hour_1, "3", "0"), text(sleep, R.id.tvAvgDeepTime));
        assertEquals(app.getString(R.string.sleep_hour_1, "4", "10"), text(sleep, R.id.tvAvgLightTime));
        assertEquals(app.getString(R.string.sleep_hour_2, "23", "00"), text(sleep, R.id.tvAvgGoingOnSleepTime));
        assertEquals(app.getString(R.string.sleep_hour_2, "06", "40"), text(sleep, R.id.tvAvgGoingUpSleepTime));
        // These 30 minutes are what the 460-minute total leaves after deep and light sleep: 460 -
        // 180 - 250.
        assertEquals(app.getString(R.string.sleep_hour_1, "0", "30"), text(sleep, R.id.tvAvgQingXinTime));

        // the top chart is handed deep and light sleep by the hour, 19:00 to 11:00, in hours
        BraceletWebView top = chart(child(home, "TAG_TOP_SLEEP"));
        assertEquals(BraceletWebView.WebViewDataType.WEBVIEW_SLEEP_DAY, top.getDataType());
        String y = top.getYPoints()[0];
        // The first series is deep sleep per hour from 19:00. Slot 5 is midnight and holds 50 of
        // the row's minutes, 0.8 after rounding. Slots 6 and 7 are full hours, and slot 8 holds
        // the last 10 minutes, 0.2.
        assertTrue(y, y.startsWith("[[0,0,0,0,0,0.8,1,1,0.2,0,0,0,0,0,0,0,0],["));

        // the week's mean wake-up leaves out yesterday, whose evening records close no night of its own
        top.selectPeriod("TAG_DATE_WEEK");
        settle();
        assertEquals(app.getString(R.string.sleep_hour_2, "06", "40"), text(sleep, R.id.tvAvgGoingUpSleepTime));
    }

    @Test
    public void emptyDayShowsZeros() throws Exception {
        NewFrameAct main = openMain();
        Fragment home = tab(main, "home");
        assertEquals(app.getString(R.string.steps, 0), text(child(home, "TAG_BOTTOM_SPORT"), R.id.tvBottomTextStep));
        home.getView().findViewById(R.id.rbSleepRadioButton).performClick();
        settle();
        assertEquals(app.getString(R.string.sleep_hour_1, "0", "0"), text(child(home, "TAG_BOTTOM_SLEEP"), R.id.tvAvgSleepTime));
    }

    @Test
    public void homeHeartTabShowsTheZonesAndTheDaysHeartRate() throws Exception {
        TbV3HeartRateHourModel hour = new TbV3HeartRateHourModel();
        hour.setUid("7");
        hour.setBluetoothDeviceId(MAC);
        hour.setYear(now.get(Calendar.YEAR));
        hour.setMonth(now.get(Calendar.MONTH) + 1);
        hour.setDay(now.get(Calendar.DAY_OF_MONTH));
        hour.setWeek(DateUtil.getCurrentWeek());
        hour.setHour(8);
        hour.setAvgHr(87);
        // Non-zero values sit at indexes 0, 6 and 12, which the chart labels 8:00, 8:06 and 8:12:
        // one minute per index from the row's hour, with zeros left out.
        hour.setHeartRateArray("[70,0,0,0,0,0,90,0,0,0,0,0,100]");
        HeartRateDao.getInstance().saveHeartRate(hour);
        // a session with 10, 20 and 30 minutes in the first three zones
        HeartRateRecordDao.getInstance().saveRecord(new TbV3HeartRateModel(1, MAC, "7", 540, 600, 300,
                10, 20, 30, 0, 0, 10, 20, 30, 0, 0, 90, 110, 130, 0, 0, DateUtil.getCurrentWeek(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Long.parseLong(today)));
        NewFrameAct main = openMain();
        Fragment home = tab(main, "home");
        // the heart tab's button is hidden (O2): clicked from code
        home.getView().findViewById(R.id.rbHeartRadioButton).performClick();
        settle();

        Fragment zones = child(home, "TAG_TOP_HEART");
        assertEquals("10", text(zones, R.id.tvHeartNum));// aerobic zone, 10 of 60 minutes
        // The ring shows the aerobic zone's share of the 60 zone minutes: 100 * 10 / 60 = 16 in
        // integer math.
        assertEquals(100 * 10 / 60, ((RoundProgressBar) zones.getView().findViewById(R.id.sleepView)).getProgress());
        assertEquals(app.getString(R.string.you_yang_sport), text(zones, R.id.tvHeartTip));

        BraceletWebView chart = chart(child(home, "TAG_BOTTOM_HEART"));
        assertEquals(BraceletWebView.WebViewDataType.WEBVIEW_HEART, chart.getDataType());
        assertEquals("[\"8:00\",\"8:06\",\"8:12\"]", chart.getXPoints());
        assertEquals("[70,90,100]", chart.getYPoints()[0]);

        // the week: each day's mean heart rate, drawn as the aerobic type's series
        chart.selectPeriod("TAG_DATE_WEEK");
        settle();
        // The week series is indexed by weekday from Sunday, whose DAY_OF_WEEK is 1, so today's
        // slot holds the hour row's mean of 87.
        assertEquals("87", series(chart.getYPoints()[0])[now.get(Calendar.DAY_OF_WEEK) - 1]);
        assertTrue(chart.getChartScript(), chart.getChartScript().endsWith(",'" + HeartType.HEART_HAVE_OXYGEN.ordinal() + "','BPM','')"));
    }

    @Test
    public void activityTabPagesRecordsShowsBadgesAndRefreshesOnNewRecords() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty 20-minute walking sessions, 30 minutes apart; the first ten are dated today
            // and the rest yesterday.
            session(i < 10 ? today : yesterday, 400 + i * 30, 420 + i * 30, 10, 100);
        }
        NewFrameAct main = openMain();
        ((RadioGroup) main.findViewById(R.id.rgTabs)).check(R.id.rbActivity);
        settle();
        ActivityFragment activity = (ActivityFragment) tab(main, "activity");
        // The first page holds 15 of the 20 records; pulling up loads the other 5.
        assertEquals(15, records(activity));
        NoScrollGridView badges = (NoScrollGridView) activity.getView().findViewById(R.id.gridView);
        assertEquals(1, badges.getAdapter().getCount());// today's walking goal, not reached
        assertEquals(app.getString(R.string.today_not_compleate_num, 1, 0), text(activity, R.id.tvErrorTip));

        activity.onPullUpToRefresh(null);
        settle();
        assertEquals(20, records(activity));

        // a record saved by the band service comes in without reopening the tab
        session(today, 1200, 1230, 10, 100);
        HashMap<String, Object> saved = new HashMap<String, Object>();
        saved.put("date", today);
        saved.put("type", SportType.SPORT_STEPS);
        // The notification carries the date and sport type of the new record. The tab then reloads
        // its first page, so the count drops back to 15.
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048625, saved));
        settle();
        assertEquals(15, records(activity));
        ListView list = list(activity);
        // The newest record, starting at minute 1200, is the first row after the header views.
        assertEquals(1200, ((TbV3SportModel) list.getItemAtPosition(list.getHeaderViewsCount())).getStart_time());
    }

    private static ListView list(ActivityFragment activity) {
        return ((PullToRefreshListView) activity.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static int records(ActivityFragment activity) {
        ListView list = list(activity);
        // The list's adapter counts header and footer views too, so both are taken off.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void meTabShowsTotals() throws Exception {
        dayTotal(today, 9000, 6000, 300, 0);
        dayTotal(yesterday, 5000, 3000, 150, 420);
        // Two days back, reached by stepping yesterday back once more.
        dayTotal(DateUtil.toDateString(yesterday), 10000, 7000, 400, 480);
        NewFrameAct main = openMain();
        ((RadioGroup) main.findViewById(R.id.rgTabs)).check(R.id.rbMe);
        settle();
        Fragment me = tab(main, "me");

        assertEquals(app.getString(R.string.steps, 8000), text(me, R.id.tvTargetValue));
        // Distance sums all three days, 6000 + 3000 + 7000 meters, shown as 16.0 km.
        assertEquals("16.0 " + app.getString(R.string.distance_km), text(me, R.id.tvDistanceValue));
        assertEquals(app.getString(R.string.hour_value, 7.5), text(me, R.id.tvSleep));// (420 + 480) / 2 minutes
        assertEquals("2" + app.getString(R.string.ci), text(me, R.id.tvAleadyTargetValue));// 9000 and 10000 steps
        // Only today's row feeds today's calories.
        assertEquals("300 Kcal", text(me, R.id.tv_todayCal_me));
    }

    @Test
    public void meTabKeepsAPickedHeadPhotoAndSharesTheScreen() throws Exception {
        // Storage and camera permissions are granted and external storage is mounted, so the head
        // picker can read and save the chosen image.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        NewFrameAct main = openMain();
        ((RadioGroup) main.findViewById(R.id.rgTabs)).check(R.id.rbMe);
        settle();
        Fragment me = tab(main, "me");

        me.getView().findViewById(R.id.ivHead).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof com.jallatra.heart.photo.HeadPickerDialog);
        picker.findViewById(R.id.chosen_photo).performClick();
        // The album is opened for result with ACTION_PICK; the test answers it with a file of its
        // own.
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_PICK, album.intent.getAction());

        // the album hands back a picture; with no crop screen it is taken as it is
        java.io.File picture = new java.io.File(app.getCacheDir(), "picked.png");
        // A 40 by 40 PNG is written to the cache directory and handed back as the album's result.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(main).receiveResult(album.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        settle();
        String head = ZeronerMyApplication.getInstance().getSession().getUrl();
        // The session's picture path must end in _crop.jpg and name a non-empty file.
        assertTrue(head, head.endsWith("_crop.jpg") && new java.io.File(head).length() > 0);

        // it stays: a new main screen shows it again
        NewFrameAct again = openMain();
        ((RadioGroup) again.findViewById(R.id.rgTabs)).check(R.id.rbMe);
        settle();
        // A fresh main screen loads the saved picture into the head view again.
        assertNotNull(((android.widget.ImageView) tab(again, "me").getView().findViewById(R.id.ivHead)).getDrawable());

        me.getView().findViewById(R.id.me_btn_share).performClick();
        android.content.Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the actual send intent.
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
    }

    @Test
    public void recordRingShowsTheRecordsShareOfItsGoal() {
        session(today, 540, 600, 120, 4000);
        // Page 0 of saved sessions holds the one record just saved.
        ArrayList<TbV3SportModel> page = SportDataManager.getInstance().getSportPage(0);
        View row = new SportRecordAdapter(app, page).getView(0, null, null);
        RoundProgressBar ring = (RoundProgressBar) row.findViewById(R.id.roundProgressBar);
        // 4000 of the 8000 steps of today's walking goal: half the ring
        assertEquals(ring.getMax() / 2, ring.getProgress());
        // A record dated today is labelled with the tv_today string instead of a date.
        assertEquals(app.getString(R.string.tv_today), ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void activityTabShownAgainCanBeScrolledBeforeItsReloadComes() throws Exception {
        for (int i = 0; i < 15; i++) {
            session(today, 400 + i * 30, 420 + i * 30, 10, 100);
        }
        NewFrameAct main = openMain();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rgTabs);
        tabs.check(R.id.rbActivity);
        settle();
        ActivityFragment activity = (ActivityFragment) tab(main, "activity");
        assertEquals(15, records(activity));

        tabs.check(R.id.rbHome);
        settle();
        tabs.check(R.id.rbActivity);
        main.getSupportFragmentManager().executePendingTransactions();// shown again: rows dropped, reload asked
        list(activity).scrollListBy(300);// the user drags the list before the reply comes
        settle();
        // Once the reload arrives, the list must again hold all 15 records despite the drag made
        // while it was empty.
        assertEquals(15, records(activity));
    }

    @Test
    public void homePreviousButtonComesBackInDayViewAfterTheFirstMonth() throws Exception {
        NewFrameAct main = openMain();
        Fragment home = tab(main, "home");
        BraceletWebView top = chart(child(home, "TAG_TOP_SPORT"));
        View previous = home.getView().findViewById(R.id.preButton);
        top.selectPeriod("TAG_DATE_MONTH");
        settle();
        // At most 12 clicks, stopping as soon as the button hides; month view goes back no further
        // than January.
        for (int i = 0; i < 12 && previous.getVisibility() == View.VISIBLE; i++) {
            previous.performClick();
        }
        settle();
        assertEquals("no month before January", View.GONE, previous.getVisibility());

        top.selectPeriod("TAG_DATE_DAY");
        settle();
        // Switching back to days brings the previous button back.
        assertEquals(View.VISIBLE, previous.getVisibility());
    }

    @Test
    public void aBadgeCellReusedAfterOneWithoutSportTypeShowsItsBadge() {
        TbV3SportGroupModel unknown = new TbV3SportGroupModel();
        unknown.setUid("7");
        unknown.setBluetoothDeviceId(MAC);
        unknown.setSportType(99);// a type this app does not know
        unknown.setWeekRepeat(127);
        SportGroupDao.getInstance().save(unknown);
        // Today's goals are the walking goal from setUp at index 0 and this unknown type at index
        // 1.
        ArrayList<SportTypeStateModel> badges = SportGroupDao.getInstance().getTodaySportTypes();
        BadgeAdapter adapter = new BadgeAdapter(app, badges);
        View cell = adapter.getView(1, null, null);
        // A goal whose type the app does not know gets an invisible badge icon.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.ivHuiZhang).getVisibility());
        // the walking goal's badge drawn into the same cell
        adapter.getView(0, cell, null);
        // When the cell is reused for a known type, the icon must be made visible again rather
        // than keep the hidden state.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ivHuiZhang).getVisibility());
    }
}
