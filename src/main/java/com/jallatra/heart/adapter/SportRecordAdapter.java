/*
 * Binds TbV3SportModel records to rows showing the sport icon and name, start and end time,
 * calories, a completion ring and a date header. Each sport type picks a colour shared by the name
 * text and the ring. The date header shows only when a record's date differs from the record just
 * above, so records of one day must sit next to each other in sports for it to appear once per
 * day.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.ui.ArcTextView;
import com.jallatra.heart.ui.RoundProgressBar;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportNewType;

import java.util.ArrayList;

public class SportRecordAdapter extends BaseAdapter {
	private Context context = null;

	private ArrayList<TbV3SportModel> sports = null;

	/**
	 * The list is held by reference, so changes to it show only after notifyDataSetChanged.
	 */
	public SportRecordAdapter(Context context, ArrayList<TbV3SportModel> sports) {
		this.context = context;
		this.sports = sports;
	}

	@Override
	public int getCount() {
		return sports.size();
	}

	@Override
	public Object getItem(int position) {
		return sports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SportRecordHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_activity_fragment_item, null);
			holder = new SportRecordHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ivSportType);
			holder.startTimeView = (TextView) convertView.findViewById(R.id.tvClockStartTime);
			holder.endTimeView = (TextView) convertView.findViewById(R.id.tvClockEndTime);
			holder.calorieView = (TextView) convertView.findViewById(R.id.tvCalorie);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
			holder.sportNameView = (ArcTextView) convertView.findViewById(R.id.tvSportTypeName);
			convertView.setTag(holder);
		} else {
			holder = (SportRecordHolder) convertView.getTag();
		}
		TbV3SportModel model = sports.get(position);
		// When getSportTypeByValue returns null, none of the icon, name or colour is set for this
		// row.
		SportNewType sporttype = HeartUtils.getSportTypeByValue(model.getSport_type());
		if (sporttype != null) {
			// Sport types fall into five colour groups; a type in none of them still gets its icon
			// and name below but no colour change.
			if (sporttype == SportNewType.SPORT_TYPE_BADMINTON || sporttype == SportNewType.SPORT_TYPE_BASKETBALL
					|| sporttype == SportNewType.SPORT_TYPE_BOWLING || sporttype == SportNewType.SPORT_TYPE_TENNIS
					|| sporttype == SportNewType.SPORT_TYPE_PINGPONG) {
				int color = Color.argb(255, 153, 0, 255);
				holder.sportNameView.setTextColor(Color.argb(255, 153, 0, 255));
				holder.sportNameView.invalidate();
				holder.progressBar.setPaintColor(color);
			} else if (sporttype == SportNewType.SPORT_TYPE_BODY || sporttype == SportNewType.SPORT_TYPE_DANCE
					|| sporttype == SportNewType.SPORT_TYPE_SLAP || sporttype == SportNewType.SPORT_TYPE_PUSHUP
					|| sporttype == SportNewType.SPORT_TYPE_SITUP) {
				int color = Color.argb(255, 255, 60, 160);
				holder.sportNameView.setTextColor(Color.argb(255, 255, 60, 160));
				holder.sportNameView.invalidate();
				holder.progressBar.setPaintColor(color);
			} else if (sporttype == SportNewType.SPORT_TYPE_CLIMBING || sporttype == SportNewType.SPORT_TYPE_MOUNT
					|| sporttype == SportNewType.SPORT_TYPE_SKATE || sporttype == SportNewType.SPORT_TYPE_SKEE) {
				int color = Color.argb(255, 0, 102, 255);
				holder.sportNameView.setTextColor(Color.argb(255, 0, 102, 255));
				holder.sportNameView.invalidate();
				holder.progressBar.setPaintColor(color);
			} else if (sporttype == SportNewType.SPORT_TYPE_GYMNASIUM || sporttype == SportNewType.SPORT_TYPE_PULLUP
					|| sporttype == SportNewType.SPORT_TYPE_WALKING
					|| sporttype == SportNewType.SPORT_TYPE_SHUTTLECOCK || sporttype == SportNewType.SPORT_TYPE_YOGA) {
				int color = Color.argb(255, 102, 204, 102);
				holder.sportNameView.setTextColor(Color.argb(255, 102, 204, 102));
				holder.sportNameView.invalidate();
				holder.progressBar.setPaintColor(color);
			} else if (sporttype == SportNewType.SPORT_TYPE_FOOTBALL || sporttype == SportNewType.SPORT_TYPE_CYCLING
					|| sporttype == SportNewType.SPORT_TYPE_JUMP || sporttype == SportNewType.SPORT_TYPE_VOLLEYBALL) {
				int color = Color.argb(255, 255, 153, 0);
				holder.sportNameView.setTextColor(Color.argb(255, 255, 153, 0));
				holder.sportNameView.invalidate();
				holder.progressBar.setPaintColor(color);
			}
			holder.icon.setImageResource(sporttype.getSportRes());
			holder.sportNameView.setText(context.getResources().getString(sporttype.getSportName()));
			holder.sportNameView.invalidate();
		}
		// Start and end times are divided by 60 and taken modulo 60 for the two fields, so 545
		// gives 9 and 5, each passed through padTwoDigits.
		holder.startTimeView.setText(HeartUtils.padTwoDigits((model.getStart_time() / 60)) + ":"
				+ HeartUtils.padTwoDigits(model.getStart_time() % 60));

		holder.endTimeView.setText(HeartUtils.padTwoDigits(model.getEnd_time() / 60) + ":"
				+ HeartUtils.padTwoDigits(model.getEnd_time() % 60));
		holder.calorieView
				.setText(context.getString(R.string.calerie, "" + model.getCalorie()));
		holder.progressBar.setProgress((int) model.getComplete_progress());

		// Type 7 overrides the name set above with the running string; it runs after the generic
		// name, so it wins.
		if (model.getSport_type() == 7) {
			holder.sportNameView.setText(context.getString(R.string.running));
		}

		long currentDay = model.getDate();

		// Today is formatted as a yyyyMMdd string and parsed to a long, so the match needs model
		// dates stored as the same eight-digit number.
		String nowDayString = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");

		if (currentDay == HeartUtils.parseLongOrDefault(nowDayString, 0)) {
			holder.dateView.setText(R.string.tv_today);
		} else {
			// Other days show the raw stored number, not a formatted date.
			holder.dateView.setText(currentDay + "");
		}

		// The parameter is reused to index the record just above this one.
		position -= 1;

		long lastDay = 0;

		// For the first row there is no previous record, so lastDay stays 0 and the header shows
		// unless the record's date is itself 0.
		if (position >= 0 && position < sports.size()) {
			lastDay = sports.get(position).getDate();
		}

		// only the first record of a day shows the date header
		if (currentDay != lastDay) {
			holder.dateView.setVisibility(View.VISIBLE);
		} else {
			holder.dateView.setVisibility(View.GONE);
		}
		HeartUtils.setMyriadFont(holder.calorieView, holder.endTimeView, holder.startTimeView, holder.dateView);
		return convertView;
	}

	class SportRecordHolder {
		ImageView icon;
		TextView startTimeView;
		TextView endTimeView;
		TextView calorieView;
		RoundProgressBar progressBar;
		TextView dateView;
		ArcTextView sportNameView;

	}
}
