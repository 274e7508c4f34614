/*
 * Shows the app version and the band's firmware version on a version info screen, and opens
 * firmware update pages from it. initView fills the firmware text from a per-device preference. If
 * the band is connected, it also sends a CMD_PROJECT_PUBLIC request. The band's reply comes back
 * to handNotification as a RES_PROJECT_PUBLIC notification of type 1048594. That reply updates the
 * text, stores a bracelet record for the session user and device, and then runs checkFirmware.
 * checkFirmware asks for the latest firmware for the band's model and starts a download when the
 * offered version is higher.
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatra.heart.R;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.BluetoothDeviceModel;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.model.upload.DeviceBinding;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.i6update.DeviceActivity;
import com.iwown.android_iwown_ble.util.BleSdkInfo;

import java.util.concurrent.ExecutionException;

import org.aiven.framework.controller.util.imp.DevicesUtils;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONException;
import org.json.JSONObject;

@ELayout(Layout = R.layout.activity_device_info)
public class DeviceInfoAct extends IWOWNBaseAct implements View.OnClickListener {

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.appVersionTextView)
    private TextView appVersionView;
    @EWidget(id = R.id.gujianLayout)
    private RelativeLayout firmwareLayout;
    @EWidget(id = R.id.DFUAidLayout)
    private RelativeLayout dfuAidLayout;
    @EWidget(id = R.id.gujianTextView)
    private TextView firmwareTextView;
    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;

    /**
     * Set only from the saved state bundle and written back to it in onSaveInstanceState.
     * handNotification uses its own local variable of the same name and does not change this
     * field.
     */
    BluetoothDeviceModel deviceModel;

    @Override
    public void handNotification(INotification notification) {
        // Only RES_PROJECT_PUBLIC is listed in listNotificationInterests, and of its types only
        // 1048594 is handled. Other types and a null payload are ignored.
        if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            if (notification.getType() == 1048594) {
                BluetoothDeviceModel deviceModel = (BluetoothDeviceModel) notification
                        .getObj();
                if (deviceModel != null) {
                    firmwareTextView.setText(deviceModel.getDeviceVersion());
                    Session session = ZeronerMyApplication.getInstance()
                            .getSession();
                    // The record takes the device name, device id and image path from the session,
                    // today's date formatted as yyyy-MM-dd, the session uid as a string and the
                    // fixed string "1"; the two empty strings stay blank.
                    TbV3BraceletDeviceModel braceletDeviceModel = new TbV3BraceletDeviceModel(
                            session.getBluetoothDeviceName(),
                            session.getBluetoothDeviceId(), "", "",
                            DateUtil.format(System.currentTimeMillis(),
                                    "yyyy-MM-dd"), String.valueOf(session
                            .getUid()), String.valueOf(1), session
                            .getDeviceImagePath());
                    braceletDeviceModel.setBluetoothDeviceVersion(deviceModel.getDeviceVersion());
                    // A null or empty model string from the band leaves the new record's model as
                    // the constructor set it, so only a real model value is stored.
                    if (deviceModel.getDeviceModel() != null && !deviceModel.getDeviceModel().equals("")) {
                        braceletDeviceModel.setBluetoothDeviceModel(deviceModel.getDeviceModel());
                    }
                    // The record is saved under the user id and device id, and then the firmware
                    // check runs with the same session and reply.
                    BraceletDeviceDao.getInstance().saveDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId(), braceletDeviceModel);
                    checkFirmware(session, deviceModel);
                }
            }
        }
    }

    @Override
    public void handleException(SoftException arg0) {
    }

    @Override
    public void initView(View arg0, Bundle savedInstanceState) {
        // On recreation the bundle may hold the model stored under "bean" by onSaveInstanceState.
        // On first launch the bundle is null and the field stays null.
        if (savedInstanceState != null) {
            deviceModel = (BluetoothDeviceModel) savedInstanceState.getSerializable("bean");
        }
        titleView.setText(R.string.version_info);
        goBackView.setOnClickListener(this);
        firmwareLayout.setOnClickListener(this);
        // The DFU aid row is shown and clickable only when the HADI5_BIND preference is true.
        // Otherwise it is removed from the layout and gets no listener.
        if (PrefsUtil.getBoolean(ZeronerMyApplication.getInstance(), "HADI5_BIND", false)){
            dfuAidLayout.setOnClickListener(this);
            dfuAidLayout.setVisibility(View.VISIBLE);
        }else {
            dfuAidLayout.setVisibility(View.GONE);
        }
        // The app version is followed by the BLE SDK version in parentheses.
        appVersionView.setText(DevicesUtils.getVersion(this) +"("+ BleSdkInfo.getVersion()+")");
        // The last known firmware version is read from preferences keyed by the session's device
        // id. An empty value shows the unknown string until the band replies.
        String gujianVersion = PreferenceUtil.getString(this, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "GUJIAN_VERSION");
        if (!HeartUtils.isEmptyString(gujianVersion)){
            firmwareTextView.setText(gujianVersion);
        }else {
            firmwareTextView.setText(R.string.unknow);
        }
        HeartUtils.applyFontRecursively(rootLayout);
        // Asks the connected band for its info; the answer (1048594) runs the firmware check.
        if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048618, null));
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.gujianLayout:
                openFirmwareUpdate();
                break;
            case R.id.goBack:
                finish();
                break;
            case R.id.DFUAidLayout:
                startActivity(new Intent(this, DFUAidAct.class));
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null model is stored, so a later restore without it reads back null for
        // "bean" and leaves the field null.
        if (deviceModel != null)
            outState.putSerializable("bean", deviceModel);
    }

    @Override
    public void registNotifications() {
    }

    @Override
    public void removeNotifications() {
    }

    /**
     * 打开固件升级页面
     */
    private void openFirmwareUpdate() {
        // Checked in this order. With no stored device model, a device_update_tip toast is shown
        // and nothing opens. An I6 band opens DeviceActivity, and any other band opens DFUAct.
        if (HeartUtils.isDeviceModelEmpty(this)) {
            Toast.makeText(this, R.string.device_update_tip, Toast.LENGTH_SHORT)
                    .show();
        } else if (HeartUtils.isI6Device(this)) {
            Intent intent = new Intent(this, DeviceActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DFUAct.class);
            startActivity(intent);
        }
    }

    private void checkFirmware(Session session, BluetoothDeviceModel deviceModel) {
        String type = "I7";
        // The first matching substring wins, so order matters: "I7S2" is tested before "I7S" and
        // "V6C" before "V6", because those names also contain the shorter code. A model that is
        // missing or matches nothing keeps the default "I7".
        if (deviceModel.getDeviceModel() == null) {
            type = "I7";
        } else if (deviceModel.getDeviceModel().contains("I7S2")) {
            type = "I72";
        } else if (deviceModel.getDeviceModel().contains("I7S")) {
            type = "I7";
        } else if (deviceModel.getDeviceModel().contains("V6C")) {
            type = "V6C";
            Log.d("hinteen","checkNetWorldfirmware: "+deviceModel.getDeviceModel());
        } else if (!deviceModel.getDeviceModel().contains("V6C")) {
            if (deviceModel.getDeviceModel().contains("V6")) {
                type = "V6";
            } else if (deviceModel.getDeviceModel().contains("I5")) {
                type = "I5";
            } else if (deviceModel.getDeviceModel().contains("I6HR")) {
                type = "I6HR";
            } else if (deviceModel.getDeviceModel().contains("I6NH")) {
                type = "I6NH";
            } else if (deviceModel.getDeviceModel().contains("I6NI")) {
                type = "I6NI";
            }
        } else {
            type = "V6C";
        }
        try {
            // The query body is a JSON object with the fixed company value and the model code
            // picked above. A JSONException while building it skips the query.
            JSONObject json = new JSONObject();
            json.put("company", "Iwon3");
            json.put("model", type);
            // When a record comes back, its address value is stored as the session firmware even
            // if it is not newer. Only a higher version also sets the firmware file name from the
            // alias and starts downloading that alias. A null record clears both session values.
            // Any caught exception is only printed and leaves the session as it was.
            DeviceBinding versionModel = AppDataUtils.queryFirmware(
                    "firmware_check", json.toString());
            if (versionModel != null) {
                session.setFirmware(versionModel.getAddress());
                if (isVersionNewer(versionModel.getAddress(),
                        deviceModel.getDeviceVersion())) {
                    session.setFirmwareFileName(AppDataUtils.getFileName(versionModel
                            .getAlias()));
                    AppDataUtils.downloadFile(versionModel.getAlias());
                }
            } else {
                session.setFirmwareFileName("");
                session.setFirmware("");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares dot-separated versions part by part, each parsed by parseIntOrDefault with 0 as the
     * default. It returns true only at the first part where the new number is larger. Empty input,
     * a different number of parts, or equal versions give false. Example: 1.2.10 against 1.2.9
     * splits into 1,2,10 and 1,2,9; the first two parts tie, and 10 > 9 gives true. 1.3 against
     * 1.2.9 has 2 parts against 3, so it is false without any comparison.
     */
    private boolean isVersionNewer(String newVersion, String currentVersion) {
        if (HeartUtils.isEmptyString(newVersion)
                || HeartUtils.isEmptyString(currentVersion)) {
            return false;
        }
        String[] newVersionNumbers = newVersion.split("\\.");
        String[] currentVersionNumbers = currentVersion.split("\\.");
        if (newVersionNumbers.length != currentVersionNumbers.length) {
            return false;
        }
        for (int i = 0; i < newVersionNumbers.length; i++) {
            String newNumber = newVersionNumbers[i];
            String currentNumber = currentVersionNumbers[i];
            if (HeartUtils.parseIntOrDefault(newNumber, 0) > HeartUtils
                    .parseIntOrDefault(currentNumber, 0)) {
                return true;
            }else if (HeartUtils.parseIntOrDefault(newNumber, 0) < HeartUtils.parseIntOrDefault(currentNumber, 0)){
                return false;
            }
        }
        return false;
    }

}
