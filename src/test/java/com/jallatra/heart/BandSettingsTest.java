/*
 * Exercises the band settings screens end to end under Robolectric: most tests connect a simulated
 * band through BandConnection, open screens from the settings page, drive clicks, pickers and
 * dialogs, then check what reached the band through its settings and writes and what the app
 * stored in preferences or the database. open() and next() take the started intent from the shadow
 * application and build the screen from it; started() keeps each controller so backTo() can pause
 * and resume a screen as returning to it would. App time moves through BandConnection.settle() and
 * main-looper idling, while the phone reminder tests set the wall clock by shifting the default
 * time zone in at(). tearDown restores that zone and releases the band service.
 */
package com.jallatra.heart;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.AddDrinkAct;
import com.jallatra.heart.activity.common.DataPickerAct;
import com.jallatra.heart.activity.common.DrinkListAct;
import com.jallatra.heart.activity.common.PushMessageAct;
import com.jallatra.heart.activity.common.SedentaryAct;
import com.jallatra.heart.activity.common.SettingAct;
import com.jallatra.heart.activity.setting.AlarmAddAct;
import com.jallatra.heart.activity.setting.AlarmSettingAct;
import com.jallatra.heart.activity.setting.ShockAct;
import com.jallatra.heart.activity.setting.ShockModeSettingAct;
import com.jallatra.heart.data.DbManager;
import com.jallatra.heart.model.TbV3DrinkModel;
import com.jallatra.heart.receiver.DrinkReminder;
import com.jallatra.heart.service.MyNotificationListenerService;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Band settings (issue 8): alarms, sedentary reminder, dated reminders, phone reminders, general
 * settings, clock, vibration and style, push switches; each from the settings page with the
 * simulated band connected, read back from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
    private static final String MAC = BandConnection.MAC;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts bound to MAC, even those that never connect a band.
        BandConnection.boundSession();
        // Removes reminder rows left by earlier tests, so per-day and total limits and the count
        // of 20 asserted later start from an empty table.
        ZeronerMyApplication.getInstance().getSportDb().deleteByWhere(TbV3DrinkModel.class, null);
    }

    // ---------------------------------------------------------------- helpers

    private SimulatedBand connect() throws InterruptedException {
        return BandConnection.connect();
    }

    /** The settings page, its fragment showing. */
    private SettingAct settings() throws InterruptedException {
        SettingAct page = started(Robolectric.buildActivity(SettingAct.class).setup());
        BandConnection.settle();   // the band's model (I6 rows) comes with its device info
        return page;
    }

    /** Clicks the view and opens the screen it started. */
    private <T extends Activity> T open(View clicked, Class<T> screen) {
        clicked.performClick();
        return next(screen);
    }

    private <T extends Activity> T next(Class<T> screen) {
        // Idling first runs work the click queued, so the start request is recorded before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the started intent so the screen receives its extras; started() records the
        // controller for backTo.
        return started(Robolectric.buildActivity(screen, intent).setup());
    }

    /**
     * Controllers keyed by the screen they drive, because an Activity gives no way back to its
     * Robolectric controller.
     */
    private final java.util.Map<Activity, ActivityController<?>> screens = new java.util.HashMap<Activity, ActivityController<?>>();

    private <T extends Activity> T started(ActivityController<T> controller) {
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Back on the screen after the one above it closed. */
    private void backTo(Activity screen) {
        // Pause then resume repeats what returning to the screen does, so a list reloads after the
        // form above it saved.
        screens.get(screen).pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Fragment dialog(FragmentActivity screen, String tag) {
        // Idling lets a pending fragment transaction commit, so a dialog just shown can be found
        // by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the clock face with the view, sets hour:minute on it and presses Done. */
    private static void pickTime(FragmentActivity screen, View row, String tag, int hour, int minute) {
        row.performClick();
        // The tag is the one each screen gives its time dialog, such as alarmTimePicker,
        // timeStartPicker or pickerDialog.
        View face = dialog(screen, tag).getView();
        ((RadialPickerLayout) face.findViewById(R.id.time_picker)).setTime(hour, minute);
        face.findViewById(R.id.done_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the calendar with the view, taps the day (month 1-12) and presses Done. */
    private static void pickDate(FragmentActivity screen, View row, int year, int month, int day) {
        row.performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog(screen, "pickerDialog");
        // The picker takes a 0-based month like Calendar, so month 3 is passed as 2.
        picker.onDayOfMonthSelected(year, month - 1, day);
        picker.getView().findViewById(R.id.done).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when no question is showing, rather than clicking a dialog that has already
        // closed.
        assertTrue("a question is shown", d.isShowing());
        d.findViewById(R.id.btnConfirm).performClick();
    }

    /** The settings the band holds whose key starts with prefix, as "key value". */
    private static List<String> held(SimulatedBand band, String prefix) {
        List<String> out = new ArrayList<String>();
        for (java.util.Map.Entry<String, String> e : band.settings().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                // Each match becomes "key value", for example "alarm.1 week=129 21:05
                // label=21:05".
                out.add(e.getKey() + " " + e.getValue());
            }
        }
        return out;
    }

    /** The alarm slots the band holds that ring on some day. */
    private static List<String> ringing(SimulatedBand band) {
        List<String> out = new ArrayList<String>();
        for (String alarm : held(band, "alarm.")) {
            // A slot with week=0 rings on no day, so cleared slots drop out.
            if (!alarm.contains("week=0 ")) {
                out.add(alarm);
            }
        }
        return out;
    }

    /** Adds an alarm on AlarmAddAct: the days (as shown, Monday first), the time, Save. */
    private void addAlarm(AlarmSettingAct list, int hour, int minute, int... days) {
        AlarmAddAct add = open(list.findViewById(R.id.tvRight), AlarmAddAct.class);
        LinearLayout week = (LinearLayout) add.findViewById(R.id.weekLayout);
        // Each day number is a child index of weekLayout, 0 for Monday through 6 for Sunday as
        // shown on screen.
        for (int day : days) {
            ((CheckBox) week.getChildAt(day)).setChecked(true);
        }
        pickTime(add, add.findViewById(R.id.tvAlarmTime), "alarmTimePicker", hour, minute);
        add.findViewById(R.id.tvRight).performClick();
        assertTrue(add.isFinishing());
    }

    private static int count(ListView list) {
        // Idles so a pending adapter refresh runs before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getAdapter().getCount();
    }

    private static Calendar tomorrow() {
        Calendar c = Calendar.getInstance();
        // Starting from tomorrow keeps every picked reminder date off today.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /** Fills the reminder form (date tomorrow + days, time, text) and saves. */
    private AddDrinkAct saveReminder(AddDrinkAct form, int days, int hour, int minute, String text) {
        Calendar c = tomorrow();
        // days counts on from tomorrow: 0 is tomorrow, 2 is three days from today.
        c.add(Calendar.DAY_OF_MONTH, days);
        pickDate(form, form.findViewById(R.id.tvCustomDate), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        // The reminder form's time dialog uses the same pickerDialog tag as its calendar.
        pickTime(form, form.findViewById(R.id.tvCustomTime), "pickerDialog", hour, minute);
        ((EditText) form.findViewById(R.id.etPushContent)).setText(text);
        form.findViewById(R.id.tvRight).performClick();
        return form;
    }

    private static String stamp(int days, int hour, int minute) {
        Calendar c = tomorrow();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Builds the band key of a dated reminder, "schedule.YYYY-MM-DD HH:MM"; Locale.US keeps
        // the digits ASCII whatever the default locale is.
        return String.format(Locale.US, "schedule.%04d-%02d-%02d %02d:%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    /** A stored reminder for the bound band, days after tomorrow. */
    private static void storedReminder(int days, int hour) {
        Calendar c = tomorrow();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Written straight to the database for 7 and MAC, so it counts toward the limits but is
        // never sent to the band.
        DbManager.getInstance().insert(new TbV3DrinkModel("7", MAC, 1, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), hour, 0, "", "r" + hour));
    }

    // ---------------------------------------------------------------- J14 alarms

    @Test
    public void twoAlarmsAddedOneDeletedLeaveOneOnScreenAndBandAndTheSwitchReachesTheBand() throws Exception {
        SimulatedBand band = connect();
        AlarmSettingAct list = open(settings().findViewById(R.id.alarmLayout), AlarmSettingAct.class);
        addAlarm(list, 7, 30, 0, 4);        // Monday, Friday
        addAlarm(list, 21, 5, 6);           // Sunday
        BandConnection.settle();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(2, count(rows));
        // Week bits as these asserts show: Sunday 1, Thursday 8, Friday 4, Monday 64, and 128 for
        // an alarm that is on, so Monday plus Friday gives 128+64+4 = 196 and Sunday alone 128+1 =
        // 129.
        assertEquals("[alarm.0 week=196 07:30 label=07:30, alarm.1 week=129 21:05 label=21:05]",
                ringing(band).toString());

        // Tapping the first row opens its form, whose delete button removes the alarm from the
        // list and the band.
        rows.performItemClick(null, 0, 0);
        AlarmAddAct first = next(AlarmAddAct.class);
        first.findViewById(R.id.btnDeleteAlarm).performClick();
        BandConnection.settle();
        assertEquals(1, count(rows));
        // The remaining alarm keeps slot 1; deleting does not renumber slots.
        assertEquals("[alarm.1 week=129 21:05 label=21:05]", ringing(band).toString());

        View row = rows.getAdapter().getView(0, null, rows);
        // The row's switch turns the alarm off.
        row.findViewById(R.id.checkBox).performClick();
        BandConnection.settle();
        assertEquals("switched off: the on bit (7) cleared", "week=1 21:05 label=21:05", band.setting("alarm.1"));
        // The saved alarms now store week as the string "1".
        assertTrue(PrefsUtil.getString(app, "param_json", "").contains("\\\"week\\\":\\\"1\\\""));
    }

    // ---------------------------------------------------------------- J15 sedentary reminder

    @Test
    public void sedentaryReminderWithHoursAndDaysReachesTheBandAndBackAsksFirst() throws Exception {
        SimulatedBand band = connect();
        SedentaryAct screen = open(settings().findViewById(R.id.jiuZuoLayout), SedentaryAct.class);
        ((CheckBox) screen.findViewById(R.id.jiuZuoCheckBox)).setChecked(true);
        pickTime(screen, screen.findViewById(R.id.startTimeLayout), "timeStartPicker", 9, 0);
        pickTime(screen, screen.findViewById(R.id.endTimeLayout), "timeEndPicker", 18, 0);
        DataPickerAct days = open(screen.findViewById(R.id.repeatLayout), DataPickerAct.class);
        ListView dayList = (ListView) days.findViewById(R.id.listView);
        dayList.performItemClick(null, 6, 6);   // Monday
        dayList.performItemClick(null, 2, 2);   // Friday
        days.findViewById(R.id.tvRight).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The repeat text lists Friday before Monday, following the day list's order rather than
        // the order tapped.
        assertEquals(app.getString(R.string.friday) + "," + app.getString(R.string.monday),
                ((TextView) screen.findViewById(R.id.repeatTextView)).getText().toString());
        screen.findViewById(R.id.btnAddAlarm).performClick();
        BandConnection.settle();
        // Monday and Friday with the on bit, 64+4+128 = 196, from 9 to 18.
        assertEquals("week=196 from=9 to=18", band.setting("sedentary"));

        // A fresh screen loads the saved reminder before it is switched off.
        SedentaryAct again = Robolectric.buildActivity(SedentaryAct.class).setup().get();
        ((CheckBox) again.findViewById(R.id.jiuZuoCheckBox)).setChecked(false);
        // Leaving after a change asks a question first, so the screen must stay open until it is
        // confirmed.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("the screen stays while the question is open", again.isFinishing());
        confirm();
        BandConnection.settle();
        assertTrue(again.isFinishing());
        // Switching off keeps the days and hours and clears only the on bit: 196 - 128 = 68.
        assertEquals("week=68 from=9 to=18", band.setting("sedentary"));
    }

    // ---------------------------------------------------------------- J16 dated reminders

    @Test
    public void datedReminderIsAddedEditedWithoutDuplicateAndDeletedOnScreenAndBand() throws Exception {
        SimulatedBand band = connect();
        DrinkListAct list = open(settings().findViewById(R.id.customPushMsgLayout), DrinkListAct.class);
        // A reminder for tomorrow at 08:15 with the text Pills.
        AddDrinkAct form = saveReminder(open(list.findViewById(R.id.tvRight), AddDrinkAct.class), 0, 8, 15, "Pills");
        BandConnection.settle();
        assertTrue(form.isFinishing());
        assertEquals("Pills", band.setting(stamp(0, 8, 15)));
        // Resuming the list shows the reminder just saved.
        backTo(list);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(1, count(rows));

        rows.performItemClick(null, 0, 0);
        AddDrinkAct edit = next(AddDrinkAct.class);
        ((EditText) edit.findViewById(R.id.etPushContent)).setText("Pills and water");
        // The edit changes the text and moves the time to 09:45.
        pickTime(edit, edit.findViewById(R.id.tvCustomTime), "pickerDialog", 9, 45);
        edit.findViewById(R.id.tvRight).performClick();
        BandConnection.settle();
        assertTrue(edit.isFinishing());
        backTo(list);
        assertEquals(1, count(rows));
        assertEquals("Pills and water", ((TbV3DrinkModel) rows.getAdapter().getItem(0)).getPushContent());
        // The band holds only the new key, so the edit replaced the 08:15 entry instead of adding
        // a second one.
        assertEquals("[" + stamp(0, 9, 45) + " Pills and water]", held(band, "schedule.").toString());

        // item_right on a row deletes that reminder.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_right).performClick();
        BandConnection.settle();
        assertEquals(0, count(rows));
        // Deleting removes the reminder from the band too.
        assertNull(band.setting(stamp(0, 9, 45)));
    }

    // ---------------------------------------------------------------- J17 phone reminders

    @Test
    public void atAReminderTimeWithTheSwitchOnThePhoneShowsItsReminder() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A 24-hour clock setting, so the app uses its 24-hour reminder table.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // At 07:00:30 local time one notification with the 07:00 text must appear.
        at(7, 0);
        new DrinkReminder().remindIfDue(app);
        List<android.app.Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.drink_0700),
                shown.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        SettingAct page = settings();
        connect();
        // The drink switch is stored per band, under MAC with the key DRINK.
        page.findViewById(R.id.drinkCheckBox).performClick();   // the switch, off
        assertFalse(PreferenceUtil.getBoolean(app, MAC, "DRINK", true));
        // At the same time with the switch off, a due reminder posts nothing, so the count stays
        // at 1.
        new DrinkReminder().remindIfDue(app);
        assertEquals("switched off: no reminder", 1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Makes it hour:minute:30 on the phone: the app reads the local time, so the phone's time zone
     * is set to the offset that puts now there (restored after the test).
     */
    private static void at(int hour, int minute) {
        long day = 24 * 3600000L;
        // Milliseconds after midnight of the wanted time; for 7:00 that is 25,230,000, with 30 s
        // added so the check falls mid-minute.
        long wanted = (hour * 60L + minute) * 60000L + 30000L;
        // currentTimeMillis modulo a day is the time since UTC midnight, so the difference is how
        // far local time must be ahead of UTC, folded into 0 up to a day by floorMod.
        long offset = Math.floorMod(wanted - System.currentTimeMillis() % day, day);
        // Offsets over half a day become negative so the zone stays within 12 hours of UTC.
        // Example: at 10:00:00 UTC, wanted 07:00:30 gives floorMod(-10,770,000) = 75,630,000, over
        // half a day, so -10,770,000, that is UTC-2:59:30, and local time reads 07:00:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
    }

    /**
     * JUnit makes a new instance for each test, so this holds the default zone from before the
     * test ran at().
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Destroys the service connect() started, so the next test's connect() begins with only
        // its own service.
        BandConnection.release();
    }

    // ---------------------------------------------------------------- J18 general settings

    @Test
    public void eachGeneralSettingIsStoredForTheBandAndReachesIt() throws Exception {
        SimulatedBand band = connect();
        SettingAct page = settings();
        choose(page, R.id.yingzhiLayout, R.id.chosen_photo);            // imperial
        choose(page, R.id.heibaiqiehuanLayout, R.id.chosen_photo);      // white screen
        choose(page, R.id.zhongyingqiehuanlayout, R.id.italian_text);   // Italian
        choose(page, R.id.dateFormatLayout, R.id.make_photo);           // MM/DD
        page.findViewById(R.id.hourCheckBox).performClick();           // 24-hour on
        page.findViewById(R.id.fanzhuanCheckBox).performClick();       // wrist flip on
        page.findViewById(R.id.sleepCheckBox).performClick();          // auto sleep off
        BandConnection.settle();

        // Per-band choices are stored under MAC, while the language is stored app-wide.
        assertTrue(PreferenceUtil.getBoolean(app, MAC, "target_yingzhi"));
        assertTrue(PreferenceUtil.getBoolean(app, MAC, "target_colorscreen"));
        assertEquals(255, PrefsUtil.getInt(app, "target_language", 2));
        assertFalse(PreferenceUtil.getBoolean(app, MAC, "target_Date_Format", true));
        assertTrue(PreferenceUtil.getBoolean(app, MAC, "target_hour"));
        assertTrue(PreferenceUtil.getBoolean(app, MAC, "target_light"));
        assertFalse(PreferenceUtil.getBoolean(app, MAC, "target_sleep", true));
        // All choices reach the band together in one settings record.
        assertEquals("wristRaise=true gesture=false imperial=true hourFormat=true autoSleep=false colorScreen=true "
                + "languageOrUnit=false slot7=false dateFormat=false args=0,0 unit=255", band.setting("settings"));

        // A newly opened page shows the stored choices, so they outlast the page that set them.
        SettingAct reopened = settings();
        assertEquals(app.getString(R.string.english_unit), text(reopened, R.id.unitValueTextView));
        assertEquals(app.getString(R.string.language_italian), text(reopened, R.id.changeLanguageTextView));
        assertEquals(app.getString(R.string.MM_DD), text(reopened, R.id.dateFormatTextView));
    }

    private static void choose(SettingAct page, int row, int option) {
        page.findViewById(row).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The option must be visible in the sheet before it is clicked, and clicking it must close
        // the sheet.
        assertEquals(View.VISIBLE, sheet.findViewById(option).getVisibility());
        sheet.findViewById(option).performClick();
        assertFalse(sheet.isShowing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- J19 clock, vibration and style, push

    @Test
    public void clockSyncSetsTheBandsTime() throws Exception {
        SimulatedBand band = connect();
        SettingAct page = settings();
        // Rounded down to a whole second because the band's time string has no milliseconds;
        // otherwise a time set within the same second could read as earlier.
        long before = System.currentTimeMillis() / 1000 * 1000;
        page.findViewById(R.id.bluetoothTimeLayout).performClick();
        confirm();
        BandConnection.settle();
        assertEquals(app.getString(R.string.time_async_success), ShadowToast.getTextOfLatestToast());
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long set = f.parse(band.setting("time")).getTime();
        // The band's time must lie between just before and just after the sync.
        assertTrue(band.setting("time"), set >= before && set <= System.currentTimeMillis());
    }

    @Test
    public void vibrationAndWatchStyleAreStoredAndReachTheBand() throws Exception {
        SimulatedBand band = connect();
        ShockAct shock = open(settings().findViewById(R.id.ShockLayout), ShockAct.class);
        ShockModeSettingAct modes = open(shock.findViewById(R.id.shockModeLayout), ShockModeSettingAct.class);
        ((ListView) modes.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        ShockModeSettingAct styles = open(shock.findViewById(R.id.watchStyleLayout), ShockModeSettingAct.class);
        ((ListView) styles.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        BandConnection.settle();
        // Both choices reach the band as raw writes: the first is found among all writes, the
        // second must be the last raw one.
        assertTrue(band.writes().toString(), band.writes().contains("raw: 3,0,0 [2]"));
        assertEquals("2,1,6 null", band.lastWrite("raw"));
        backTo(shock);
        // Back on ShockAct, each label is the array entry at the chosen position.
        assertEquals(app.getResources().getStringArray(R.array.shock_modes)[2], text(shock, R.id.tvShockMode));
        assertEquals(app.getResources().getStringArray(R.array.watch_styles)[1], text(shock, R.id.tvWatchStyle));
    }

    @Test
    public void pushSwitchesAreStoredPerBandAndObeyed() throws Exception {
        SimulatedBand band = connect();
        PushMessageAct push = open(settings().findViewById(R.id.bluetoothMsgLayout), PushMessageAct.class);
        LinearLayout rows = (LinearLayout) push.findViewById(R.id.pushListLayout);
        rows.getChildAt(5).findViewById(R.id.pushSwitch).performClick();   // WhatsApp off
        // Push switches are stored per band, under MAC.
        assertFalse(PreferenceUtil.getBoolean(app, MAC, "WHATAPP", true));

        // A created listener service is handed notifications directly, as the system would post
        // them.
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class)
                .create().get();
        listener.onNotificationPosted(posted("com.whatsapp", "Anna", "Dinner?"));
        listener.onNotificationPosted(posted("com.google.android.gm", "Bob", "Invoice"));
        BandConnection.settle();
        assertEquals("key=2 G-mail|Bob:Invoice", band.lastWrite("push"));
        // Only the mail notification reached the band; the WhatsApp one was dropped, so exactly
        // one push write exists.
        assertEquals(1, pushes(band));

        rows.getChildAt(0).findViewById(R.id.pushSwitch).performClick();   // all off
        // With all pushes off, a further mail notification sends nothing and the count stays at 1.
        listener.onNotificationPosted(posted("com.google.android.gm", "Bob", "Reminder"));
        BandConnection.settle();
        assertEquals(1, pushes(band));

        push.findViewById(R.id.notificationAccessLayout).performClick();
        // This row opens the system page where notification access is granted.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    private static int pushes(SimulatedBand band) {
        int n = 0;
        for (String write : band.writes()) {
            // Writes are recorded as "kind: ...", so the prefix picks out push writes.
            n += write.startsWith("push: ") ? 1 : 0;
        }
        return n;
    }

    private static StatusBarNotification posted(String pkg, String title, String text) {
        // Title and text are set through the builder, which places them in the notification's
        // extras.
        android.app.Notification n = new android.app.Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, n, android.os.Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void alarmsTakeTheLowestFreeBandSlotAndASeventhIsRefused() throws Exception {
        SimulatedBand band = connect();
        // Saved alarms with ids 0 and 2 already take those band slots.
        PrefsUtil.putString(app, "param_json", "{\"" + MAC + "\":\"[{\\\"id\\\":\\\"0\\\",\\\"hour\\\":\\\"6\\\","
                + "\\\"minute\\\":\\\"0\\\",\\\"week\\\":\\\"255\\\"},{\\\"id\\\":\\\"2\\\",\\\"hour\\\":\\\"6\\\","
                + "\\\"minute\\\":\\\"0\\\",\\\"week\\\":\\\"255\\\"}]\"}");
        AlarmSettingAct list = Robolectric.buildActivity(AlarmSettingAct.class).setup().get();
        // Four new alarms at 10 to 13 o'clock, on Monday through Thursday, one day each; they take
        // the free slots 1, 3, 4 and 5 in order.
        for (int i = 0; i < 4; i++) {
            addAlarm(list, 10 + i, 0, i);
        }
        BandConnection.settle();
        // The first new alarm, Monday with the on bit (128+64 = 192), lands in slot 1; the fourth,
        // Thursday (128+8 = 136), lands in slot 5.
        assertEquals("week=192 10:00 label=10:00", band.setting("alarm.1"));
        assertEquals("week=136 13:00 label=13:00", band.setting("alarm.5"));
        assertEquals(6, count((ListView) list.findViewById(R.id.listView)));

        // With six alarms every slot is taken, so adding another shows alerm_more and starts no
        // form.
        list.findViewById(R.id.tvRight).performClick();
        assertEquals(app.getString(R.string.alerm_more), ShadowToast.getTextOfLatestToast());
        assertNull("no seventh alarm form", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFifthReminderOnOneDayAndATwentyFirstInAllAreRefused() throws Exception {
        SimulatedBand band = connect();
        // Four reminders tomorrow at 8, 9, 10 and 11.
        for (int hour = 8; hour < 12; hour++) {
            storedReminder(0, hour);
        }
        // A fifth for the same day at 20:00 is refused, and the form stays open.
        AddDrinkAct fifth = saveReminder(Robolectric.buildActivity(AddDrinkAct.class).setup().get(), 0, 20, 0, "x");
        assertEquals(app.getString(R.string.maximum_number_of_times), ShadowToast.getTextOfLatestToast());
        assertFalse(fifth.isFinishing());

        // Sixteen more on the following sixteen days make 20 in all.
        for (int days = 1; days <= 16; days++) {
            storedReminder(days, 9);
        }
        // The 21st falls on a day with no reminder yet, so it fails the total limit rather than
        // the per-day one.
        AddDrinkAct twentyFirst = saveReminder(Robolectric.buildActivity(AddDrinkAct.class).setup().get(), 20, 9, 0, "x");
        assertEquals(app.getString(R.string.schedules_total), ShadowToast.getTextOfLatestToast());
        assertFalse(twentyFirst.isFinishing());
        BandConnection.settle();
        // Neither refused reminder reached the band, and the table still holds the 20 stored.
        assertTrue(held(band, "schedule.").isEmpty());
        assertEquals(20, DbManager.getInstance().getDrinkList(DbManager.ALL).size());
    }

    @Test
    public void reminderTextIsCutBelowItsLimitOf52Utf8Bytes() {
        AddDrinkAct form = Robolectric.buildActivity(AddDrinkAct.class).setup().get();
        EditText text = (EditText) form.findViewById(R.id.etPushContent);
        // The field limits its UTF-8 byte length, not its character count.
        text.setText("Tabletten nehmen");
        text.append("\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4");
        // 16 one-byte characters, then two-byte ones up to 51 bytes: 17 of them
        assertEquals("Tabletten nehmen\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4",
                text.getText().toString());
        text.setText("");
        // Fifty-five one-byte digits are cut to 51.
        text.append("0123456789012345678901234567890123456789012345678901234");
        assertEquals(51, text.getText().length());
    }

    @Test
    public void phoneRemindersFollowTheCountrysSlotsOnceEachOnEitherClock() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // en-rGB selects the British reminder slots.
        RuntimeEnvironment.setQualifiers("en-rGB");
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        DrinkReminder reminder = new DrinkReminder();
        at(22, 0);    // GB: 22:00 is the bedtime slot
        reminder.remindIfDue(app);
        // A second call in the same minute must not post again.
        reminder.remindIfDue(app);
        at(22, 1);
        // A call at 22:01 must not post for the 22:00 slot either.
        reminder.remindIfDue(app);
        // On the 12-hour clock, 13:00 is a slot in the 12-hour table.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        at(13, 0);    // the 12-hour table: 1 PM
        reminder.remindIfDue(app);
        List<String> texts = new ArrayList<String>();
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        }
        // Sorting both lists makes the check ignore posting order; exactly two notifications must
        // exist, one from the 22:00 and 22:01 calls and one from 13:00.
        java.util.Collections.sort(texts);
        List<String> expected = java.util.Arrays.asList(app.getString(R.string.sleep_2300), app.getString(R.string.drink_1400));
        java.util.Collections.sort(expected);
        assertEquals(expected, texts);
    }
}
