package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.setting.AlarmSettingAct;
import com.jallatra.heart.model.AlarmModel;

import java.util.ArrayList;

/**
 * Lists alarms. With is24Hour the time is shown as 24-hour with the AM/PM label hidden; otherwise
 * it is shown as 12-hour with AM or PM.
 */
public class AlarmSettingAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<AlarmModel> alarms = null;
	private boolean is24Hour;

	public AlarmSettingAdapter(Context context, ArrayList<AlarmModel> alarms, boolean is24Hour) {
		this.context = context;
		this.alarms = alarms;
		this.is24Hour = is24Hour;

	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmSettingHolder holder = null;
		if (convertView == null) {
			holder = new AlarmSettingHolder();
			convertView = View.inflate(context, R.layout.ui_alarm_setting_item, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			holder.checkBoxView = (TextView) convertView.findViewById(R.id.checkBox);
			holder.tipView = (TextView) convertView.findViewById(R.id.tvTip);
			holder.amPmView = (TextView) convertView.findViewById(R.id.aPTime);
			convertView.setTag(holder);
		} else {
			holder = (AlarmSettingHolder) convertView.getTag();
		}
		final AlarmModel alarm = alarms.get(position);
		String timeString = "";
		if (is24Hour) {
			holder.amPmView.setVisibility(View.INVISIBLE);
			// Both parts are padded to two digits, so hour 7, minute 5 shows "07:05".
			timeString += ((alarm.getHour() < 10) ? ("0" + alarm.getHour()) : alarm.getHour()) + ":";
			timeString += ((alarm.getMinute() >= 0 && alarm.getMinute() < 10) ? "0" : "") + alarm.getMinute();
		} else {
			holder.amPmView.setVisibility(View.VISIBLE);
			holder.amPmView.setText("AM");
			// Hour 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 become 01 to 11 PM.
			int hour = alarm.getHour();
			if (hour >= 12) {
				holder.amPmView.setText("PM");
				if (hour != 12) {
					hour = hour - 12;
				}
			}
			if (hour == 0) {
				hour = 12;
			}
			timeString += ((hour < 10) ? ("0" + hour) : hour) + ":";
			timeString += ((alarm.getMinute() >= 0 && alarm.getMinute() < 10) ? "0" : "") + alarm.getMinute();
		}
		holder.timeView.setText(timeString);

		// The listener is set on every bind, so a recycled view toggles the alarm it shows now.
		// The click flips the model flag, hands it to AlarmSettingAct to store and send to the
		// band, and redraws the list from it.
		holder.checkBoxView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alarm.setIsCheck(alarm.isCheck() ? false : true);
				if (context instanceof AlarmSettingAct) {
					((AlarmSettingAct) context).onAlarmSwitched(alarm);
				}
				notifyDataSetChanged();
			}
		});
		holder.checkBoxView
				.setBackgroundResource(alarm.isCheck() ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);

		holder.tipView.setText(alarm.getDay());
		return convertView;
	}

	class AlarmSettingHolder {
		TextView timeView;
		TextView amPmView;
		TextView checkBoxView;
		TextView tipView;
	}
}
