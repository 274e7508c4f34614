/*
 * Lists the alarms stored for the currently connected Bluetooth device and lets the user open, add
 * or toggle them. All alarms live in the "param_json" preference as one JSON object keyed by
 * device id, whose value is a JSON array string of objects with string fields "id", "hour",
 * "minute" and "week". loadAlarms parses that entry into alarmList, the list the adapter shares,
 * and refreshAlarms reloads it when notification type 1048583 or 1048610 arrives. The right title
 * text opens AlarmAddAct in save mode, and a row tap opens it in delete mode with the tapped
 * model. initView must create alarmList before the first loadAlarms call.
 */
package com.jallatra.heart.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseAct;
import com.jallatra.heart.adapter.AlarmSettingAdapter;
import com.jallatra.heart.model.AlarmModel;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONObject;

@ELayout(Layout = R.layout.acitivty_alarm_setting)
public class AlarmSettingAct extends IWOWNBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener
{
	@EWidget(id = R.id.goBack)
	private ImageView goBack;
	@EWidget(id = R.id.title)
	private TextView tvTitle;

	@EWidget(id = R.id.listView)
	private ListView alarmListView;

	@EWidget(id = R.id.tvRight)
	private TextView tvRight;
	@EWidget(id = R.id.btnAddAlarm)
	private Button btnAdd;

	/**
	 * The adapter holds this same instance, so loadAlarms clears and refills it in place;
	 * assigning a new list here would leave the adapter showing the old rows.
	 */
	private ArrayList<AlarmModel> alarmList;
	private AlarmSettingAdapter alarmAdapter;

	/**
	 * 从闹钟列表里取出数据
	 */
	private void loadAlarms()
	{
		// With nothing stored the default is empty, the parse is skipped and the list stays empty.
		String json = PrefsUtil.getString(AlarmSettingAct.this, "param_json", "");
		// Cleared before parsing so stale rows disappear even when the stored text is empty or
		// unreadable.
		alarmList.clear();

		if (!HeartUtils.isEmptyString(json))
		{
			try
			{
				JSONObject obj = new JSONObject(json);
				// Only the entry for the current device id is read, so each paired device keeps
				// its own alarm list.
				String allAlarm = obj.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
				if (HeartUtils.isEmptyString(allAlarm))
				{
					return;
				}
				JSONArray jArray = new JSONArray(allAlarm);

				for (int index = 0; index < jArray.length(); index++)
				{
					JSONObject subObj = jArray.optJSONObject(index);
					if (subObj == null)
					{
						continue;
					}
					AlarmModel alarm = new AlarmModel();
					// Values are stored as strings; a missing or non-numeric field becomes 0.
					alarm.setAlarmId(HeartUtils.parseIntOrDefault(subObj.optString("id"), 0));
					alarm.setHour(HeartUtils.parseIntOrDefault(subObj.optString("hour"), 0));
					alarm.setMinute(HeartUtils.parseIntOrDefault(subObj.optString("minute"), 0));
					int week=HeartUtils.parseIntOrDefault(subObj.optString("week"),0);
					// Bit 7 of week drives the row's on/off state; bits 0 to 6 become the day
					// text.
					boolean checkRepate = isRepeatWeek(week);
					alarm.setDay(formatWeekDays(week));
					alarm.setIsCheck(checkRepate);
					alarm.setWeek(week);

					alarmList.add(alarm);
				}

			} catch (Exception e)
			{
				// Rows parsed before a failing entry stay in the list.
				e.printStackTrace();
			}

		}
	}

	/**
	 * 更新闹钟列表
	 */
	private void refreshAlarms(INotification iNotification)
	{
		loadAlarms();
		// Needed because the list is mutated in place rather than handed to the adapter again.
		alarmAdapter.notifyDataSetChanged();
	}

	/**
	 * 是否重复
	 */
	private boolean isRepeatWeek(int week){
		return HeartUtils.isBitSet(7,week);
	}

