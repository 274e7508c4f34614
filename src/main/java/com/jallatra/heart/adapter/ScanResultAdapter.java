/*
 * Builds a sectioned list of scan results: a title and rows for bound devices when there are any,
 * then a title and rows for discovered devices, or a single empty-state row when none have been
 * found. getCount, getItem and getItemViewType each derive a position's section from the two list
 * sizes, so they must change together. Every add or update method requests its own redraw.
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
import com.jallatra.heart.model.ScanDevice;

import java.util.ArrayList;

public class ScanResultAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<ScanDevice> boundDevices = new ArrayList<ScanDevice>();
	private final ArrayList<ScanDevice> discoveredDevices = new ArrayList<ScanDevice>();
	/**
	 * One key object shared by every updateRssi call; only its address is set before indexOf
	 * compares it with the bound entries through equals.
	 */
	private final ScanDevice.ScanDeviceKey lookupKey = new ScanDevice.ScanDeviceKey();

	public ScanResultAdapter(Context context) {
		this.context = context;
	}

	public void clearDiscovered() {
		discoveredDevices.clear();
		notifyDataSetChanged();
	}

	public void addBoundDevice(ScanDevice device) {
		boundDevices.add(device);
		notifyDataSetChanged();
	}

	/**
	 * Only bound devices are searched; an address not among them is ignored and no redraw is
	 * requested.
	 */
	public void updateRssi(String address, int rssi) {
		lookupKey.address = address;
		int idx = boundDevices.indexOf(lookupKey);
		if (idx >= 0) {
			ScanDevice device = boundDevices.get(idx);
			device.rssi = rssi;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returning false makes ListView ask isEnabled for each row, which keeps titles and the empty
	 * row from being clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void addDiscoveredDevice(ScanDevice device) {
		// A device already in the bound list is not shown twice. For a device already discovered
		// only its rssi is copied onto the stored entry, so the first object, with its name, stays
		// in the list.
		if (boundDevices.contains(device))
			return;

		int idx = discoveredDevices.indexOf(device);
		if (idx >= 0) {
			ScanDevice oldDev = discoveredDevices.get(idx);
			oldDev.rssi = device.rssi;
		} else
			discoveredDevices.add(device);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: two bound and none discovered gives 3 + 2 = 5 rows: bonded title, two devices,
		// not-bonded title and the empty row. With no bound devices and three discovered it
		// returns 4.
		int count = boundDevices.size() + 1;
		int discoveredCount = discoveredDevices.isEmpty() ? 2 : discoveredDevices.size() + 1;
		// without bound devices the bound section title is left out
		if (count == 1)
			return discoveredCount;
		return count + discoveredCount;
	}

	@Override
	public Object getItem(int position) {
		int idx = position;
		int boundDevTitleOffset = boundDevices.size() + 1;
		if (boundDevices.isEmpty()) {
			if (idx == 0)
				return R.string.scanner_subtitle__not_bonded;
			idx--;
			return discoveredDevices.get(idx);
		}
		if (idx == 0)
			return R.string.scanner_subtitle_bonded;
		if (idx < boundDevTitleOffset)
			return boundDevices.get(idx - 1);
		if (idx == boundDevTitleOffset)
			return R.string.scanner_subtitle__not_bonded;
		// With two bound devices the offset is 3, so position 4 maps to discoveredDevices.get(0).
		return discoveredDevices.get(position - boundDevTitleOffset - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 0 is a section title, 1 a device row and 2 the empty placeholder; position 0 is a title in
	 * every case since a section title always leads.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		if (!boundDevices.isEmpty()
				&& position == boundDevices.size() + 1)
			return 0;
		if (position == getCount() - 1 && discoveredDevices.isEmpty())
			return 2;
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public boolean isEnabled(int position) {

		return getItemViewType(position) == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			if (convertView == null)
				convertView = inflater.inflate(R.layout.ui_device_list_title,
						parent, false);
			((TextView) convertView).setText(((Integer) getItem(position))
					.intValue());
			break;

		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_device_list_row,
						parent, false);
				ScanResultHolder holder = new ScanResultHolder();
				holder.nameView = ((TextView) convertView
						.findViewById(R.id.name));
				holder.addressView = ((TextView) convertView
						.findViewById(R.id.address));
				holder.rssiView = ((ImageView) convertView
						.findViewById(R.id.rssi));
				convertView.setTag(holder);
			}
			ScanDevice device = (ScanDevice) getItem(position);
			ScanResultHolder holder = (ScanResultHolder) convertView.getTag();
			String deviceName = device.name;
			holder.nameView
					.setText(deviceName != null ? deviceName : this.context
							.getString(R.string.not_available));
			holder.addressView.setText(device.device.getAddress());
			// Bound devices are the only case that can hide the signal icon, when their rssi
			// equals -1000.
			if ((!device.isBonded) || (device.rssi != -1000)) {

				// maps RSSI -127..20 to an image level of 0..100
				int idx = (int) ((device.rssi + 127.0F) * 100.0F / 147.0F);
				holder.rssiView.setImageLevel(idx);
				holder.rssiView.setVisibility(View.VISIBLE);
			} else {
				holder.rssiView.setVisibility(View.GONE);
			}
			break;

		case 2:
			if (convertView == null)
				convertView = inflater.inflate(R.layout.ui_device_list_empty,
						parent, false);
			break;
		}

		return convertView;
	}

	private class ScanResultHolder {
		private TextView nameView;
		private TextView addressView;
		private ImageView rssiView;
	}
}
