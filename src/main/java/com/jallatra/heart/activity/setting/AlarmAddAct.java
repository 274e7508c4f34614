/*
 * Edits one alarm slot of the bound band: initView picks the mode and starting values from the
 * intent, and the week toggles, switch and time picker change the fields. Save or Delete rewrites
 * that band's list in the stored JSON, then sends the slot to the band and closes. Slots are found
 * by the stored "id" values, so a new alarm takes the lowest free one and an edited alarm keeps
 * its own. Stored values are strings, while the message to the band carries ints.
 */
package com.jallatra.heart.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseAct;
import com.jallatra.heart.model.AlarmModel;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds an alarm to the bound band (ALARM_SAVE), or shows one to change or delete (ALARM_DELETE,
 * the alarm in "data_value"). The band's alarms are kept in PrefsUtil "param_json", a JSON object
 * keyed by bluetooth device id whose values are JSON array strings of {id, hour, minute, week};
 * week holds the weekday bits (0 Sunday .. 6 Monday) and bit 7, the alarm's on/off switch.
 * Every change goes to the band as type 1048583, whose echo makes AlarmSettingAct reload.
 */
@ELayout(Layout = R.layout.activity_alarm_add)
public class AlarmAddAct extends IWOWNBaseAct implements View.OnClickListener {

    /**
     * ALARM_DELETE marks an existing alarm being edited, which shows the Delete button; saving it
     * still rewrites its slot.
     */
    public enum AlarmType {
        ALARM_SAVE,
        ALARM_DELETE
    }

    /** The band holds this many alarm slots, ids 0 to MAX_ALARMS - 1. */
    public static final int MAX_ALARMS = 6;