	/**
	 * Returns true when there is no stored text, no device id, no entry for that device or an
	 * empty array; a parse error falls through to false.
	 */
	private boolean isAlarmSettingEmpty(String json){
		if (HeartUtils.isEmptyString(json))
		{
			return true;
		}
		if (HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId()))
		{
			return true;
		}
		try
		{
			JSONObject obj = new JSONObject(json);
			String allAlarm = obj.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
			if (HeartUtils.isEmptyString(allAlarm))
			{
				return true;
			}
			JSONArray jArray = new JSONArray(allAlarm);
			if (jArray.length() == 0)
			{
				return true;
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 添加按钮点击
	 */
	private void onAddAlarmClick()
	{

		// With no alarms yet the add screen opens straight away; otherwise the stored count is
		// checked against AlarmAddAct.MAX_ALARMS first.
		String json = PrefsUtil.getString(AlarmSettingAct.this, "param_json", "");
		//第一次设置闹钟
		if(isAlarmSettingEmpty(json)){
			Intent intent = new Intent(AlarmSettingAct.this, AlarmAddAct.class);
			intent.putExtra("key", AlarmAddAct.AlarmType.ALARM_SAVE);
			startActivity(intent);
		}else{
			try{
				JSONObject obj = new JSONObject(json);
				String allAlarm = obj.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
				if (HeartUtils.isEmptyString(allAlarm))
				{
					return;
				}
				JSONArray jArray = new JSONArray(allAlarm);
				// At or above the limit only a toast is shown and no screen opens.
				if (jArray.length() >= AlarmAddAct.MAX_ALARMS)
				{
					showToast(R.string.alerm_more);
					return;
				}
				Intent intent = new Intent(AlarmSettingAct.this, AlarmAddAct.class);
				intent.putExtra("key", AlarmAddAct.AlarmType.ALARM_SAVE);
				startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.goBack:
				finish();
				break;
			// tvRight serves as the add button, since btnAdd is hidden in initView.
			case R.id.tvRight:
				onAddAlarmClick();
				break;

			default:
				break;
		}
	}

	@Override
	public void registNotifications()
	{
	}

	@Override
	public void removeNotifications()
	{

	}

	@Override
	public void initView(View layoutView, Bundle savedInstanceState)
	{
		goBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		tvTitle.setText(R.string.alerm_setting);
		alarmList = new ArrayList<AlarmModel>();
		loadAlarms();
		Session session=ZeronerMyApplication.getInstance().getSession();
		// The 24-hour choice is read from the preference file named by the device id (empty name
		// when there is no id) under "target_hour" and passed to the adapter.
		boolean is24Hour=PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),HeartUtils.emptyToDefault(session.getBluetoothDeviceId(),""),"target_hour");

		/*The selection is 24-hour format */
		alarmAdapter = new AlarmSettingAdapter(this, alarmList,is24Hour);
		alarmListView.setAdapter(alarmAdapter);
		// Dividers are removed by both nulling the drawable and zeroing its height.
		alarmListView.setDivider(null);
		alarmListView.setDividerHeight(0);
		alarmListView.setOnItemClickListener(this);

		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.add_alerm);
		btnAdd.setVisibility(View.GONE);
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[] { "RES_PROJECT_PUBLIC" };
	}

