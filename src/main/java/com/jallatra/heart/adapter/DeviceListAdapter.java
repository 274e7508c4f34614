/*
 * Binds TbV3BraceletDeviceModel entries to two-part rows for a device list. One FinalBitmap loader
 * and one display config, built in the constructor, serve every row whose device has an image
 * path; rows without one get a fixed drawable instead.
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
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.List;

import org.aiven.framework.controller.net.bitmap.FinalBitmap;
import org.aiven.framework.controller.net.bitmap.tsz.bitmap.core.BitmapDisplayConfig;

/**
 * Each row has a left part that fills the row and a right part of fixed width itemWidth. Clicks on
 * the right part go to onItemAction with the row's position. The device image, name, model, add
 * time and in-use state are filled from the model.
 */
public class DeviceListAdapter extends BaseAdapter {

	private Context context = null;

	private List<TbV3BraceletDeviceModel> devices = null;

	/**
	 * Width of the right part of every row, passed straight to LinearLayout.LayoutParams, which
	 * reads it as pixels.
	 */
	private int itemWidth = 0;

	/**
	 * May be null; the click handler checks for that and then does nothing.
	 */
	private TargetSettingAdapter.OnItemActionListener itemClickListener = null;

	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig bitmapConfig = null;

	public DeviceListAdapter(List<TbV3BraceletDeviceModel> list, Context context, int itemwidth,
			TargetSettingAdapter.OnItemActionListener listener) {
		this.context = context;
		this.devices = list;
		this.itemWidth = itemwidth;
		this.itemClickListener = listener;
		bitmapLoader = FinalBitmap.create(ZeronerMyApplication.getInstance().getApplicationContext());
		// This one config object is passed to display for every row, so the size and corner values
		// set here apply to all device images.
		bitmapConfig = bitmapLoader.loadDefautConfig();
		bitmapConfig.setBitmapHeight(100);
		bitmapConfig.setBitmapWidth(100);
		bitmapConfig.setCornerPx(110);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceListHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_device_list_item, null);
			holder = new DeviceListHolder();
			holder.leftView = convertView.findViewById(R.id.item_left);
			holder.rightView = convertView.findViewById(R.id.item_right);
			holder.imageView = (ImageView) convertView.findViewById(R.id.ivOval);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvDeviceName);
			holder.modelView = (TextView) convertView.findViewById(R.id.tvDeviceXingHao);
			holder.addTimeView = (TextView) convertView.findViewById(R.id.tvDeviceTime);
			holder.stateView = (TextView) convertView.findViewById(R.id.tvDeviceSate);
			holder.setView = (TextView) convertView.findViewById(R.id.tvSet);
			convertView.setTag(holder);

		} else {
			holder = (DeviceListHolder) convertView.getTag();
		}
		// The left part takes the full size and the right part gets
		// itemWidth by full height. These params are rebuilt on every bind.
		LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftView.setLayoutParams(layoutParamsLeft);

		LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightView.setLayoutParams(layoutParamsRight);

		// The position is written to the right view's tag on each bind and read back in onClick,
		// so a recycled row reports the position it shows now, not the one it was first built for.
		holder.rightView.setTag(position);

		holder.rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					int position = (Integer) v.getTag();
					itemClickListener.onItemAction(v, position);
				}
			}
		});
		TbV3BraceletDeviceModel device = devices.get(position);
		// A missing name or model falls back to the unbind_device and unknow_model strings through
		// HeartUtils.emptyToDefault.
		holder.nameView.setText(HeartUtils.emptyToDefault(device.getBluetoothDeviceName(),
				context.getResources().getString(R.string.unbind_device)));
		holder.modelView.setText(HeartUtils.emptyToDefault(device.getBluetoothDeviceModel(),
				context.getResources().getString(R.string.unknow_model)));

		// A non-empty path goes to the loader with the shared config; otherwise the device circle
		// drawable is set directly, which also replaces any image a recycled row still had.
		if (!HeartUtils.isEmptyString(device.getPath())) {
			bitmapLoader.display(holder.imageView, HeartUtils.emptyToDefault(device.getPath(), ""), bitmapConfig);
		} else {
			holder.imageView.setImageResource(R.drawable.device_big_circle);
		}
		// The add time is shown after a slash, with the unknow_time string in its place when it is
		// empty.
		holder.addTimeView.setText("/" + HeartUtils.emptyToDefault(device.getAddTime(),
				context.getResources().getString(R.string.unknow_time)));
		// enable is parsed with 0 as the default, and only the value 1 marks the device as in use,
		// showing the using text and the set label; any other value clears the text and removes
		// the set label with GONE.
		if (HeartUtils.parseIntOrDefault(device.getEnable(), 0) == 1) {
			holder.stateView.setText(R.string.using);
			holder.setView.setVisibility(View.VISIBLE);
		} else {
			holder.stateView.setText("");
			holder.setView.setVisibility(View.GONE);
		}
		HeartUtils.setMyriadFont(holder.nameView, holder.stateView, holder.addTimeView, holder.modelView,
				holder.setView);
		return convertView;
	}

	class DeviceListHolder {
		View leftView;
		View rightView;
		ImageView imageView;
		TextView nameView;
		TextView modelView;
		TextView addTimeView;
		TextView stateView;
		TextView setView;
	}
}
