/*
 * Drives the weekly sport target screens through Robolectric against the app's SportGroupDao rows
 * and a SimulatedBand from BandConnection. Each test starts from a bound session, an emptied group
 * table and a freshly connected band, which supplies the default 10000-step daily target as the
 * first row. Helpers insert rows directly (saveGroup), open the screen the app started (opened),
 * or play a picker started for a result and feed its answer back (pick). After each change
 * BandConnection.settle lets queued band writes finish before band.setting("targets.N") is read, N
 * being a weekday bit.
 */
package com.jallatra.heart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.AddActivity;
import com.jallatra.heart.activity.common.SportTypeActivity;
import com.jallatra.heart.activity.common.SportTypeNumAct;
import com.jallatra.heart.activity.common.TargetSetting;
import com.jallatra.heart.adapter.TargetSettingAdapter;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.util.SportNewType;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sport targets of the week (TargetSetting, AddActivity): list, add, edit, the five-a-day limit,
 * delete, and the band receiving the week's targets after each change.
 */
@RunWith(RobolectricTestRunner.class)
public class SportTargetTest {

    /**
     * Every day set is 127; Wednesday is bit 4, Tuesday bit 5 and so on.
     */
    private static final int MONDAY = 6;// repeat bits: 6 Monday ... 0 Sunday
    private static final int WEDNESDAY = 4;

