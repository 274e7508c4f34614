/*
 * Lists AlarmModel entries as day choices, each row showing alarm.getDay() beside a check box
 * drawn from alarm.isCheck(). No click handling is set here, so a row only reflects its model and
 * shows a changed flag after the list is redrawn.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.model.AlarmModel;
import com.jallatra.heart.util.HeartUtils;

import java.util.ArrayList;

public class DataPickerAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<AlarmModel> days = null;

	public DataPickerAdapter(Context context, ArrayList<AlarmModel> days) {
		this.context = context;
		this.days = days;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DataPickerHolder holder = null;
		final AlarmModel alarm = days.get(position);
		if (convertView == null) {
			holder = new DataPickerHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_datapicker_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.checkBoxView = (TextView) convertView.findViewById(R.id.checkBox);
			// The check box is made visible once, when the row is inflated; recycled rows keep
			// that visibility.
			holder.checkBoxView.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (DataPickerHolder) convertView.getTag();
		}
		holder.textView.setText(alarm.getDay());
		// The drawable is chosen on every bind from the model flag, so a recycled row always shows
		// the state of the day it now holds.
		holder.checkBoxView.setBackgroundResource(alarm.isCheck() ? R.drawable.dx_checkbox_on
				: R.drawable.dx_checkbox_off);
		HeartUtils.setMyriadFont(holder.textView,holder.checkBoxView);

		return convertView;
	}

	class DataPickerHolder {
		TextView textView;
		TextView checkBoxView;
	}
}