    /** Weekday bits from Monday to Sunday, the order the toggles are shown in. */
    private static final int[] DAY_BITS = {6, 5, 4, 3, 2, 1, 0};

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.tvRight)
    private TextView saveView;
    @EWidget(id = R.id.tvAlarmTime)
    private TextView timeView;
    @EWidget(id = R.id.weekLayout)
    private LinearLayout weekLayout;
    @EWidget(id = R.id.alarmSwitch)
    private TextView switchView;
    @EWidget(id = R.id.btnDeleteAlarm)
    private Button deleteButton;

    /**
     * Falls back to ALARM_SAVE whenever the intent lacks a usable type or, for ALARM_DELETE, an
     * AlarmModel.
     */
    private AlarmType alarmType = AlarmType.ALARM_SAVE;
    private AlarmModel editingAlarm;
    /**
     * Toggle i stands for bit DAY_BITS[i]: ticking Monday (index 0) and Friday (index 4) sets bits
     * 6 and 2.
     */
    private final CheckBox[] dayBoxes = new CheckBox[DAY_BITS.length];
    private int hour;
    private int minute;
    /**
     * New alarms start switched on; an edited one takes bit 7 of its stored week.
     */
    private boolean alarmOn = true;
    private boolean is24Hour;

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        String deviceId = HeartUtils.emptyToDefault(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "");
        // A per-band preference that picks 24-hour display for the time text and the picker.
        is24Hour = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), deviceId, "target_hour");

        Object type = getIntent().getSerializableExtra("key");
        if (type instanceof AlarmType) {
            alarmType = (AlarmType) type;
        }
        Object model = getIntent().getSerializableExtra("data_value");
        // Only an ALARM_DELETE request that also carries an AlarmModel edits; anything else
        // becomes a new alarm at the current time with no days ticked.
        if (alarmType == AlarmType.ALARM_DELETE && model instanceof AlarmModel) {
            editingAlarm = (AlarmModel) model;
        } else {
            alarmType = AlarmType.ALARM_SAVE;
        }

        int week = 0;
        if (editingAlarm != null) {
            hour = editingAlarm.getHour();
            minute = editingAlarm.getMinute();
            week = editingAlarm.getWeek();
            alarmOn = HeartUtils.isBitSet(7, week);
        } else {
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        // Only the chosen time survives recreation through the bundle; the other values are set up
        // again from the intent.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("hour", hour);
            minute = savedInstanceState.getInt("minute", minute);
        }

        for (int i = 0; i < DAY_BITS.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(DateUtil.getWeekDayName(DAY_BITS[i], this));
            box.setChecked(HeartUtils.isBitSet(DAY_BITS[i], week));
            weekLayout.addView(box);
            dayBoxes[i] = box;
        }

        titleView.setText(alarmType == AlarmType.ALARM_SAVE ? R.string.add_alerm : R.string.alerm_setting);
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(alarmType == AlarmType.ALARM_DELETE ? View.VISIBLE : View.GONE);

        goBackView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        showTime();
        showSwitch();
    }

    private void showTime() {
        // Formats minutes since midnight, e.g. 7:30 gives 450.
        timeView.setText(DateUtil.formatMinutes(hour * 60 + minute, is24Hour));
    }

    private void showSwitch() {
        switchView.setBackgroundResource(alarmOn ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
    }

    /** The week mask of the ticked days, with bit 7 set when the alarm is on. */
    private int buildWeek() {
        int week = 0;
        for (int i = 0; i < DAY_BITS.length; i++) {
            if (dayBoxes[i].isChecked()) {
                week = HeartUtils.setBit(DAY_BITS[i], week);
            }
        }
        // Monday and Friday ticked with the alarm on gives 64 + 4 + 128 = 196; switched off it
        // gives 68.
        return alarmOn ? HeartUtils.setBit(7, week) : week;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.tvRight:
                saveAlarm();
                break;
            case R.id.tvAlarmTime:
                showTimePicker();
                break;
            case R.id.alarmSwitch:
                // Only the field and its picture change here; nothing is stored or sent until
                // Save.
                alarmOn = !alarmOn;
                showSwitch();
                break;
            case R.id.btnDeleteAlarm:
                deleteAlarm();
                break;
            default:
                break;
        }
    }

    private void showTimePicker() {
        TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                showTime();
            }
        }, hour, minute, is24Hour);
        dialog.show(getSupportFragmentManager(), "alarmTimePicker");
    }

    private static String deviceId() {
        return ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId();
    }

    /** The stored object of every band's alarms; a new one when none or unreadable. */
    private JSONObject readAll() {
        String json = PrefsUtil.getString(this, "param_json", "");
        try {
            if (!HeartUtils.isEmptyString(json)) {
                return new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /** The bound band's alarms; empty when none or unreadable. */
    private JSONArray readAlarms(JSONObject all) {
        // Each band's list is stored as a string, not a nested array, so it is parsed separately
        // here.
        String alarms = all.optString(deviceId());
        try {
            if (!HeartUtils.isEmptyString(alarms)) {
                return new JSONArray(alarms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    private static int indexOfId(JSONArray alarms, int id) {
        for (int i = 0; i < alarms.length(); i++) {
            JSONObject alarm = alarms.optJSONObject(i);
            // An id that does not parse counts as 0, so such an entry occupies slot 0.
            if (alarm != null && HeartUtils.parseIntOrDefault(alarm.optString("id"), 0) == id) {
                return i;
            }
        }
        return -1;
    }

    /** The lowest band slot no stored alarm uses, or -1 when all MAX_ALARMS are taken. */
    static int firstFreeId(JSONArray alarms) {
        // With stored ids 0, 1 and 3 this returns 2; with all six present it returns -1.
        for (int id = 0; id < MAX_ALARMS; id++) {
            if (indexOfId(alarms, id) < 0) {
                return id;
            }
        }
        return -1;
    }

    private void saveAlarm() {
        // Without a bound band nothing is stored or sent and the screen stays open.
        if (HeartUtils.isEmptyString(deviceId())) {
            return;
        }
        int week = buildWeek();
        // Only the seven weekday bits count here, so a switched-on alarm with no day ticked is
        // refused too.
        if ((week & 0x7F) == 0) {
            showToast(R.string.plsease_choosen_repleat_week);
            return;
        }
        try {
            JSONObject all = readAll();
            JSONArray alarms = readAlarms(all);
            // An edited alarm whose id is no longer stored is treated as new and takes a free
            // slot, appended at the end.
            int index = editingAlarm == null ? -1 : indexOfId(alarms, editingAlarm.getAlarmId());
            int id;
            if (index >= 0) {
                id = editingAlarm.getAlarmId();
            } else {
                id = firstFreeId(alarms);
                if (id < 0) {
                    showToast(R.string.alerm_more);
                    return;
                }
                index = alarms.length();
            }
            JSONObject alarm = new JSONObject();
            alarm.put("id", "" + id);
            alarm.put("hour", "" + hour);
            alarm.put("minute", "" + minute);
            alarm.put("week", "" + week);
            // Replaces the entry at index, or appends when index equals the array length.
            alarms.put(index, alarm);
            all.put(deviceId(), alarms.toString());
            // The whole object is written back, keeping other bands' lists as read.
            PrefsUtil.putString(this, "param_json", all.toString());
            // The band is told only after the stored copy is updated; a JSON failure above skips
            // both, and the screen stays open.
            sendAlarm(id, week, hour, minute);
            showToast(R.string.datapicker_act_setting_success);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteAlarm() {
        if (editingAlarm == null || HeartUtils.isEmptyString(deviceId())) {
            return;
        }
        JSONObject all = readAll();
        JSONArray alarms = readAlarms(all);
        JSONArray kept = new JSONArray();
        // Rebuilds the list without the deleted id; entries that are not JSON objects are dropped
        // as well.
        for (int i = 0; i < alarms.length(); i++) {
            JSONObject alarm = alarms.optJSONObject(i);
            if (alarm != null && HeartUtils.parseIntOrDefault(alarm.optString("id"), 0) != editingAlarm.getAlarmId()) {
                kept.put(alarm);
            }
        }
        // JSONObject.put declares JSONException, hence the guard; on failure nothing is stored or
        // sent.
        try {
            all.put(deviceId(), kept.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        PrefsUtil.putString(this, "param_json", all.toString());
        // An empty week clears the band's slot.
        sendAlarm(editingAlarm.getAlarmId(), 0, editingAlarm.getHour(), editingAlarm.getMinute());
        // Sent with no payload, after the slot has been cleared.
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048610, null));
        finish();
    }

    /**
     * Unlike the stored JSON, which keeps strings, the map carries the values as ints.
     */
    private void sendAlarm(int id, int week, int alarmHour, int alarmMinute) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("alermId", id);
        map.put("alerm_week_day", week);
        map.put("ALERM_HOUR", alarmHour);
        map.put("ALERM_MINUE", alarmMinute);
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048583, map));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in initView, which falls back to the intent's or the current time
        // when the keys are absent.
        outState.putInt("hour", hour);
        outState.putInt("minute", minute);
    }

    @Override
    public String[] listNotificationInterests() {
        // Reacts to no notifications; the screen closes right after sending, without waiting for
        // the band.
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {
    }
}
