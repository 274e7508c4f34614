/*
 * Binds TbV3DrinkModel entries to list rows showing a time, a day-month-year title, the push text
 * and an enable checkbox, and writes user changes back through DbManager. Toggling the checkbox
 * stores the model's new enable flag. Clicking a row's right-hand part reports its position to the
 * shared OnItemActionListener and then deletes that drink. Every DbManager write here is followed
 * by notifyDrinksChanged. The checkbox handler finds its model through the checkbox tag, so the
 * tag must be current before the checked state is set.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.data.DbManager;
import com.jallatra.heart.model.TbV3DrinkModel;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.List;

public class DrinkListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private List<TbV3DrinkModel> drinkList = null;
	private Context context = null;
	private int itemWidth = 0;
	private boolean is24Hour;

	private TargetSettingAdapter.OnItemActionListener listener;

	public DrinkListAdapter(Context context, List<TbV3DrinkModel> drinkList, int itemWidth,
			TargetSettingAdapter.OnItemActionListener listener, boolean is24Hour) {
		this.drinkList = drinkList;
		this.context = context;
		this.itemWidth = itemWidth;
		this.listener = listener;
		this.is24Hour = is24Hour;
	}

	/**
	 * Maps the boolean to the stored 1/0 flag, persists the model, then announces the change.
	 */
	private void setDrinkEnabled(TbV3DrinkModel drinkModel, boolean enable) {
		drinkModel.setEnable(enable ? 1 : 0);
		DbManager.getInstance().updateDrink(drinkModel);
		DbManager.getInstance().notifyDrinksChanged();
	}

	@Override
	public int getCount() {
		return this.drinkList.size();
	}

	@Override
	public Object getItem(int position) {
		return drinkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		DrinkViewHolder holder;

		if (convertView == null) {
			holder = new DrinkViewHolder();
			view = LayoutInflater.from(ZeronerMyApplication.getInstance()).inflate(R.layout.ui_drink_list_item, null);
			holder.enableCheck = (CheckBox) view.findViewById(R.id.checkBox);
			holder.timeText = (TextView) view.findViewById(R.id.tvTime);
			holder.titleText = (TextView) view.findViewById(R.id.tvPushTitle);
			holder.contentText = (TextView) view.findViewById(R.id.tvPushContent);
			holder.amPmText = (TextView) view.findViewById(R.id.aPTime);
			holder.rightItem = view.findViewById(R.id.item_right);
			// Registered only when the row is first inflated; the handler reads the drink from the
			// checkbox tag, which each bind replaces.
			holder.enableCheck.setOnCheckedChangeListener(this);
			holder.leftItem = view.findViewById(R.id.item_left);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (DrinkViewHolder) view.getTag();
		}
		final TbV3DrinkModel drink = drinkList.get(position);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftItem.setLayoutParams(params);

		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(itemWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightItem.setLayoutParams(rightParams);
		// The click listener is rebuilt on every bind, so the position tag and the captured drink
		// both belong to the row now shown. Deletion runs only when a listener is present, and
		// only after that listener has been told.
		holder.rightItem.setTag(position);
		holder.rightItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					int position = (Integer) view.getTag();
					listener.onItemAction(view, position);
					DbManager.getInstance().deleteDrink(drink);
					DbManager.getInstance().notifyDrinksChanged();
				}

			}
		});

		// Set before setChecked below, because changing the checked state fires onCheckedChanged,
		// which stores the tagged model; the tag has to point at this row's drink.
		holder.enableCheck.setTag(drink);
		String time = "";
		// 取hour
		if (is24Hour) {
			holder.amPmText.setVisibility(View.INVISIBLE);
			time = HeartUtils.padTwoDigits(drink.getHour()) + ":";
			if (drink.getMinute() >= 0 && drink.getMinute() < 10) {
				time = time + "0";
			}
		} else {
			holder.amPmText.setVisibility(View.VISIBLE);
			holder.amPmText.setText("AM");
			int hour = drink.getHour();
			// Traced: hour 0 stays AM and prints 12, hour 12 becomes PM and stays 12, and hour 13
			// becomes PM and 1, printed as "01".
			if (hour >= 12) {
				holder.amPmText.setText("PM");
				hour = hour == 12 ? 12 : hour - 12;
			}
			time = (hour == 0 ? "12" : (hour < 10 ? "0" + hour : hour + "")) + ":";
			if (drink.getMinute() >= 0 && drink.getMinute() < 10) {
				time = time + "0";
			}
		}
		// Minutes 0 to 9 already received a leading zero above, so hour 13 with minute 5 reads
		// "01:05" with PM in 12-hour mode.
		time = time + drink.getMinute();
		String value = HeartUtils.emptyToDefault(drink.getPushContent(), "");

		holder.timeText.setText(time);
		if (drink.getEnable() == 1) {
			holder.enableCheck.setChecked(true);
		} else {
			holder.enableCheck.setChecked(false);
		}
		holder.titleText.setText(HeartUtils.padTwoDigits(drink.getDay()) + "-"
				+ HeartUtils.padTwoDigits(drink.getMonth()) + "-" + drink.getYear());
		holder.contentText.setText(value);
		HeartUtils.setMyriadFont(holder.timeText, holder.contentText, holder.titleText);

		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the row checkbox is handled, and only when its tag holds a drink model, so a view
		// without a bound drink is ignored.
		if (buttonView.getId() == R.id.checkBox) {
			if (buttonView.getTag() != null && buttonView.getTag() instanceof TbV3DrinkModel) {
				TbV3DrinkModel drinkModel = (TbV3DrinkModel) buttonView.getTag();
				setDrinkEnabled(drinkModel, isChecked);
			}
		}
	}

	class DrinkViewHolder {
		TextView timeText;
		CheckBox enableCheck;
		TextView titleText;
		TextView contentText;
		TextView amPmText;
		View leftItem, rightItem;
	}
}
