/*
 * Supplies a list or grid with one image cell per SportTypeStateModel in the given list, reusing
 * inflated cells through a view holder kept in the view tag. The image depends on the badge's
 * completion flag and its sport type, and the cell is hidden for badges that have no type.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallatra.heart.R;
import com.jallatra.heart.model.SportTypeStateModel;

import java.util.ArrayList;

public class BadgeAdapter extends BaseAdapter {

	private ArrayList<SportTypeStateModel> badges = null;
	private Context context = null;

	public BadgeAdapter(Context context, ArrayList<SportTypeStateModel> badges) {
		this.context = context;
		this.badges = badges;
	}

	@Override
	public int getCount() {
		return badges.size();
	}

	@Override
	public Object getItem(int position) {
		return badges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		BadgeViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ui_activity_huizhang_item, null);
			holder = new BadgeViewHolder();
			holder.badgeImage = (ImageView) view.findViewById(R.id.ivHuiZhang);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (BadgeViewHolder) view.getTag();
		}
		SportTypeStateModel badge = badges.get(position);
		// A recycled cell may have been hidden for a badge without a sport type.
		holder.badgeImage.setVisibility(View.VISIBLE);

		// Incomplete badges show the type's target resource and completed ones its goal resource.
		// A badge with no sport type hides the image with INVISIBLE, which keeps the cell's space
		// in the layout.
		if (!badge.isCompleate()) {
			if (badge.getmSportNewType() != null) {
				holder.badgeImage.setImageResource(badge.getmSportNewType().getTargeRes());
			} else {
				holder.badgeImage.setVisibility(View.INVISIBLE);
			}

		} else {
			if (badge.getmSportNewType() != null) {
				holder.badgeImage.setImageResource(badge.getmSportNewType().getGoalRes());
			} else {
				holder.badgeImage.setVisibility(View.INVISIBLE);
			}

		}

		return view;
	}

	/**
	 * Filled once per inflated cell and stored as the view tag, so recycled cells skip
	 * findViewById.
	 */
	class BadgeViewHolder {
		ImageView badgeImage;
	}
}
