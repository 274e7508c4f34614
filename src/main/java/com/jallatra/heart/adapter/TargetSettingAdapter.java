/*
 * Renders each TbV3SportGroupModel as a row with the sport's icon and name, an amount that depends
 * on the sport, an approximate calorie goal and the days it repeats on. The sport value is
 * resolved through HeartUtils.getSportTypeByValue, and getRepeatText builds the repeat line from
 * the weekday bit mask. A right-hand part of each row, sized by the width given to the
 * constructor, reports its position to OnItemActionListener when clicked. The adapter itself
 * changes nothing in the list.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportNewType;

import java.util.List;

public class TargetSettingAdapter extends BaseAdapter {

	private List<TbV3SportGroupModel> targetList = null;
	private Context context = null;
	private int itemWidth = 0;

	/**
	 * Callback for a click on a row's right-hand part; DrinkListAdapter uses it too.
	 */
	public interface OnItemActionListener {
		public void onItemAction(View view, int positon);
	}

	private OnItemActionListener listener = null;

	public TargetSettingAdapter(List<TbV3SportGroupModel> targetList, Context context, int itemWidth,
			OnItemActionListener listener) {
		this.targetList = targetList;
		this.context = context;
		this.itemWidth = itemWidth;
		this.listener = listener;
	}

	/**
	 * Bit 6 of the week mask is Monday, down to bit 0 for Sunday, and the bits are checked in
	 * weekday order so Monday comes first. For a mask of 65 (bits 6 and 0), the result is the
	 * repeat label, a space, then the Monday and Sunday labels, each followed by a comma,
	 * including the last. A mask of 0 leaves just the label and the space. An exception keeps
	 * whatever was appended so far.
	 */
	public String getRepeatText(TbV3SportGroupModel model) {
		StringBuffer repeatDate = new StringBuffer();
		try {
			int week = model.getWeekRepeat();
			repeatDate.append(context.getString(R.string.repeat) + " ");
			if (HeartUtils.isBitSet(6, week)) {
				repeatDate.append(context.getString(R.string.monday) + ",");
			}
			if (HeartUtils.isBitSet(5, week)) {
				repeatDate.append(context.getString(R.string.tuesday) + ",");
			}
			if (HeartUtils.isBitSet(4, week)) {
				repeatDate.append(context.getString(R.string.wednesday) + ",");
			}
			if (HeartUtils.isBitSet(3, week)) {
				repeatDate.append(context.getString(R.string.thursday) + ",");
			}
			if (HeartUtils.isBitSet(2, week)) {
				repeatDate.append(context.getString(R.string.friday) + ",");
			}
			if (HeartUtils.isBitSet(1, week)) {
				repeatDate.append(context.getString(R.string.saturday) + ",");
			}
			if (HeartUtils.isBitSet(0, week)) {
				repeatDate.append(context.getString(R.string.sunday) + ",");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return repeatDate.toString();
	}

	@Override
	public int getCount() {
		return this.targetList.size();
	}

	@Override
	public Object getItem(int position) {
		return targetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TargetViewHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ui_target_setting, parent, false);
			holder = new TargetViewHolder();
			holder.leftItem = view.findViewById(R.id.item_left);
			holder.rightItem = view.findViewById(R.id.item_right);
			holder.image = (ImageView) view.findViewById(R.id.ivTargetSetting);
			holder.stepsText = (TextView) view.findViewById(R.id.tvSportSteps);
			holder.repeatText = (TextView) view.findViewById(R.id.tvSportRepeat);
			holder.valueText = (TextView) view.findViewById(R.id.tvSportValue);
			holder.typeText = (TextView) view.findViewById(R.id.tvSportType);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TargetViewHolder) view.getTag();
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftItem.setLayoutParams(params);

		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(itemWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightItem.setLayoutParams(rightParams);
		// The position tag is refreshed on each bind, so a recycled row reports the position it
		// shows now rather than the one it was inflated for.
		holder.rightItem.setTag(position);
		holder.rightItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					int position = (Integer) view.getTag();
					listener.onItemAction(view, position);
				}

			}
		});

		TbV3SportGroupModel target = targetList.get(position);
		SportNewType type = HeartUtils.getSportTypeByValue(target.getSportType());
		// When the value maps to no known type, nothing in the row is set, so a recycled row keeps
		// the image and texts of its previous target.
		if (type != null) {
			holder.image.setImageResource(type.getSportRes());
			holder.typeText.setText(type.getSportName());
			// Walking shows steps with the daily-steps label, the five counted exercises show a
			// bare count, and every other type shows its duration with the minute label.
			if (type == SportNewType.SPORT_TYPE_WALKING) {
				holder.stepsText.setText(target.getSportSteps() + context.getString(R.string.day_steps));
			} else if (type == SportNewType.SPORT_TYPE_SITUP || type == SportNewType.SPORT_TYPE_PULLUP
					|| type == SportNewType.SPORT_TYPE_PUSHUP || type == SportNewType.SPORT_TYPE_JUMP || type == SportNewType.SPORT_TYPE_SLAP) {
				holder.stepsText.setText(target.getCount() + "");
			} else {
				holder.stepsText.setText(target.getDuration() + context.getString(R.string.time_minute_name));
			}
			holder.valueText.setText(
					"~" + context.getString(R.string.calerie, (target.getGoalCalorie())));
			holder.repeatText.setText(getRepeatText(target));

			HeartUtils.setMyriadFont(holder.repeatText, holder.stepsText, holder.typeText, holder.valueText);
		}
		return view;
	}

	private class TargetViewHolder {
		View leftItem, rightItem;
		ImageView image;
		TextView stepsText, repeatText, valueText, typeText;
	}

}
