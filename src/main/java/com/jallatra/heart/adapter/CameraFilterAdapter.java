/*
 * Binds CameraFilterItem entries to rows that show the filter's image, its name and a frame
 * marking whether it is selected. Selection lives only in each item's isSelected flag, so the
 * highlight moves only when those flags change and the list is redrawn.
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
import com.jallatra.heart.model.CameraFilterItem;

import java.util.ArrayList;

public class CameraFilterAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<CameraFilterItem> filters = null;

	public CameraFilterAdapter(Context context, ArrayList<CameraFilterItem> filters) {
		this.context = context;
		this.filters = filters;

	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not follow an item when the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CameraFilterHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_camera_item, null);
			holder = new CameraFilterHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.ivCameraView);
			holder.frameLayout = (LinearLayout) convertView.findViewById(R.id.frameLayout);
			holder.filterNameView = (TextView) convertView.findViewById(R.id.tvImageFilter);
			convertView.setTag(holder);
		} else {
			holder = (CameraFilterHolder) convertView.getTag();
		}
		CameraFilterItem item = filters.get(position);
		holder.imageView.setBackgroundResource(item.getImageRes());
		holder.filterNameView.setText(item.getFilterName());
		// Both branches set a background, which matters because rows are recycled: a selected row
		// gets the red stroke and any other gets the transparent shape, so a reused view never
		// keeps an old highlight.
		holder.frameLayout.setBackgroundResource(item.isSelected() ? R.drawable.shape_red_stromke : R.drawable.shape_translate);
		return convertView;

	}

	class CameraFilterHolder {
		ImageView imageView;
		LinearLayout frameLayout;
		TextView filterNameView;

	}
}
