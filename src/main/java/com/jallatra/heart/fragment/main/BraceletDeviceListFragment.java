/*
 * Lists the stored bracelet devices and lets the user switch to one, delete one, scan a QR code or
 * go to rebinding. refreshDeviceList reloads everything from BraceletDeviceDao into deviceList,
 * which DeviceListAdapter shares; it runs on resume, on re-show, after a delete, after a bind and
 * on public notification type 1048594. Requests to the device layer go out as CMD_PROJECT_PUBLIC
 * notifications whose numeric type selects the action. The application's Session holds the current
 * device id, which item taps compare against and bindDevice overwrites.
 */
package com.jallatra.heart.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.DeviceBindNewAct;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.activity.common.QRCodeActivity;
import com.jallatra.heart.activity.common.SettingAct;
import com.jallatra.heart.adapter.DeviceListAdapter;
import com.jallatra.heart.adapter.TargetSettingAdapter;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.ui.SwipeListView;
import com.jallatra.heart.util.BluetoothManager;
import com.jallatra.heart.util.ConfirmDialog;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_bracelet_device_list)
public class BraceletDeviceListFragment extends IWOWNBaseFragment implements
		 View.OnClickListener, AdapterView.OnItemClickListener, TargetSettingAdapter.OnItemActionListener {

	// 标题
	@EWidget(id = R.id.title)
	private TextView titleView;
	// 二维码
	@EWidget(id = R.id.ivScanCode)
	private ImageView scanCodeView;
	// 右侧按钮
	@EWidget(id = R.id.tvRight)
	private ImageView tvRight;
	// 列表
	@EWidget(id = R.id.listView)
	private SwipeListView deviceListView;

	/**
	 * Root view whose text views get the app font in initView.
	 */
	@EWidget(id = R.id.ll_root)
	private LinearLayout root;

	/**
	 * Shared with DeviceListAdapter and refilled in place, never reassigned, so the adapter always
	 * sees current data.
	 */
	private List<TbV3BraceletDeviceModel> deviceList;

	// 适配器
	private DeviceListAdapter deviceAdapter;

	/**
	 * One dialog serves both unbind and bind; each show sets a new confirm listener that replaces
	 * the previous one.
	 */
	private ConfirmDialog confirmDialog;

	/**
	 * Part of the list header from ui_error; visible only when the DAO returns no devices.
	 */
	private LinearLayout emptyTipView;

	@Override
	public String[] listNotificationInterests() {
		return new String[] {"RES_PROJECT_PUBLIC" };
	}

	@Override
	public void initView(View parent, Bundle savedInstanceState) {
		HeartUtils.applyFontRecursively(root);
		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Delays the state query by 1000 ms after each resume, posted to the main thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				queryDeviceState();
			}
		}, 1000);
		// The QR scan button shows only on the standard model; initViews hides it first.
		if (HeartUtils.isStandardModel()) {
			scanCodeView.setVisibility(View.VISIBLE);
		} else {
			scanCodeView.setVisibility(View.INVISIBLE);
		}
		refreshDeviceList();
	}

	private void initViews() {
		tvRight.setOnClickListener(this);
		scanCodeView.setOnClickListener(this);
		scanCodeView.setVisibility(View.INVISIBLE);
		titleView.setText(R.string.device_name);

		deviceList = new ArrayList<TbV3BraceletDeviceModel>();

		deviceAdapter = new DeviceListAdapter(deviceList, getActivity(),
				deviceListView.getRightViewWidth(), this);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_error, null);
		emptyTipView = (LinearLayout) view.findViewById(R.id.header_childone);
		deviceListView.addHeaderView(view);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);
	}

	private void openQrScan() {
		Intent i = new Intent(getActivity(), QRCodeActivity.class);
		// NEW_TASK lets the scanner start as its own task; the bracelet is disconnected right
		// after the launch.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(i);
		BluetoothManager.getInstance().disconnect();
	}

	@Override
	public void handNotification(INotification notification) {
		String name = notification.getName();

		if ("RES_PROJECT_PUBLIC".equals(name)) {
			// On type 1048594 the session's current device is read and written back, then the list
			// is reloaded.
			if (notification.getType() == 1048594) {
				Session session = ZeronerMyApplication.getInstance()
						.getSession();
				TbV3BraceletDeviceModel device = BraceletDeviceDao
						.getInstance().findDevice(String.valueOf(session.getUid()),
								session.getBluetoothDeviceId());
				if (device != null) {
					BraceletDeviceDao.getInstance().updateDevice(String.valueOf(session.getUid()),
							session.getBluetoothDeviceId(),device);
				}
				refreshDeviceList();
			}
		}
	}

	/**
	 * Sends bind type 1048597 with the new device's id and name, then swaps the enable flags from
	 * "1" to "0" on the old record and "0" to "1" on the new one. The flags change and the list
	 * reloads only when the old record exists; the session always switches to the new device and
	 * is saved to prefs only while an activity is attached.
	 */
	private void bindDevice(TbV3BraceletDeviceModel device) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("device_id", device.getBluetoothDeviceId());
		dataMap.put("device_name", device.getBluetoothDeviceName());
		sendNotification(new Notification("CMD_PROJECT_PUBLIC",
				this.mediatorName, 1048597,
				dataMap));

		Session session = ZeronerMyApplication.getInstance().getSession();
		TbV3BraceletDeviceModel olddevice = BraceletDeviceDao.getInstance()
				.findDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
		if (olddevice != null) {
			olddevice.setEnable(String.valueOf(0));
			BraceletDeviceDao.getInstance().updateDevice(String.valueOf(session.getUid()),
					session.getBluetoothDeviceId(), olddevice);

			TbV3BraceletDeviceModel newdevice = BraceletDeviceDao.getInstance()
					.findDevice(String.valueOf(session.getUid()), device.getBluetoothDeviceId());
			if (newdevice != null) {
				newdevice.setEnable(String.valueOf(1));
				BraceletDeviceDao.getInstance().updateDevice(String.valueOf(session.getUid()),
						device.getBluetoothDeviceId(), newdevice);
			}

			refreshDeviceList();
		}

		session.setBluetoothDeviceId(device.getBluetoothDeviceId());
		session.setBluetoothDeviceName(device.getBluetoothDeviceName());
		ZeronerMyApplication.getInstance().setSession(session);
		if(getActivity()!=null){
		PrefsUtil.put(getActivity(), "PARAM_SESSION", session);
		}
	}

	/**
	 * Asks for device state with type 1048618 and no body.
	 */
	private void queryDeviceState() {
		sendNotification(new Notification("CMD_PROJECT_PUBLIC",
				this.mediatorName, 1048618,
				null));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshDeviceList();
		}
	}

	private void removeDevice(TbV3BraceletDeviceModel deviceModel) {
		BraceletDeviceDao.getInstance().deleteDevice(deviceModel);
		refreshDeviceList();
	}

	/**
	 * A null or empty DAO result shows the empty tip and leaves the list empty.
	 */
	private void refreshDeviceList() {
		if(deviceList.size()>0){
			deviceList.clear();
		}
		List<TbV3BraceletDeviceModel> list = BraceletDeviceDao.getInstance().findAll();
		if(list!=null&&list.size()>0){
			deviceList.addAll(list);
			emptyTipView.setVisibility(View.GONE);
		} else{
			emptyTipView.setVisibility(View.VISIBLE);
		}
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(final View view, final int position) {
		// position indexes deviceList directly, so out-of-range positions are ignored. Checks run
		// in order: the device in use cannot be deleted, nor can the only device. For example,
		// with 3 devices, swiping a disabled one removes it and the reload shows 2.
		if (position >= 0 && position < deviceList.size()) {
			deviceListView.hideRightView();
			TbV3BraceletDeviceModel deviceModel =  deviceList.get(position);
			// Enable is stored as text; bindDevice writes "1" for the device in use.
			boolean isEnable = HeartUtils.parseIntOrDefault(deviceModel.getEnable(), 0) == 1;
			int toastResId = 0 ;
			if (isEnable) {
				// 不允许删除当前正在使用的设备
				toastResId = R.string.not_delete_using_device; 
			} else {
				// 最后一个设备不允许删除
				if (deviceList.size() == 1) {
					toastResId = R.string.not_delete_last_device; 
				} else {
					removeDevice(deviceModel);
				}
			}
			
			if(toastResId!=0){
				showToast(toastResId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivScanCode) {
			openQrScan();
		} else if (id == R.id.tvRight) {
			showUnbindDialog();
		}
	}

	private ConfirmDialog getConfirmDialog() {
		if (confirmDialog == null&&getActivity()!=null) {
			confirmDialog = new ConfirmDialog(getActivity());
		}
		return confirmDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List-view positions count the header as position 0, and its item is null, so a tap on it
		// does nothing.
		TbV3BraceletDeviceModel dm = (TbV3BraceletDeviceModel) deviceListView.getItemAtPosition(position);
		// A tap on a device other than the session's asks to bind it; a tap on the current device
		// opens settings.
		if (null!=dm&&!ZeronerMyApplication.getInstance().getSession()
				.getBluetoothDeviceId()
				.equals(dm.getBluetoothDeviceId())) {
			showBindConfirm(dm);
		} else if (null!=dm){
			changeView(SettingAct.class);
		}
	}

	/**
	 * On confirm the app marks the bracelet as disconnected, sends type 1048612, stores from_where
	 * 284280 and opens DeviceBindNewAct 200 ms later.
	 */
	private void showUnbindDialog() {
        getConfirmDialog().show(getResources().getString(R.string.is_aglin_bind_device));
		         getConfirmDialog().setOnConfirmListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		                dismissDialog(getConfirmDialog());
		                ZeronerMyApplication.getInstance().getBluetoothStateModel().setConnect(false);
		                sendNotification(new Notification("CMD_PROJECT_PUBLIC",
		                        mediatorName, 1048612, null));

					if (getActivity() != null) {
						PrefsUtil.put(getActivity(),"from_where", 284280);
					}
					// The click runs on the main thread, so myLooper here is the main looper.
					new Handler(Looper.myLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							changeView(DeviceBindNewAct.class);
						}
					}, 200);
		            }
		        });
		        showDialog(getConfirmDialog());
	}

	/**
	 * Same type 1048612 as the unbind flow, but sent with an empty-string body.
	 */
	private void notifyDisconnect() {
		sendNotification(new Notification("CMD_PROJECT_PUBLIC",
				this.mediatorName, 1048612, ""));
	}

	private void showBindConfirm(final TbV3BraceletDeviceModel dm) {

		// A device without a Bluetooth id only gets an error toast; a missing name falls back to
		// the unknown string in the prompt.
		if(!HeartUtils.isEmptyString(dm.getBluetoothDeviceId())){
			getConfirmDialog().show(
					getString(R.string.bind_device_by_address, HeartUtils.emptyToDefault(dm.getBluetoothDeviceName(), getString(R.string.unknow))));
		getConfirmDialog().setOnConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog(getConfirmDialog());
				// Disconnects from the current bracelet before bindDevice switches the session to
				// the chosen one.
				notifyDisconnect();
				bindDevice(dm);
			}
		});
		showDialog(getConfirmDialog());
		}else {
			showToast(R.string.bracelet_mac_error);
		}
	}
}
