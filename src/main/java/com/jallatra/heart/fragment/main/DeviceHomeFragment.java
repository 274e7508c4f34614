/*
 * Runs the device home screen, which shows the bound band's photo, name, firmware version, battery
 * level and last sync time, and sends taps on to the settings, target, QR scan, camera, device
 * list and rebind screens. listNotificationInterests subscribes to "RES_PROJECT_PUBLIC", and
 * handNotification refreshes the connection icon on each such notification before branching on its
 * type. onResume and onHiddenChanged send "CMD_PROJECT_PUBLIC" commands: one right away and a
 * state query a second later. A broadcast receiver registered in initView and unregistered in
 * onDestroy rewrites the sync-time label. The public connected flag, copied from the application's
 * Bluetooth state model, decides which values the labels show.
 */
package com.jallatra.heart.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.CameraAct;
import com.jallatra.heart.activity.common.DFUAct;
import com.jallatra.heart.activity.common.DeviceBindNewAct;
import com.jallatra.heart.activity.common.DeviceListAct;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.activity.common.QRCodeActivity;
import com.jallatra.heart.activity.common.SettingAct;
import com.jallatra.heart.activity.common.TargetSetting;
import com.jallatra.heart.adapter.TargetSettingAdapter;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.BluetoothDeviceModel;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.util.BluetoothManager;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.LoadingDialog;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.iwown.android_iwown_ble.model.Power;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.net.bitmap.FinalBitmap;
import org.aiven.framework.controller.net.bitmap.tsz.bitmap.core.BitmapDisplayConfig;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_device)
public class DeviceHomeFragment extends IWOWNBaseFragment implements View.OnClickListener, TargetSettingAdapter.OnItemActionListener {
    @EWidget(id = R.id.device_head)
    private ImageView headImage;
    @EWidget(id = R.id.connect_state)
    private ImageView connectStateIcon;
    @EWidget(id = R.id.device_name)
    private TextView deviceNameText;
    @EWidget(id = R.id.device_time)
    private TextView deviceTimeText;
    @EWidget(id = R.id.device_version)
    private TextView deviceVersionText;
    @EWidget(id = R.id.device_battery)
    private TextView batteryText;
    @EWidget(id = R.id.device_setting)
    private LinearLayout settingLayout;
    @EWidget(id = R.id.target_setting)
    private LinearLayout targetSettingLayout;
    @EWidget(id = R.id.scanning_device)
    private LinearLayout scanningLayout;
    @EWidget(id = R.id.smart_camera)
    private LinearLayout smartCameraLayout;
    @EWidget(id = R.id.device_list)
    private LinearLayout deviceListLayout;
    @EWidget(id = R.id.tv_new_bind)
    private TextView newBindText;
    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;
    /**
     * Snapshot of every row returned by the DAO's findAll. Each refreshDeviceList call replaces it
     * entirely.
     */
    private List<TbV3BraceletDeviceModel> deviceList;// 已经绑定设备的集合
    /**
     * Found inside a separately inflated ui_error layout in initView. refreshDeviceList sets it to
     * GONE when bound devices exist and to VISIBLE otherwise.
     */
    private LinearLayout emptyHeaderLayout;
    private LoadingDialog loadingDialog;
    private FinalBitmap bitmapLoader;
    /**
     * Starts as true and is overwritten at the top of every handNotification. Before the first
     * notification arrives, onResume therefore shows the unbind label.
     */
    public Boolean connected = true;
    /**
     * Set in the device-info branch. It holds an empty string when the device row is missing or
     * has no photo path.
     */
    public String currentImagePath = "";
    /**
     * Built in initView from the loader's defaults at 100x100 with a 110px corner, so the 100px
     * photo is drawn as a circle.
     */
    private BitmapDisplayConfig imageDisplayConfig = null;// 显示设备照片信息配置信息

    /**
     * Required by the adapter listener interface; it does nothing here.
     */
    @Override
    public void onItemAction(View view, int position) {
    }

    public void openTargetSetting() {
        startActivity(new Intent(getActivity(), TargetSetting.class));
    }

