/*
 * Shows each ShockModeItem as a row with its name and a check icon that is visible only for
 * selected items, reusing rows through a view holder kept in the view tag. The adapter holds the
 * caller's list and reads name and selection on every bind, so a selection change appears once the
 * list rebinds.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.setting.ShockModeSettingAct;

import java.util.List;

public class ShockModeAdapter extends BaseAdapter {
	Context context;
	List<ShockModeSettingAct.ShockModeItem> items;

	public ShockModeAdapter(Context context, List<ShockModeSettingAct.ShockModeItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Typed access to the same element that getItem returns as Object.
	 */
	public ShockModeSettingAct.ShockModeItem getItemAt(int positing) {
		return items.get(positing);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int positing) {
		return getItemAt(positing);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ShockModeViewHolder holder;
		if (convertView == null) {
			holder = new ShockModeViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.shock_adapter, null);
			holder.rightIcon = view.findViewById(R.id.right_iv);
			holder.titleText = view.findViewById(R.id.center_tv);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ShockModeViewHolder) view.getTag();
		}

		holder.titleText.setText(items.get(position).getName());
		// GONE rather than INVISIBLE, so an unselected row keeps no space for the icon.
		holder.rightIcon.setVisibility(items.get(position).isSelected() ? View.VISIBLE : View.GONE);

		return view;
	}

	class ShockModeViewHolder {
		TextView titleText;
		ImageView rightIcon;
	}
}
