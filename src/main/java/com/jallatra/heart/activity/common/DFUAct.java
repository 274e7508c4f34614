/*
 * Runs one firmware update at a time through two flags. startUpdate checks for an image file and a
 * live connection, sends the upgrade command and hands the image to FirmwareUpdater.send. The
 * listener shows progress; on completion it sets waitingForInfo and asks the band for its info.
 * handNotification ends the update when the band's version arrives. updating blocks a second
 * start, onUpdateStarted and onUpdateFinished bracket each update, and onDestroy closes an update
 * still open.
 */
package com.jallatra.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iwown.android_iwown_ble.dfu.FirmwareUpdater;
import com.jallatra.heart.R;
import com.jallatra.heart.model.BluetoothDeviceModel;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.io.File;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Firmware update of the connected band: shows its version and the newest one the server offered
 * (found and downloaded by DeviceInfoAct), puts the band in upgrade mode (1048621), sends it the
 * downloaded image, then reads the band's info again (1048618) and finishes once the band reports
 * its new version (1048594).
 */
@ELayout(Layout = R.layout.activity_dfu)
public class DFUAct extends IWOWNBaseAct implements View.OnClickListener {

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.currentVersionTextView)
    private TextView currentVersionView;
    @EWidget(id = R.id.newVersionTextView)
    private TextView newVersionView;
    @EWidget(id = R.id.dfuProgressBar)
    private ProgressBar progressBar;
    @EWidget(id = R.id.dfuStatusTextView)
    private TextView statusView;
    @EWidget(id = R.id.dfuUpgradeButton)
    private Button upgradeButton;
    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;

    /**
     * True from the start of a transfer until it fails, the band's version reply arrives or the
     * screen is destroyed; while it is true, startUpdate ignores further taps.
     */
    private boolean updating;
    /**
     * Set only once the transfer completes, so a type 1048594 reply that arrives earlier does not
     * end the update.
     */
    private boolean waitingForInfo;

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        titleView.setText(R.string.dfu_title);
        goBackView.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        Session session = ZeronerMyApplication.getInstance().getSession();
        // The band's current version is kept in preferences under the device id; an empty value
        // shows as unknown.
        String current = PreferenceUtil.getString(this, session.getBluetoothDeviceId(), "GUJIAN_VERSION");
        currentVersionView.setText(HeartUtils.isEmptyString(current) ? getString(R.string.unknow) : current);
        newVersionView.setText(HeartUtils.isEmptyString(session.getFirmware())
                ? getString(R.string.unknow) : session.getFirmware());
        // The button starts enabled only if an image file is present now; startUpdate looks for
        // the file again at the time of the tap.
        boolean ready = firmwareImage() != null;
        upgradeButton.setEnabled(ready);
        statusView.setText(ready ? R.string.dfu_ready : R.string.dfu_no_image);
        HeartUtils.applyFontRecursively(rootLayout);
    }

    /** The downloaded image of the newest firmware, or null when there is none. */
    protected File firmwareImage() {
        // Returns null when the session has no firmware file name, or when the path is not an
        // existing regular file.
        String fileName = ZeronerMyApplication.getInstance().getSession().getFirmwareFileName();
        if (HeartUtils.isEmptyString(fileName)) {
            return null;
        }
        File file = AppDataUtils.getFirmwareFile(fileName);
        return file.isFile() ? file : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.dfuUpgradeButton:
                startUpdate();
                break;
            default:
                break;
        }
    }

    private void startUpdate() {
        File image = firmwareImage();
        // A tap during an update, or with no image, does nothing and shows no message.
        if (updating || image == null) {
            return;
        }
        // Without a live connection the band could not get the upgrade command, so the user is
        // asked to connect first.
        if (!ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
            Toast.makeText(this, R.string.dfu_connect_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set and the hook is called before anything is sent, so a second tap is
        // blocked and onUpdateStarted runs before the upgrade command.
        updating = true;
        onUpdateStarted();
        upgradeButton.setEnabled(false);
        progressBar.setProgress(0);
        statusView.setText(R.string.dfu_entering);
        // the band restarts in upgrade mode; the transfer waits for it there
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048621, null));
        FirmwareUpdater.send(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), image,
                new FirmwareUpdater.Listener() {
                    @Override
                    public void onProgress(int percent) {
                        progressBar.setProgress(percent);
                        statusView.setText(getString(R.string.dfu_sending, percent));
                    }

                    @Override
                    public void onCompleted(String version) {
                        // Completion does not end the update: updating stays true until
                        // handNotification sees the band's reply to the info request sent here.
                        statusView.setText(R.string.dfu_reading);
                        waitingForInfo = true;
                        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048618, null));
                    }

                    @Override
                    public void onFailed(String message) {
                        // A failure ends the update at once; the views change only while the
                        // screen is not finishing, and the button is enabled again for a retry.
                        updating = false;
                        onUpdateFinished();
                        if (!isFinishing()) {
                            upgradeButton.setEnabled(true);
                            statusView.setText(getString(R.string.dfu_failed, message));
                        }
                    }
                });
    }

    /** The update begins (before the upgrade command). */
    protected void onUpdateStarted() {
    }

    /** The update ended, done or failed. */
    protected void onUpdateFinished() {
    }

    @Override
    public void handNotification(INotification notification) {
        // All four checks must hold: a reply of another type, one that comes before the transfer
        // completed, or one without a BluetoothDeviceModel is ignored.
        if ("RES_PROJECT_PUBLIC".equals(notification.getName()) && notification.getType() == 1048594
                && waitingForInfo && notification.getObj() instanceof BluetoothDeviceModel) {
            String version = ((BluetoothDeviceModel) notification.getObj()).getDeviceVersion();
            // Both flags are cleared before finish, so onDestroy does not call onUpdateFinished a
            // second time.
            waitingForInfo = false;
            updating = false;
            onUpdateFinished();
            currentVersionView.setText(version);
            progressBar.setProgress(100);
            Toast.makeText(this, getString(R.string.dfu_update_success, version), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during an update still calls onUpdateFinished, so each onUpdateStarted is
        // matched by one end call.
        if (updating) {
            updating = false;
            onUpdateFinished();
        }
    }
}