    /**
     * 开启智能相机
     */
    public void openMirrorActivity() {
        Intent intent = new Intent(getActivity(), CameraAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        // Reports an external page to the Bluetooth manager, just as openQRCodeActivity does after
        // starting its activity.
        BluetoothManager.getInstance().onExternalPageOpened();
    }

    @Override
    public void handNotification(INotification iNotification) {
        // Runs for every subscribed notification, whatever its type, so the icon and connected are
        // up to date before either branch reads connected.
        if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
            connectStateIcon.setImageResource(R.drawable.home_img_connection);
            connected = true;
        } else {
            connectStateIcon.setImageResource(R.drawable.home_img_disconnect);
            connected = false;
        }

        if ("RES_PROJECT_PUBLIC".equals(iNotification.getName())) {
            int type = iNotification.getType();
            switch (type) {
                // Device-info branch. It looks up the bound device row by the session's uid, as a
                // string, and its Bluetooth device id.
                case 1048594:
                    // 设置界面上存在的设备信息
                    Session session = ZeronerMyApplication.getInstance().getSession();
                    TbV3BraceletDeviceModel model = BraceletDeviceDao.getInstance().findDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
                    currentImagePath = model != null ? HeartUtils.emptyToDefault(model.getPath(), "") : "";
                    // The stored photo is shown only for a non-empty path. An empty path or a
                    // missing device row falls back to the default circle.
                    if (model != null && !currentImagePath.isEmpty()) {
                        bitmapLoader.display(headImage, HeartUtils.emptyToDefault(currentImagePath, ""),
                                imageDisplayConfig);
                    } else {
                        headImage.setImageResource(R.drawable.device_big_circle);
                    }
                    if (model != null) {
                        // Writes the same fetched row back under the same uid and device id;
                        // nothing changes the model between the read and this write.
                        BraceletDeviceDao.getInstance().updateDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId(), model);
                    }
                    refreshDeviceList();
                    // Name and firmware appear only when both connected is true and a row exists.
                    // Otherwise both labels show the literal text "null".
                    if (connected && model != null) {
                        deviceNameText.setText(model.getBluetoothDeviceName());
                        deviceVersionText.setText("固件版本:" + model.getBluetoothDeviceVersion());
                    } else {
                        deviceNameText.setText("null");
                        deviceVersionText.setText("固件版本:" + "null");
                    }
                    Log.d("hinteen", "handNotification: " + (model != null ? model.getBluetoothDeviceModel() : null));
                    // Needs the notification object to be a BluetoothDeviceModel or null, because
                    // handleDeviceState casts it without checking.
                    handleDeviceState(iNotification);
                    break;

                case 1048640:// 当前的电池电量
                    Object obj = iNotification.getObj();
                    // A non-Power payload leaves the battery label unchanged. A key code of 85 is
                    // shown as "电池余量:85%". When disconnected the label reads "电池余量:null".
                    if (obj instanceof Power) {
                        if (obj != null) {
                            Power power = (Power) obj;
                            if (connected) {
                                batteryText.setText("电池余量:" + power.getKeyCode() + "%");
                            } else {
                                batteryText.setText("电池余量:" + null);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * One-shot guard that lets each fragment instance start DFUAct at most once.
     */
    boolean bDfu = true;

    private void handleDeviceState(INotification iNotification) {
        final BluetoothDeviceModel deviceModel = (BluetoothDeviceModel) iNotification.getObj();
        // DFUAct opens only when the model string equals "I5+5" and the stored sdk_version
        // preference equals 2. A missing preference reads as 0, so no screen opens.
        if (deviceModel != null && deviceModel.getDeviceModel().equals("I5+5")) {
            if (PrefsUtil.getInt(ZeronerMyApplication.getInstance().getApplicationContext(), "sdk_version", 0) == 2) {
                if (bDfu) {
                    startActivity(new Intent(getActivity(), DFUAct.class));
                    bDfu = false;
                }
            }
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Fonts and listeners are set first, and the connection icon starts as disconnected until
        // a notification says otherwise.
        HeartUtils.applyFontRecursively(rootLayout);
        connectStateIcon.setImageResource(R.drawable.home_img_disconnect);
        settingLayout.setOnClickListener(this);
        targetSettingLayout.setOnClickListener(this);
        scanningLayout.setOnClickListener(this);
        smartCameraLayout.setOnClickListener(this);
        newBindText.setOnClickListener(this);
        deviceListLayout.setOnClickListener(this);

        deviceList = new ArrayList<>();
        // The loader and display config are created here. The photo display call in
        // handNotification needs initView to have run first.
        bitmapLoader = FinalBitmap.create(getActivity());
        imageDisplayConfig = bitmapLoader.loadDefautConfig();
        imageDisplayConfig.setBitmapHeight(100);
        imageDisplayConfig.setBitmapWidth(100);
        imageDisplayConfig.setCornerPx(110);// 设置圆角图像

        emptyHeaderLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ui_error, null)
                .findViewById(R.id.header_childone);
        // 更新界面时间
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hinteen.time.broadcast");
        // The receiver is registered with the host activity, and onDestroy unregisters it from
        // that same activity.
        getActivity().registerReceiver(timeReceiver, intentFilter);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    /**
     * 刷新绑定设备信息
     */
    private void refreshDeviceList() {
        // The list is cleared and then filled again, so it mirrors the DAO. A null or empty result
        // makes the empty header visible.
        if (deviceList.size() > 0) {
            deviceList.clear();
        }
        List<TbV3BraceletDeviceModel> models = BraceletDeviceDao.getInstance().findAll();
        if (models != null && models.size() > 0) {
            deviceList.addAll(models);
            emptyHeaderLayout.setVisibility(View.GONE);
        } else {
            emptyHeaderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开二维码扫面activity
     */
    private void openQRCodeActivity() {
        Intent intent = new Intent(getActivity(), QRCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        BluetoothManager.getInstance().onExternalPageOpened();
    }

    /**
     * 获取dialog，按需创建
     *
     * @return
     */
    private LoadingDialog getLoadingDialog() {
        // Created lazily and reused afterwards. Returns null if no dialog exists yet and the
        // fragment has no activity.
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());

        }
        return loadingDialog;
    }

    private void queryDeviceState() {
        // Sent with this mediator's name as sender and no payload. onResume sends its own command
        // with an empty sender name instead.
        Notification notification = new Notification("CMD_PROJECT_PUBLIC", mediatorName,
                1048618, null);
        sendNotification(notification);
    }

    private void startBindNewDevice() {
        // Shows a confirmation dialog first; nothing happens unless the user confirms.
        getLoadingDialog().setMessage(getResources().getString(R.string.is_aglin_bind_device));
        getLoadingDialog().setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(getLoadingDialog());
                Notification notification = new Notification("CMD_PROJECT_PUBLIC", mediatorName,
                        1048612, null);
                // 断开连接
                ZeronerMyApplication.getInstance().getBluetoothStateModel().setConnect(false);
                sendNotification(notification);
                if (null != getActivity())
                    PrefsUtil.putInt(getActivity(), "from_where", 284280);
                Handler handler;
                // onClick runs on the UI thread, so myLooper is the main looper here. The 200 ms
                // delay lets the command and preference write go first, before the bind screen
                // opens.
                handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeView(DeviceBindNewAct.class);
                    }
                }, 200);
            }
        });
        showDialog(getLoadingDialog());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_setting:// 进入设置界面
                changeView(SettingAct.class);
                break;
            case R.id.target_setting:// 目标设置
                openTargetSetting();
                break;
            case R.id.scanning_device:// 扫描设备
                openQRCodeActivity();
                break;
            case R.id.smart_camera://开启智能相机
                openMirrorActivity();
                break;
            case R.id.device_list:// bound bands
                changeView(DeviceListAct.class);
                break;
            case R.id.tv_new_bind://增加设备按钮
                startBindNewDevice();
                break;
            default:
                break;
        }
    }

    BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already matches only this action.
            if (intent.getAction().equals("com.hinteen.time.broadcast")) {
                Time time = new Time();
                time.setToNow();
                int year = time.year;
                // Time.month 从 0 开始
                int month = time.month + 1;
                int date = time.monthDay;
                int minute = time.minute;
                int hour = time.hour;
                int sec = time.second;
                // Nothing is zero-padded, so hour 9 and minute 5 appear as "9:5". Only year,
                // month, day, hour and minute go into the text.
                deviceTimeText.setText("你于" + year + "-" + month + "-" + date + " " + hour + ":" + minute + "进行同步");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and undoes the registration made in initView.
        getActivity().unregisterReceiver(timeReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment becomes visible again, the list refreshes at once and the state
            // query waits one second.
            refreshDeviceList();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryDeviceState();
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same one-second delayed query as in onHiddenChanged, posted on the main looper so it
        // runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                queryDeviceState();
            }
        }, 1000);
        refreshDeviceList();
        Notification notification = new Notification("CMD_PROJECT_PUBLIC", "",
                1048632, null);
        sendNotification(notification);
        // Uses connected as last set by handNotification. At this point the value still reflects
        // earlier notifications, not the commands just sent.
        if (connected) {
            newBindText.setText(R.string.unbind_device);
        } else {
            newBindText.setText(R.string.add_device);
        }
    }
}