    private Application app;
    private Session session;
    private SimulatedBand band;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        session = BandConnection.boundSession();
        // Cleared before the band connects, so the connection's default target is the only row a
        // test begins with.
        ZeronerMyApplication.getInstance().getSportDb().deleteByWhere(TbV3SportGroupModel.class, null);
        // a band connected the first time gets the default target: 10000 steps every day
        band = BandConnection.connect();
    }

    /** Lets the writes still queued for the band go out, so the next test starts with an empty queue. */
    @After
    public void tearDown() throws Exception {
        // Release comes before settle, so writes still queued are flushed after the connection is
        // let go.
        BandConnection.release();
        BandConnection.settle();
    }

    private List<TbV3SportGroupModel> rows() {
        // Only rows of the session's uid and device; tests rely on the default target coming
        // first, e.g. rows.get(1) is the one just added.
        return SportGroupDao.getInstance().findAllByUser(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
    }

    /**
     * Stores a target as the screens would; the goal is the sport's energy per unit times the
     * count, truncated, e.g. a jump count of 50 at 0.08 gives 4.
     */
    private TbV3SportGroupModel saveGroup(SportNewType type, int count, int weekRepeat) {
        TbV3SportGroupModel model = new TbV3SportGroupModel();
        model.setUid(String.valueOf(session.getUid()));
        model.setBluetoothDeviceId(session.getBluetoothDeviceId());
        model.setSportType(type.getSportValue());
        model.setCount(count);
        model.setMonGoalCal((int) (type.getEnergy() * count));
        model.setWeekRepeat(weekRepeat);
        SportGroupDao.getInstance().save(model);
        return model;
    }

    /** Runs the picker the screen started for a result and hands its answer back. */
    private static Intent pick(Activity screen, Class<? extends Activity> picker, Object choice) {
        // Takes the next request started for a result and checks it went to the expected picker
        // before replaying it.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        Activity pickerScreen = Robolectric.buildActivity(picker, request.intent).setup().get();
        ListView list = (ListView) pickerScreen.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Clicks the first item equal to the choice; if none matches, the picker does not finish
        // and the assertion below fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (choice.equals(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                break;
            }
        }
        assertTrue(pickerScreen.isFinishing());
        // Hands the picker's result code and data back to the calling screen, as the framework
        // would on return. The request intent is returned so callers can check its extras.
        shadowOf(screen).receiveResult(request.intent, shadowOf(pickerScreen).getResultCode(), shadowOf(pickerScreen).getResultIntent());
        return request.intent;
    }
    /**
     * The intent is returned through out[0] alongside the built screen, so callers can inspect its
     * extras.
     */
    private static Activity opened(Application app, Class<? extends Activity> expected, Intent[] out) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        out[0] = intent;
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Sets every weekday box, ticking only the given ids, so the screen's default ticks are
     * overridden.
     */
    private static void tickOnly(Activity screen, int... ids) {
        int[] all = {R.id.cbMonday, R.id.cbTuesday, R.id.cbWednesday, R.id.cbThursday, R.id.cbFriday, R.id.cbSaturday, R.id.cbSunday};
        for (int id : all) {
            boolean tick = false;
            for (int wanted : ids) {
                tick |= wanted == id;
            }
            ((CheckBox) screen.findViewById(id)).setChecked(tick);
        }
    }

    private static int listedTargets(Activity targetScreen) {
        ListView list = (ListView) targetScreen.findViewById(R.id.listView);
        // The adapter count includes the list's header views, so they are subtracted; text()
        // offsets positions the same way.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void targetScreenListsTheTargetsOfTheWeek() {
        // With the default row this gives two targets: row 0 the 10000 steps, row 1 the jump on
        // Monday and Wednesday.
        saveGroup(SportNewType.SPORT_TYPE_JUMP, 100, 1 << MONDAY | 1 << WEDNESDAY);
        Activity screen = Robolectric.buildActivity(TargetSetting.class).setup().get();
        assertEquals(2, listedTargets(screen));
        assertEquals("10000" + app.getString(R.string.day_steps), text(screen, 0, R.id.tvSportSteps));
        assertEquals(app.getString(R.string.repeat) + " " + app.getString(R.string.monday) + "," + app.getString(R.string.wednesday) + ",",
                text(screen, 1, R.id.tvSportRepeat));
    }

    private static String text(Activity screen, int row, int id) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        int position = row + list.getHeaderViewsCount();
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void addedTargetForChosenDaysAppearsInTheListAndReachesTheBand() throws Exception {
        ActivityController<TargetSetting> list = Robolectric.buildActivity(TargetSetting.class).setup();
        list.get().findViewById(R.id.tvRight).performClick();
        Activity add = opened(app, AddActivity.class, new Intent[1]);
        add.findViewById(R.id.sportTypeLayout).performClick();
        pick(add, SportTypeActivity.class, SportNewType.SPORT_TYPE_JUMP);
        add.findViewById(R.id.sportValueLayout).performClick();
        Intent valueRequest = pick(add, SportTypeNumAct.class, 50);
        // A counted sport such as the jump opens the value picker with SPORT_NUM_COUNT.
        assertEquals(SportTypeNumAct.SportNumType.SPORT_NUM_COUNT, valueRequest.getSerializableExtra("key"));
        tickOnly(add, R.id.cbMonday, R.id.cbWednesday);
        add.findViewById(R.id.tvRight).performClick();
        assertTrue(add.isFinishing());
        // Waits for the band writes the save triggered before the table and band settings are
        // read.
        BandConnection.settle();

        List<TbV3SportGroupModel> rows = rows();
        assertEquals(2, rows.size());
        TbV3SportGroupModel jump = rows.get(1);
        assertEquals(SportNewType.SPORT_TYPE_JUMP.getSportValue(), jump.getSportType());
        assertEquals(1 << MONDAY | 1 << WEDNESDAY, jump.getWeekRepeat());
        assertEquals(50, jump.getCount());
        // Pausing and resuming reloads the list from the table.
        list.pause().resume();
        assertEquals(2, listedTargets(list.get()));
        // 50 skips x 0.08 kcal = 4 kcal on Monday and Wednesday only
        assertEquals("type1=10000 type4=4", band.setting("targets." + MONDAY));
        assertEquals("type1=10000 type4=4", band.setting("targets." + WEDNESDAY));
        // Bit 5 is Tuesday, which only has the default target.
        assertEquals("type1=10000", band.setting("targets.5"));
    }

    @Test
    public void editingATargetChangesItRatherThanAddingAnother() throws Exception {
        Activity list = Robolectric.buildActivity(TargetSetting.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listView);
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);// the first row, below the header
        Intent[] started = new Intent[1];
        Activity edit = opened(app, AddActivity.class, started);
        assertEquals(SportNewType.SPORT_TYPE_WALKING.getSportValue(),
                ((TbV3SportGroupModel) started[0].getSerializableExtra("mGroupModel")).getSportType());
        edit.findViewById(R.id.sportValueLayout).performClick();
        pick(edit, SportTypeNumAct.class, 12000);
        ((CheckBox) edit.findViewById(R.id.cbSunday)).setChecked(false);
        edit.findViewById(R.id.tvRight).performClick();
        BandConnection.settle();

        List<TbV3SportGroupModel> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(12000, rows.get(0).getSportSteps());
        // 127 with bit 0 cleared is 126: every day except Sunday.
        assertEquals(127 & ~1, rows.get(0).getWeekRepeat());
        assertEquals("type1=12000", band.setting("targets." + MONDAY));
        // Sunday now has no target, so its band setting is empty.
        assertEquals("", band.setting("targets.0"));
    }

    @Test
    public void sixthTargetOnADayIsRefused() throws Exception {
        // With the default row, Monday already holds five targets after these four.
        saveGroup(SportNewType.SPORT_TYPE_JUMP, 100, 1 << MONDAY);
        saveGroup(SportNewType.SPORT_TYPE_SLAP, 100, 1 << MONDAY);
        saveGroup(SportNewType.SPORT_TYPE_MOUNT, 30, 1 << MONDAY);
        saveGroup(SportNewType.SPORT_TYPE_BADMINTON, 30, 1 << MONDAY);
        Activity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        add.findViewById(R.id.sportTypeLayout).performClick();
        pick(add, SportTypeActivity.class, SportNewType.SPORT_TYPE_SWIMMING);
        add.findViewById(R.id.sportValueLayout).performClick();
        pick(add, SportTypeNumAct.class, 30);
        // The toast names the limit 5 and the full day; the screen stays open and no row is added.
        add.findViewById(R.id.tvRight).performClick();// every day ticked, Monday already has five

        assertEquals(app.getString(R.string.add_target_day_full, 5, app.getString(R.string.monday)), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(5, rows().size());

        ((CheckBox) add.findViewById(R.id.cbMonday)).setChecked(false);
        // With Monday unticked the save passes the limit check and adds a sixth row.
        add.findViewById(R.id.tvRight).performClick();
        assertTrue(add.isFinishing());
        assertEquals(6, rows().size());
    }

    @Test
    public void deletingATargetRemovesItAndTellsTheBand() throws Exception {
        saveGroup(SportNewType.SPORT_TYPE_JUMP, 100, 1 << MONDAY);
        BandConnection.settle();
        Activity list = Robolectric.buildActivity(TargetSetting.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Position 2 is the jump: header at 0, default at 1; item_right deletes that row.
        listView.getAdapter().getView(2, null, listView).findViewById(R.id.item_right).performClick();
        BandConnection.settle();

        assertEquals(1, rows().size());
        assertEquals(1, listedTargets(list));
        // After the delete Monday's band target is back to the default alone.
        assertEquals("type1=10000", band.setting("targets." + MONDAY));
    }

    @Test
    public void weekdayBitsRunFromMondayAtBitSixToSundayAtBitZero() {
        TbV3SportGroupModel jump = saveGroup(SportNewType.SPORT_TYPE_JUMP, 100, 1 << MONDAY | 1);
        // 2024-05-06 is a Monday, 2024-05-07 a Tuesday, 2024-05-12 a Sunday
        assertNotNull(SportGroupDao.getInstance().findByTypeAndDate(jump.getSportType(), 20240506));
        assertNull(SportGroupDao.getInstance().findByTypeAndDate(jump.getSportType(), 20240507));
        assertNotNull(SportGroupDao.getInstance().findByTypeAndDate(jump.getSportType(), 20240512));
        // The repeat text runs from bit 6 downward, so Monday is listed before Sunday, each
        // followed by a comma.
        assertEquals(app.getString(R.string.repeat) + " " + app.getString(R.string.monday) + "," + app.getString(R.string.sunday) + ",",
                new TargetSettingAdapter(rows(), app, 0, null).getRepeatText(jump));
    }

    @Test
    public void aDayWithFiveTargetsStillLetsThoseTargetsBeEdited() throws Exception {
        saveGroup(SportNewType.SPORT_TYPE_JUMP, 100, 1 << MONDAY);
        saveGroup(SportNewType.SPORT_TYPE_SLAP, 100, 1 << MONDAY);
        saveGroup(SportNewType.SPORT_TYPE_MOUNT, 30, 1 << MONDAY);
        TbV3SportGroupModel badminton = saveGroup(SportNewType.SPORT_TYPE_BADMINTON, 30, 1 << MONDAY);
        // hasFiveRepeats takes a bit number: Monday has the default plus four; Tuesday, bit 5, has
        // only the default.
        assertTrue(SportGroupDao.getInstance().hasFiveRepeats(MONDAY));
        assertFalse(SportGroupDao.getInstance().hasFiveRepeats(MONDAY - 1));

        // Extras shaped like the edit request TargetSetting sends; editing a target already on a
        // full day adds nothing, so the save must pass and the count stays 5.
        Intent intent = new Intent(app, AddActivity.class)
                .putExtra("Activity_From_TargetSetting", "Activity_From_TargetSetting").putExtra("mGroupModel", badminton);
        Activity edit = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
        assertTrue(((CheckBox) edit.findViewById(R.id.cbMonday)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.cbTuesday)).isChecked());
        edit.findViewById(R.id.sportValueLayout).performClick();
        pick(edit, SportTypeNumAct.class, 60);
        edit.findViewById(R.id.tvRight).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(5, rows().size());
    }

    @Test
    public void askingForOneSportGoalSendsTheRequestToTheBand() throws Exception {
        // Writes sent before the request are skipped, so only the new ones are searched for the
        // default target.
        int sent = band.writes().size();
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048633, null));
        BandConnection.settle();
        assertTrue(band.writes().toString(), band.writes().subList(sent, band.writes().size()).contains("targets: 1 type1=10000"));
    }

    @Test
    public void aRotatedScreenLeavesTheAppsListOfScreens() {
        // recreate replaces the screen; the app's list must drop the old instance and hold the new
        // one.
        ActivityController<SportTypeActivity> screen = Robolectric.buildActivity(SportTypeActivity.class).setup();
        SportTypeActivity rotated = screen.get();
        screen.recreate();
        assertFalse(ZeronerMyApplication.getInstance().getActivities().contains(rotated));
        assertTrue(ZeronerMyApplication.getInstance().getActivities().contains(screen.get()));
    }
}