	@Override
	public void handNotification(INotification iNotification)
	{
		String cmd = iNotification.getName();
		if ("RES_PROJECT_PUBLIC".equals(cmd))
		{
			switch (iNotification.getType())
			{
				// Both types reload alarms from preferences and redraw the list.
				case 1048583:
				case 1048610:
					refreshAlarms(iNotification);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void handleException(SoftException softException)
	{

	}

	/**
	 * Bit 0 is Sunday through bit 6 Monday, and bit 7 adds the repeat label in front. For example,
	 * bits 7, 0 and 6 set give the repeat text, then Sunday, then Monday, joined by commas.
	 */
	private String formatWeekDays(int week){
		StringBuffer sbDays = new StringBuffer();
		boolean isSunday = HeartUtils.isBitSet(0, week);
		boolean isSaturday = HeartUtils.isBitSet(1, week);
		boolean isFriday = HeartUtils.isBitSet(2, week);
		boolean isThursday = HeartUtils.isBitSet(3, week);
		boolean isWednesday = HeartUtils.isBitSet(4, week);
		boolean isTuesday = HeartUtils.isBitSet(5, week);
		boolean isMonday = HeartUtils.isBitSet(6, week);
		boolean isRepeat=HeartUtils.isBitSet(7,week);

		if (isRepeat)
		{
			sbDays.append(getResources().getString(R.string.repeat_week)+",");
		}
		if (isSunday)
		{
			sbDays.append(getResources().getString(R.string.sunday)+",");
		}
		if (isSaturday)
		{
			sbDays.append(getResources().getString(R.string.saturday)+",");
		}
		if (isFriday)
		{
			sbDays.append(getResources().getString(R.string.friday)+",");
		}
		if (isThursday)
		{
			sbDays.append(getResources().getString(R.string.thursday)+",");
		}
		if (isWednesday)
		{
			sbDays.append(getResources().getString(R.string.wednesday)+",");
		}
		if (isTuesday)
		{
			sbDays.append(getResources().getString(R.string.tuesday)+",");
		}
		if (isMonday)
		{
			sbDays.append(getResources().getString(R.string.monday)+",");
		}
		if(sbDays.length()>0){
			// Drops the trailing comma; a week with no bits set yields an empty string.
			return   sbDays.toString().substring(0,	sbDays.length()-1);
		}
		return  sbDays.toString();
	}

	/**
	 * The list switch of one alarm was flipped: stores its on/off as bit 7 of the alarm's week in
	 * "param_json" and sends the alarm to the band (1048583).
	 */
	public void onAlarmSwitched(AlarmModel alarm)
	{
		// The switch state has already been written to the model by the caller; this turns it into
		// bit 7 while keeping the day bits.
		int week = alarm.isCheck() ? HeartUtils.setBit(7, alarm.getWeek()) : HeartUtils.clearBit(7, alarm.getWeek());
		alarm.setWeek(week);
		alarm.setDay(formatWeekDays(week));
		String deviceId = ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId();
		try
		{
			// The "{}" and "[]" defaults let the update parse even when nothing is stored yet.
			JSONObject obj = new JSONObject(PrefsUtil.getString(this, "param_json", "{}"));
			JSONArray jArray = new JSONArray(obj.optString(deviceId, "[]"));
			for (int index = 0; index < jArray.length(); index++)
			{
				JSONObject subObj = jArray.optJSONObject(index);
				// Matches by id, so every stored entry with this id gets the new week.
				if (subObj != null && HeartUtils.parseIntOrDefault(subObj.optString("id"), 0) == alarm.getAlarmId())
				{
					subObj.put("week", "" + week);
				}
			}
			// The array goes back as a string, the same form loadAlarms reads through optString
			// and new JSONArray.
			obj.put(deviceId, jArray.toString());
			PrefsUtil.putString(this, "param_json", obj.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			// If storing fails nothing is sent, so the stored alarms and the notification keep the
			// same state.
			return;
		}
		// The keys are spelled exactly as the receiver of type 1048583 reads them.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("alermId", alarm.getAlarmId());
		map.put("alerm_week_day", week);
		map.put("ALERM_HOUR", alarm.getHour());
		map.put("ALERM_MINUE", alarm.getMinute());
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048583, map));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The item comes from the adapter; a null result opens nothing.
		AlarmModel alarmModel = (AlarmModel) parent.getItemAtPosition(position);
		if(alarmModel==null){
			return;
		}
		Intent intent = new Intent(AlarmSettingAct.this, AlarmAddAct.class);
		intent.putExtra("key", AlarmAddAct.AlarmType.ALARM_DELETE);
		intent.putExtra("data_value",alarmModel );
		startActivity(intent);
	}
}
