/*
 * Edits the sedentary-reminder settings of the current Bluetooth device: an on/off switch, a start
 * and end time, and a set of repeat days. The settings live in one preference string,
 * param_jiuzuo_json. It is a JSON object keyed by device id, and each value is itself a JSON
 * string holding alerm_week_day, START_HOUR, START_MINUTE, END_HOUR and END_MINUTE. initView reads
 * the 24-hour flag and then calls loadAlarmSettings, which fills the fields and widgets. The time
 * pickers and the repeat-day result change only the fields, and saveAlarm validates them, writes
 * this device's entry back and sends it on as a CMD_PROJECT_PUBLIC notification.
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.model.AlarmModel;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.DateUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONObject;

/**
 * 久坐提醒
 */
@ELayout(Layout = R.layout.activity_sedentary)
public class SedentaryAct extends IWOWNBaseAct implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	@EWidget(id = R.id.goBack)
	private ImageView goBackButton;
	
	@EWidget(id = R.id.title)
	private TextView titleView;
	
	
	@EWidget(id = R.id.jiuZuoCheckBox)
	private CheckBox jiuZuoCheckBox;
	
	@EWidget(id = R.id.startTimeLayout)
	private RelativeLayout startTimeLayout;
	
	@EWidget(id = R.id.tvStartTimeSetting)
	private TextView startTimeText;
	
	@EWidget(id = R.id.endTimeLayout)
	private RelativeLayout endTimeLayout;

	@EWidget(id = R.id.tvEndTimeSetting)
	private TextView endTimeText;
	
	@EWidget(id = R.id.repeatLayout)
	private RelativeLayout repeatLayout;
	
	@EWidget(id = R.id.repeatTextView)
	private TextView repeatTextView;
	
	
	@EWidget(id = R.id.btnAddAlarm)
	private Button addAlarmButton;
	
	
	/**
	 * Seven rows, one per day index 0 to 6. buildAlarmList creates them, or they are replaced by
	 * the list carried in a RES_PROJECT_PUBLIC notification, and they are handed to the repeat
	 * picker.
	 */
	private ArrayList<AlarmModel> alarmList;
	
	/**
	 * The hour and minute fields are always combined as hour*60+minute, both for formatting and
	 * for validation, so 08:30 is 510.
	 */
	private int startHour = 0;
	private int startMinute = 0;
	private int	endHour = 0;
	private int	endMinute = 0;
	
	/**
	 * Indices for the HeartUtils bit helpers are 0 Sunday, 1 Saturday, 2 Friday, 3 Thursday, 4
	 * Wednesday, 5 Tuesday and 6 Monday; index 7 holds the reminder switch.
	 */
	private int weekDayMask = 0;
	
	/**
	 * The switch state as loaded; onKeyDown compares the checkbox against it to decide whether to
	 * offer saving.
	 */
	private boolean initialJiuZuoChecked = false;
	
	
	/**
	 * Read in initView before loadAlarmSettings runs, because every time label is formatted with
	 * it.
	 */
	private boolean use24HourFormat;
	
	/**
	 * Copies only START_HOUR, END_HOUR and alerm_week_day, each turned into a string by optString,
	 * so a stored hour of 8 is sent as "8". Minutes are not part of the sent map.
	 */
	private HashMap<String, Object> getMap(JSONObject json){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("START_HOUR", json.optString("START_HOUR"));
		map.put("END_HOUR", json.optString("END_HOUR"));
		map.put("alerm_week_day", json.optString("alerm_week_day"));
		return map;
	}
	
	
	private void loadAlarmSettings() {
		try {
			// The checkbox is set from the stored index-7 bit even when the later device-id check
			// returns early.
			initialJiuZuoChecked = isB7Enabled();
			if(initialJiuZuoChecked){
				jiuZuoCheckBox.setChecked(true);
			}else{
				jiuZuoCheckBox.setChecked(false);
			}
			
			JSONObject allObject = null ;
			JSONObject object = null;
			String jiuzuoJSON = PrefsUtil.getString(this, "param_jiuzuo_json","");
			
			// With no device id there is no entry to read, so the time and repeat labels keep
			// their layout defaults.
			if(HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId())){
				return;
			}
			// A missing preference or a missing device entry becomes an empty object, so every
			// optInt below gives 0. That means 00:00 to 00:00 with no days.
			if(!HeartUtils.isEmptyString(jiuzuoJSON)){
				
				allObject = new JSONObject(jiuzuoJSON);
			}else{
				
				allObject = new JSONObject();
			}
			String deviceJson =allObject.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
			if(!HeartUtils.isEmptyString(deviceJson)){
				object = new JSONObject(deviceJson);
			}else{
				object = new JSONObject();
			}
			
			weekDayMask =object.optInt("alerm_week_day");
			// alarmList is rebuilt from the loaded mask so the repeat picker opens with the stored
			// days ticked.
			buildAlarmList(weekDayMask);
			startHour = object.optInt("START_HOUR");
			endHour = object.optInt("END_HOUR");
			
			startMinute = object.optInt("START_MINUTE");
			endMinute = object.optInt("END_MINUTE");
			
			int minutes = startHour*60+startMinute;
			String start = DateUtil.formatMinutes(minutes , use24HourFormat);
			
			
			// The end is capped at 24*60 = 1440 minutes; for example, a stored 23:30 gives 1410
			// and passes through unchanged.
			int endMinutes = endHour*60+endMinute > 24*60 ? 24*60 : endHour*60+endMinute;
			String end = DateUtil.formatMinutes(endMinutes , use24HourFormat);
			
			
			startTimeText.setText(start);
			endTimeText.setText(end);
			
			// Only day bits produce text; when there are none, the please-choose string is shown
			// instead of an empty label.
			repeatTextView.setText(HeartUtils.emptyToDefault(weekDaysText(weekDayMask),getResources().getString(R.string.plsase_choosen)));
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	

	/**
	 * 根据weekDays构建alarmList
	 * 
	 * @param weekDays
	 */
	private void buildAlarmList(int weekDays) {
		// Row i takes its name from DateUtil.getWeekDayName(i) and its tick from bit i of
		// weekDays. Every row gets alarm id 0.
		alarmList = new ArrayList<>();
		for (int i = 0; i <= 6; i++) {
			AlarmModel am = new AlarmModel();
			am.setAlarmId(0);
			am.setDay(DateUtil.getWeekDayName(i, this));
			if (HeartUtils.isBitSet(i, weekDays)) {
				am.setIsCheck(true);
			} else {
				am.setIsCheck(false);
			}
			alarmList.add(am);
		}
	}

	private void onAlarmSettingsReceived(INotification notification) {
		
		// The mask is rebuilt from scratch, which clears the switch bit as well; saveAlarm sets
		// that bit again from the checkbox before storing.
		this.weekDayMask = 0;
		
		// This list replaces alarmList, so the next opening of the picker shows these choices.
		alarmList = (ArrayList<AlarmModel>) notification.getObj();

		StringBuffer buffer = new StringBuffer();
		for (AlarmModel model : alarmList) {
			if (model.isCheck()) {
				buffer.append(model.getDay() + "" + ",");
				// Days are matched against the localized name strings, so a row's day must equal
				// the resource text exactly. A ticked row that matches no name adds label text but
				// no bit.
				if (model.getDay().equals(getResources().getString(R.string.sunday))) {
					weekDayMask = HeartUtils.setBit(0, weekDayMask);
				}
				if (model.getDay().equals(getResources().getString(R.string.saturday))) {
					weekDayMask = HeartUtils.setBit(1, weekDayMask);
				}
				if (model.getDay().equals(getResources().getString(R.string.friday))) {
					weekDayMask = HeartUtils.setBit(2, weekDayMask);
				}
				if (model.getDay().equals(getResources().getString(R.string.thursday))) {
					weekDayMask = HeartUtils.setBit(3, weekDayMask);
				}
				if (model.getDay().equals(getResources().getString(R.string.wednesday))) {
					weekDayMask = HeartUtils.setBit(4, weekDayMask);
				}
				if (model.getDay().equals(getResources().getString(R.string.tuesday))) {
					weekDayMask = HeartUtils.setBit(5, weekDayMask);
				}
				if (model.getDay().equals(getResources().getString(R.string.monday))) {
					weekDayMask = HeartUtils.setBit(6, weekDayMask);
				}
			}
		}

		// The trailing comma is trimmed, so "Monday,Friday," is shown as "Monday,Friday".
		if (buffer.length() > 0) {
			String date = buffer.toString().substring(0, buffer.toString().length() - 1);
			repeatTextView.setText(date);
			
		}else{
			repeatTextView.setText(R.string.plsase_choosen);
		}
		
	}
	
	
	
	/**
	 * Turns a mask back into comma-joined day names in bit order, starting with Sunday. It returns
	 * an empty string when no day bit is set, and it ignores bit 7.
	 */
	private String weekDaysText(int weekDays){
		StringBuffer buffer = new StringBuffer();
		
		if(HeartUtils.isBitSet(0, weekDays)){
			buffer.append(getResources().getString(R.string.sunday) + "" + ",");
		}
		if(HeartUtils.isBitSet(1, weekDays)){
			buffer.append(getResources().getString(R.string.saturday) + "" + ",");
		}
		if(HeartUtils.isBitSet(2, weekDays)){
			buffer.append(getResources().getString(R.string.friday) + "" + ",");
		}
		
		if(HeartUtils.isBitSet(3, weekDays)){
			buffer.append(getResources().getString(R.string.thursday) + "" + ",");
		}
		
		if(HeartUtils.isBitSet(4, weekDays)){
			buffer.append(getResources().getString(R.string.wednesday) + "" + ",");
		}
		
		if(HeartUtils.isBitSet(5, weekDays)){
			buffer.append(getResources().getString(R.string.tuesday) + "" + ",");
		}
		
		if(HeartUtils.isBitSet(6, weekDays)){
			buffer.append(getResources().getString(R.string.monday) + "" + ",");
		}
		
		
		
		
		if(buffer.length()>0){
			String date = buffer.toString().substring(0, buffer.length() - 1);
			return date;
		}else{
			return buffer.toString();
		}
	}
	
	
	
	
	
	/**
	 * Returns true only when the preference exists, this device has an entry, and bit 7 of its
	 * alerm_week_day is set. A parse error yields false.
	 */
	private boolean isB7Enabled(){
		String str = PrefsUtil.getString(this, "param_jiuzuo_json", "");
		if (HeartUtils.isEmptyString(str)) {
			return false;
		}
		
		try {
			if(!HeartUtils.isEmptyString(str)){
				JSONObject allObject = new JSONObject(str);
				String deviceJson =allObject.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
				if(!HeartUtils.isEmptyString(deviceJson)){
					JSONObject  object = new JSONObject(deviceJson);
					if(HeartUtils.isBitSet(7, object.optInt("alerm_week_day"))){
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return false;
	}
	
	
	
	/** show start time picker dialog*/
	private void showStartTimePicker(){
		// The picker opens on the current start time. Choosing a time only updates the field and
		// its label; nothing is stored until saveAlarm runs.
		TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
				startHour = hourOfDay;
				startMinute = minute;
				
				int minutes = startHour*60+startMinute;
				String str = DateUtil.formatMinutes(minutes,use24HourFormat);
				startTimeText.setText(str);
				
			}
		}, startHour, startMinute, use24HourFormat);
		dialog.show(getSupportFragmentManager(), "timeStartPicker");
	}
	/** show end time picker dialog*/
	private void showEndTimePicker(){
		// The picker opens on the current end time. As with the start time, nothing is stored
		// until saveAlarm runs.
		TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
				endHour = hourOfDay;
				endMinute = minute;
				
				int minutes = endHour*60+endMinute;
				String str = DateUtil.formatMinutes(minutes,use24HourFormat);
				endTimeText.setText(str);
				
			}
		}, endHour, endMinute, use24HourFormat);
		dialog.show(getSupportFragmentManager(), "timeEndPicker");
	}
	
	
	private void openRepeatPicker(){
		
		// DataPickerAct gets the WEEK_DAY type and the current rows; a null alarmList is sent as
		// an empty list.
		Intent intent = new Intent(SedentaryAct.this, DataPickerAct.class);
		intent.putExtra("key", DataPickerAct.DataType.WEEK_DAY);
		intent.putExtra("dataList", alarmList ==null ? new ArrayList<AlarmModel>():alarmList);
		startActivity(intent);
		
	}
	
	
	private void saveAlarm(){
		
		// Validation runs on the mask as it stands before the switch bit below is applied.
		if(!validateTimeRange()){
			return ;
		}
		
		try {
			// Only bit 7 follows the checkbox; the day bits are kept.
			weekDayMask =jiuZuoCheckBox.isChecked() ? HeartUtils.setBit(7, weekDayMask) : HeartUtils.clearBit(7, weekDayMask);
			
			
			JSONObject allObject = null ;
			JSONObject object = null;
			String jiuzuoJSON = PrefsUtil.getString(this, "param_jiuzuo_json","");
			
			// With no device id, the method returns without a toast or finish, so the screen stays
			// open.
			if(HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId())){
				return;
			}
			
			if(!HeartUtils.isEmptyString(jiuzuoJSON)){
				
				allObject = new JSONObject(jiuzuoJSON);
			}else{
				
				allObject = new JSONObject();
			}
			// Only this device's entry is rewritten; entries for other device ids in allObject are
			// kept.
			String deviceJson =allObject.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
			if(!HeartUtils.isEmptyString(deviceJson)){
				object = new JSONObject(deviceJson);
			}else{
				object = new JSONObject();
			}
			object.put("alerm_week_day", weekDayMask);
			object.put("START_HOUR", startHour);
			object.put("END_HOUR", endHour);
			
			object.put("START_MINUTE", startMinute);
			object.put("END_MINUTE", endMinute);
			
			
			// The entry is stored as a JSON string, matching how loadAlarmSettings reads it with
			// optString and parses it again.
			allObject.put(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), object.toString());
			PrefsUtil.putString(this, "param_jiuzuo_json", allObject.toString());
			
			// The screen finishes only after the preference write and the notification have both
			// gone through.
			sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048582,getMap(object)));
			showToast(R.string.datapicker_act_setting_success);
			finish();
			
			
			
		} catch (Exception e) {
			// On failure there is no toast and no finish, so the user stays on the screen.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The window must fall within one day, with the end strictly after the start. For example,
	 * 22:00 to 06:00 (1320 against 360) is rejected, and so are equal times. A mask of 0 also
	 * fails, since it has neither days nor the switch bit.
	 */
	private boolean validateTimeRange() {
		int startMinutes = startHour * 60 + startMinute;
		int endMinutes = endHour * 60 + endMinute;

		if (endMinutes <= startMinutes) {
			
			showToast(R.string.starttime_not_more_endtime);
			
			return false;
		}
		
		
		if (weekDayMask == 0) {
			showToast(R.string.plsease_choosen_repleat_week);
			return false;
		}
		
		return true;
	}

	

	

	@Override
	public void handNotification(INotification notification) {
		if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
			
			// Only this type is handled, and its object must be an ArrayList of AlarmModel for
			// onAlarmSettingsReceived's cast to succeed.
			if (notification.getType() == 1048609) {
				onAlarmSettingsReceived(notification);
			}
		}
	}

	@Override
	public void handleException(SoftException e) {
		
	}

	@Override
	public void initView(View contentView, Bundle savedInstanceState) {
		//时间格式
		Session session =  ZeronerMyApplication.getInstance().getSession();
		// The 24-hour flag is stored per device id under target_hour, with an empty key when no
		// device is set. It must be read before loadAlarmSettings formats the times.
		use24HourFormat  = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""), "target_hour");
		
		loadAlarmSettings();
		
		goBackButton.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		
		repeatLayout.setOnClickListener(this);
		jiuZuoCheckBox.setOnCheckedChangeListener(this);
		addAlarmButton.setOnClickListener(this);
		
		titleView.setText(R.string.jiu_zuo_ti_xing);
		

	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{"RES_PROJECT_PUBLIC"};
	}

	/**
	 * Toggling has no immediate effect; the state is read only by saveAlarm and by the back-key
	 * check.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.btnAddAlarm:
			saveAlarm();
			break;
		case R.id.startTimeLayout:
			showStartTimePicker();
			break;
		case R.id.endTimeLayout:
			showEndTimePicker();
			break;
		case R.id.repeatLayout: //重复
			openRepeatPicker();
			break;
		
			

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only a changed switch prompts; time or day edits alone don't. The key is then
			// consumed, so the screen stays open under the prompt.
			if(jiuZuoCheckBox.isChecked() != initialJiuZuoChecked){
				//当前的状态和初始状态不相等
				showConfirmDialog(getResources().getString(R.string.is_save_setting),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Confirming runs the full save, so a failed validation shows its toast
						// and leaves the screen open.
						saveAlarm();
					}
				});
				return true;
			}
		}
		
		
		// Other keys, or Back with an unchanged switch, take the default behaviour.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void registNotifications() {

	}

	@Override
	public void removeNotifications() {

	}

}
