/*
 * Lets the user create or edit a dated drink reminder by choosing a date, a time and a message.
 * initView picks the mode from the launching intent's extras and fills the labels and the hour,
 * minute, year, month and day fields, which the date and time pickers later overwrite. Saving runs
 * the same checks in both modes. saveSchedule then writes the alarm into a per-device JSON map in
 * preferences and posts a framework notification. A new reminder is then inserted into the
 * database, while an edited one is updated after a short delay. Validation parses the date label
 * back, so its day-month-year format must match what the picker writes.
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.data.DbManager;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3DrinkModel;
import com.jallatra.heart.util.ByteLimitTextWatcher;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：编辑喝水闹铃
 */
@ELayout(Layout = R.layout.activity_add_drink)
public class AddDrinkAct extends IWOWNBaseAct implements View.OnClickListener {

    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;

    /**
     * Chooses saveSchedule's branch: Drink_SAVE appends a new alarm entry, and Drink_DELETE
     * replaces the stored entry whose id matches editingModel. initView switches to Drink_DELETE
     * in edit mode.
     */
    public enum DrinkType {
        Drink_DELETE,
        Drink_SAVE
    }


    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.tvRight)
    private TextView rightView;
    @EWidget(id = R.id.tvCustomDate)
    private TextView customDateView;
    @EWidget(id = R.id.tvCustomTime)
    private TextView customTimeView;
    @EWidget(id = R.id.etPushContent)
    private EditText pushContentEdit;


    /**
     * drink
     */
    private DrinkType drinkType = DrinkType.Drink_SAVE;
    /**
     * Set only in edit mode. saveSchedule uses its id both to find the stored entry and as the id
     * of the entry that replaces it.
     */
    private TbV3DrinkModel editingModel = null;



    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        HeartUtils.applyFontRecursively(rootLayout);
        // Only hour and minute survive recreation, as written by onSaveInstanceState. In edit mode
        // the values loaded from the model below overwrite them.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("hour");
            minute = savedInstanceState.getInt("minute");
        }
        goBackView.setOnClickListener(this);
        rightView.setText(R.string.save);
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.VISIBLE);
        customDateView.setOnClickListener(this);
        customTimeView.setOnClickListener(this);


        Session session = ZeronerMyApplication.getInstance().getSession();
        // The 12/24-hour display choice is a per-device preference, read under the current
        // Bluetooth device id with the key target_hour.
        is24Hour = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""), "target_hour");

        Intent intent = getIntent();
        // Any extras at all switch to edit mode; the reminder itself is expected under data_value
        // and is cast to TbV3DrinkModel.
        if (intent.getExtras() != null) {
            isEditMode = true;
            currentModel = (TbV3DrinkModel) intent.getExtras().get("data_value");
            // Saving replaces this reminder's entry instead of appending a new one.
            editingModel = currentModel;
            drinkType = DrinkType.Drink_DELETE;
            // The label uses day-month-year, the pattern the date picker writes, isDateTimeValid
            // parses and isDailyLimitReached builds to count alarms on a date.
            customDateView.setText(HeartUtils.padTwoDigits(currentModel.getDay()) + "-" + HeartUtils.padTwoDigits(currentModel.getMonth()) + "-" + currentModel.getYear());
            customTimeView.setText(formatTime(currentModel.getHour(), currentModel.getMinute(), is24Hour));
            pushContentEdit.setText(currentModel.getPushContent());

            // Seeding these fields matters because saving reads them, not the labels, except for
            // the date, which isDateTimeValid parses from the label.
            hour = currentModel.getHour();
            minute = currentModel.getMinute();
            year = currentModel.getYear();
            month = currentModel.getMonth();
            day = currentModel.getDay();

        } else {
            isEditMode = false;
        }


        // The inner watcher does nothing, so any effect on the message field comes from
        // ByteLimitTextWatcher, built with the field and the value 52.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ByteLimitTextWatcher byteLimitTextWatcher = new ByteLimitTextWatcher(pushContentEdit, textWatcher, 52);
        pushContentEdit.addTextChangedListener(byteLimitTextWatcher);
    }


    /**
     * 将json时间转换成24小时显示或者12小时显示
     *
     * @param hour
     * @param minute
     * @param is24hour
     * @return
     */
    private String formatTime(int hour, int minute, boolean is24hour) {

        // The 24-hour form pads the hour and minute by hand, so hour 9 and minute 5 give 09:05.
        if (is24hour) {
            String strHour = hour < 10 ? "0" + hour + ":" : hour + ":";
            return minute >= 0 && minute < 10 ? strHour + "0" + minute : strHour + minute;
        } else {
            boolean isPM = false;
            if (hour >= 12) {
                isPM = true;
            }
            if (hour >= 12) {
                if (hour == 12) {
                    hour = 12;
                } else {
                    hour = hour - 12;
                }
            }

            // The 12-hour branch maps hour 15 to 3 with PM, keeps 12 as 12 with PM, and shows hour
            // 0 as 12 with AM, since a 12-hour clock has no 0.
            if (hour == 0) {
                return HeartUtils.padTwoDigits(12) + ":" + HeartUtils.padTwoDigits(minute) + (isPM ? " " + "PM" : " AM");
            } else {
                return HeartUtils.padTwoDigits(hour) + ":" + HeartUtils.padTwoDigits(minute) + (isPM ? " " + "PM" : " AM");
            }
        }
    }

    /**
     * isEditMode sends the save button to updateDrink instead of saveDrink. currentModel is the
     * reminder passed in, and it is the object updateDrink writes back to the database.
     */
    boolean isEditMode = false;
    TbV3DrinkModel currentModel = null;
    /**
     * Set once in initView and used as the time picker's starting mode; the picker callback reads
     * the preference again on its own.
     */
    private boolean is24Hour = false;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.tvRight:
                if(isEditMode){
                    updateDrink();
                }else{
                    saveDrink();
                }
                break;
            case R.id.tvCustomDate:
                showDatePicker();
                break;
            case R.id.tvCustomTime:
                showTimePicker();
                break;
        }
    }

    /**
     * 闹铃参数
     */
    int hour = 0, minute = 0, year = 0, month = 0, day = 0;
    /**
     * dateMillis and timeOffsetMillis hold results of isDateTimeValid, and showDatePicker also
     * sets dateMillis. content holds the message copied from the field just before saveSchedule
     * reads it through buildDrinkJson.
     */
    long dateMillis = 0, timeOffsetMillis = 0;
    String content = "";

    /**
     * 创建闹铃JSON对象
     *
     * @return
     */
    private JSONObject buildDrinkJson(int id) {
        // Every value is stored as a string, id included, which is why the update search parses id
        // back with parseIntOrDefault. The values come from the activity fields, so hour, minute,
        // date and content must be set before this is called.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hour", "" + hour);
            jsonObject.put("minute", "" + minute);
            jsonObject.put("month", "" + month);
            jsonObject.put("day", "" + day);
            jsonObject.put("content", content);
            jsonObject.put("year", "" + year);
            jsonObject.put("id", "" + id);

        } catch (Exception e) {
            // On a failure the partly filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 将闹铃信息保存到本地
     */
    private void saveSchedule() {
        // Validates again even though saveDrink and updateDrink already did; an invalid date or
        // time stops here before preferences are touched.
        if (!isDateTimeValid()) {
            return;
        }
        // schedule_json holds one JSON object whose keys are Bluetooth device ids and whose values
        // are JSON arrays stored as strings, each element being one buildDrinkJson alarm.
        String str = PrefsUtil.getString(this, "schedule_json", "");
        String alraLocalValue = null;
        JSONObject jsonParamObj = null;
        /**
         * 获取之前存储的所有设备的闹铃信息
         */
        if (!HeartUtils.isEmptyString(str)) {
            try {
                jsonParamObj = new JSONObject(str);
                // optString gives an empty string when this device has no entry yet, which sends
                // control to the create branch below.
                alraLocalValue = jsonParamObj.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());

            } catch (JSONException e) {
                // A malformed stored string leaves both values null, so the create branch starts
                // from a new, empty map.
                e.printStackTrace();
            }
        }
        /**
         * 如果当前无闹铃信息则创建新的闹铃
         */
        if (HeartUtils.isEmptyString(str) || HeartUtils.isEmptyString(alraLocalValue)) {
            JSONArray jsonArray;
            try {
                if (HeartUtils.isEmptyString(alraLocalValue)) {
                    jsonArray = new JSONArray();
                } else {
                    jsonArray = new JSONArray(alraLocalValue);
                }
                // The first alarm stored for a device gets id 0.
                JSONObject jsonObject = buildDrinkJson(0);
                jsonArray.put(jsonObject);
                if (null == jsonParamObj) {
                    jsonParamObj = new JSONObject();
                }
                // Without a device id nothing is stored or sent, and the method returns with no
                // toast.
                if (HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId())) {
                    return;
                }
                jsonParamObj.put(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), jsonArray.toString());
                /**
                 * 保存
                 */
                PrefsUtil.putString(this, "schedule_json", jsonParamObj.toString());
                // All three branches send this notification, with the same code, carrying the
                // saved alarm as a map built by buildAlarmMap.
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048584, buildAlarmMap(jsonObject)));

                showToast(R.string.datapicker_act_setting_success);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                // Append or replace is decided by drinkType, which is Drink_DELETE only in edit
                // mode.
                if (drinkType == DrinkType.Drink_SAVE) {
                    /**
                     * 添加新的闹铃
                     */
                    if (jsonParamObj == null) {
                        jsonParamObj = new JSONObject();
                    }
                    String allDeviceAlarmValue = jsonParamObj.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
                    if (jsonParamObj == null || HeartUtils.isEmptyString(allDeviceAlarmValue)) {
                        return;
                    }
                    JSONArray allDeviceAlarmArray = new JSONArray(allDeviceAlarmValue);
                    // The new id is the current array length, so with 3 stored alarms the new one
                    // gets id 3.
                    JSONObject jsonObject = buildDrinkJson(allDeviceAlarmArray.length());
                    allDeviceAlarmArray.put(jsonObject);
                    jsonParamObj.put(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), allDeviceAlarmArray.toString());
                    PrefsUtil.putString(this, "schedule_json", jsonParamObj.toString());
                    sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048584, buildAlarmMap(jsonObject)));

                    showToast(R.string.datapicker_act_setting_success);
                } else {
                    /**
                     * 更新现有的闹铃
                     */
                    if (editingModel == null) {
                        return;
                    }
                    if (jsonParamObj == null) {
                        jsonParamObj = new JSONObject();
                    }
                    String allDeviceAlarmValue = jsonParamObj.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
                    if (jsonParamObj == null || HeartUtils.isEmptyString(allDeviceAlarmValue)) {
                        return;
                    }
                    JSONArray allDeviceAlarmArray = new JSONArray(allDeviceAlarmValue);
                    int alramIndex = 0;
                    // Finds the position of the entry whose id string parses to the edited
                    // reminder's id; a missing or unparsable id counts as 0.
                    for (int i = 0; i < allDeviceAlarmArray.length(); i++) {
                        JSONObject obj = allDeviceAlarmArray.optJSONObject(i);
                        String alarmIDStr = obj.optString("id");
                        int alarmID = HeartUtils.parseIntOrDefault(alarmIDStr, 0);
                        if (alarmID == editingModel.getId()) {
                            alramIndex = i;
                            break;

                        }
                    }
                    JSONObject jsonObject = buildDrinkJson(editingModel.getId());
                    // org.json's put(index, value) replaces the element at that index, so the
                    // array length does not change.
                    allDeviceAlarmArray.put(alramIndex, jsonObject);
                    jsonParamObj.put(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), allDeviceAlarmArray.toString());
                    PrefsUtil.putString(this, "schedule_json", jsonParamObj.toString());
                    sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048584, buildAlarmMap(jsonObject)));

                    showToast(R.string.datapicker_act_setting_success);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * 得到一个map
     *
     * @param jsonObject
     * @return
     */
    private HashMap<String, Object> buildAlarmMap(JSONObject jsonObject) {
        // Copies the seven JSON fields under the keys sent with the notification, keeping them as
        // the strings buildDrinkJson stored. A missing field throws JSONException and leaves the
        // rest of the map unfilled.
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            hashMap.put("ALERM_HOUR", jsonObject.get("hour"));
            hashMap.put("ALERM_MINUE", jsonObject.get("minute"));
            hashMap.put("ALERM_MONTH", jsonObject.get("month"));
            hashMap.put("ALERM_DAY", jsonObject.get("day"));
            hashMap.put("ALERM_CONTENT", jsonObject.get("content"));
            hashMap.put("ALERM_YEAR", jsonObject.get("year"));
            hashMap.put("alermId", jsonObject.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;

    }

    private boolean isDateTimeValid() {
        // The reminder moment is the parsed date label plus a time offset: hour 8 and minute 30
        // give 8*3,600,000 + 30*60,000 = 30,600,000 ms. The sum must not be earlier than now. For
        // hour 23 the int product is 82,800,000, well inside int range.
        Date date = new Date();
        Long dateTimeMillis = date.getTime();
        dateMillis = DateUtil.parseDate(customDateView.getText().toString(), "dd-MM-yyyy");
        timeOffsetMillis = hour * 60 * 60 * 1000 + minute * 60 * 1000;
        Long selectDateTimeMillis = dateMillis + timeOffsetMillis;
        // A zero in any date field takes priority over the past-time check.
        if (year == 0 || month == 0 || day == 0) {
            showToast(R.string.choosen_alerm_schedule_date);
            return false;
        } else if (selectDateTimeMillis < dateTimeMillis) {
            showToast(R.string.choosen_error_date);
            return false;
        } else {
            return true;
        }
    }

    private void showDatePicker() {
        Long datetimeMilles = null;
        // While the label still shows the plsase_choosen text, the dialog opens on today;
        // otherwise it opens on the date parsed from the label.
        if (customDateView.getText().toString().equals(getResources().getString(R.string.plsase_choosen))) {
            year = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
            // One is subtracted from getDateField's month before it goes to the picker, and
            // onDateSet adds one back when storing. The year, month and day fields are overwritten
            // here as soon as the dialog is prepared.
            month = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH) - 1;
            datetimeMilles = System.currentTimeMillis();
        } else {

            dateMillis = DateUtil.parseDate(customDateView.getText().toString(), "dd-MM-yyyy");
            year = DateUtil.getDateField(dateMillis,Calendar.YEAR);
            month = DateUtil.getDateField(dateMillis, Calendar.MONTH) - 1;
            datetimeMilles = dateMillis;
        }
        day = DateUtil.getDateField(datetimeMilles, Calendar.DAY_OF_MONTH);
        // Years below 1903 are raised to 1903 before the picker opens.
        if (year < 1903) {
            year = 1903;
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year_, int month_, int day_) {
                view.dismiss();
                year = year_;
                // The stored month is the picker's month_ plus one, so month_ 2 is stored as 3 and
                // shown as 03.
                month = month_ + 1;
                day = day_;
                String dayText = HeartUtils.padTwoDigits(day);
                String monthText = HeartUtils.padTwoDigits(month);
                // The label is written as dd-MM-yyyy because isDateTimeValid, showDatePicker and
                // isDailyLimitReached all read it back in that form.
                String dateTime = dayText + "-" + monthText + "-" + year;
                customDateView.setText(dateTime);
            }
        }, year, month, day);

        // The dialog is not shown once the activity is finishing.
        if (isFinishing() || datePickerDialog == null) {
            return;
        }
        datePickerDialog.show(getSupportFragmentManager(), "pickerDialog");

    }

    /**
     * Limit of 4 alarms per date. It counts stored alarms whose day-month-year text equals the
     * date label.
     */
    private boolean isDailyLimitReached() {
        // Both limit checks count getDrinkList(2). The string built here must equal the label
        // exactly, so day 5 becomes 05 with a leading zero.
        List<TbV3DrinkModel> drinkList = DbManager.getInstance().getDrinkList(2);
        int count = 0;
        for (int i = 0; i < drinkList.size(); i++) {
            TbV3DrinkModel drink = drinkList.get(i);
            String dateText = (drink.getDay() < 10 ? "0" + drink.getDay() : drink.getDay()) + "-" + (drink.getMonth() < 10 ? "0" + drink.getMonth() : drink.getMonth()) + "-" + drink.getYear();
            if (customDateView.getText().toString().equals(dateText)) {
                count++;
            }
        }
        // Four matching alarms already block a fifth on the same date.
        if (count >= 4) {
            return true;
        }
        return false;
    }

    private boolean isTotalLimitReached() {
        List<TbV3DrinkModel> drinkList = DbManager.getInstance().getDrinkList(2);
        // Twenty stored reminders block any further save, new or edited.
        if (drinkList.size() >= 20) {
            return true;
        }
        return false;
    }

    private void saveDrink() {
        // Checks run in order: non-blank message, date and time not in the past, per-date limit,
        // total limit. The first failure shows its toast and returns with nothing written;
        // isDateTimeValid also shows its own toast before this method's.
        if (HeartUtils.isEmptyString(pushContentEdit.getText().toString().trim())) {
            showToast(R.string.input_push_content);
            return;
        }
        if (!isDateTimeValid()) {
            showToast(R.string.input_push_date_and_time);
            return;
        }

        if (isDailyLimitReached()) {
            showToast(R.string.maximum_number_of_times);
            return;
        }
        if (isTotalLimitReached()) {
            showToast(R.string.schedules_total);
            return;
        }

        // content must be set before saveSchedule, which builds the stored JSON from it.
        content = pushContentEdit.getText().toString();
        /**
         * 更新闹铃信息
         */
        saveSchedule();

        Session session = ZeronerMyApplication.getInstance().getSession();
        // The row is inserted after saveSchedule, from the same field values, and flushed before
        // the screen closes.
        TbV3DrinkModel drink = new TbV3DrinkModel(String.valueOf(session.getUid()), session.getBluetoothDeviceId(), 1, year, month, day, hour, minute, "", pushContentEdit.getText().toString());
        DbManager.getInstance().insert(drink);
        DbManager.getInstance().flush();
        finish();
    }

    private void showTimePicker() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour_, int minute_) {

                Session session = ZeronerMyApplication.getInstance().getSession();
                // The 12/24-hour preference is read again at pick time, so the label follows the
                // current setting even if it changed after initView. The stored hour is the
                // 24-hour value in both cases.
                boolean is24HourNow = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""), "target_hour");
                if (is24HourNow) {
                    hour = hour_;
                    minute = minute_;
                    String str = HeartUtils.padTwoDigits(hour_) + ":" + HeartUtils.padTwoDigits(minute_);
                    customTimeView.setText(str);
                } else {
                    hour = hour_;
                    minute = minute_;
                    boolean isPM = false;
                    // Uses the same mapping as formatTime: picking 18:30 stores hour 18 and shows
                    // 06:30 PM, and picking 0:30 shows 12:30 AM.
                    if (hour_ >= 12) {
                        isPM = true;
                    }
                    if (hour_ >= 12) {
                        if (hour_ == 12) {
                            hour_ = 12;
                        } else {
                            hour_ = hour_ - 12;
                        }
                    }
                    if (hour_ == 0) {
                        String strTime = 12 + ":" + HeartUtils.padTwoDigits(minute_) + (isPM ? " " + "PM" : " AM");
                        customTimeView.setText(strTime);
                    } else {

                        String formatHour = hour_ < 10 ? ("0" + hour_) : (hour_ + "");
                        String strTime = formatHour + ":" + HeartUtils.padTwoDigits(minute_) + (isPM ? " " + "PM" : " AM");
                        customTimeView.setText(strTime);
                    }
                }
            }
        }, hour, minute, is24Hour);
        timePickerDialog.show(getSupportFragmentManager(), "pickerDialog");
    }


    private void updateDrink() {
        // Runs the same checks as saveDrink, in the same order, before anything is sent or stored.
        if (HeartUtils.isEmptyString(pushContentEdit.getText().toString().trim())) {
            showToast(R.string.input_push_content);
            return;
        }
        if (!isDateTimeValid()) {
            showToast(R.string.input_push_date_and_time);
            return;
        }
        if (isDailyLimitReached()) {
            showToast(R.string.maximum_number_of_times);
            return;
        }
        if (isTotalLimitReached()) {
            showToast(R.string.schedules_total);
            return;
        }
        content = pushContentEdit.getText().toString();
        // Runs while currentModel still holds the values it was opened with, because the model
        // only changes in the delayed task below.
        notifyScheduleChanged();

        // The database update and finish() run 300 ms later on the main thread. The model takes
        // the fields and message as they are at that moment, with enable set to 1 and the device
        // id from the current session.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Session session = ZeronerMyApplication.getInstance().getSession();
                currentModel.setBluetoothDeviceId(session.getBluetoothDeviceId());
                currentModel.setDay(day);
                currentModel.setEnable(1);
                currentModel.setMonth(month);
                currentModel.setYear(year);
                currentModel.setHour(hour);
                currentModel.setMinute(minute);
                currentModel.setPushContent(pushContentEdit.getText().toString());
                DbManager.getInstance().update(currentModel);
                DbManager.getInstance().flush();
                finish();
            }
        }, 300);
    }

    private void notifyScheduleChanged() {
        // Code 10000 carries the model object itself and is posted before saveSchedule runs, so it
        // has already gone out even if saveSchedule stops early.
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 10000, currentModel));

        saveSchedule();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // year, month and day are not saved, so after recreation a new reminder starts with them
        // at 0 until a date is picked again.
        outState.putInt("hour", hour);
        outState.putInt("minute", minute);
    }

}
