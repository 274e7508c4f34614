/*
 * Shows one row per WristBand in bands, each holding a single name label. The adapter keeps the
 * list it was given by reference, so changes to that list appear after notifyDataSetChanged.
 */
package com.jallatra.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.util.HeartUtils;
import com.iwown.android_iwown_ble.model.WristBand;

import java.util.ArrayList;

public class BindDeviceAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<WristBand> bands = null;

	public BindDeviceAdapter(Context context, ArrayList<WristBand> bands) {
		this.context = context;
		this.bands = bands;
	}

	@Override
	public int getCount() {
		return bands.size();
	}

	@Override
	public Object getItem(int position) {
		return bands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BindDeviceHolder holder = null;
		// A new row is inflated only when the list offers no recycled view; the holder stored as
		// the tag saves the findViewById lookup on later binds.
		if (convertView == null) {
			holder = new BindDeviceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_device_bind_item, null);
			holder.deviceNameView = (TextView) convertView.findViewById(R.id.deviceName);
			convertView.setTag(holder);
		} else {
			holder = (BindDeviceHolder) convertView.getTag();
		}
		WristBand bind = bands.get(position);
		// A null entry leaves the label as the recycled row had it; otherwise the text is bind.b()
		// passed through HeartUtils.emptyToDefault with the unknow string as the fallback.
		if (bind != null) {
			holder.deviceNameView.setText(HeartUtils.emptyToDefault(bind.b(),
					context.getResources().getString(R.string.unknow)));
		}
		return convertView;
	}

	class BindDeviceHolder {
		TextView deviceNameView;
	}
}
