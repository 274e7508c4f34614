/*
 * Polls FirmwareUpdater.scan once a second on the activity's Handler while the screen is in front
 * and no transfer runs, and adds each result to ScanResultAdapter beside the session's bound band.
 * A tap on a ScanDevice row stops the poll, locks the list and starts FirmwareUpdater.send to that
 * device. Success asks for device info and closes the screen; failure unlocks the list and
 * restarts the poll. The scanning flag allows one poll loop at most, and sending keeps onResume
 * and further taps away from a running transfer.
 */
package com.jallatra.heart.activity.common;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iwown.android_iwown_ble.dfu.FirmwareUpdater;
import com.iwown.android_iwown_ble.model.WristBand;
import com.jallatra.heart.R;
import com.jallatra.heart.adapter.ScanResultAdapter;
import com.jallatra.heart.model.ScanDevice;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.io.File;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Rescue of a band left in upgrade mode (an update that did not finish): lists the user's band and
 * the bands a scan finds waiting in upgrade mode (ScanResultAdapter), and sends the picked one the
 * downloaded firmware image.
 */
@ELayout(Layout = R.layout.activity_dfu_aid)
public class DFUAidAct extends IWOWNBaseAct implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Delay between two polls of FirmwareUpdater.scan, in milliseconds.
     */
    private static final long SCAN_INTERVAL_MS = 1000;

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.dfuStatusTextView)
    private TextView statusView;
    @EWidget(id = R.id.dfuProgressBar)
    private ProgressBar progressBar;
    @EWidget(id = R.id.dfuAidListView)
    private ListView listView;
    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;

    private ScanResultAdapter adapter;
    private final Handler handler = new Handler();
    /**
     * Guards startScan so scanTick is posted once; two posted copies would each reschedule
     * themselves and poll twice as often.
     */
    private boolean scanning;
    /**
     * True while a transfer runs; it keeps onResume from restarting the scan and makes row taps do
     * nothing.
     */
    private boolean sending;

    private final Runnable scanTick = new Runnable() {
        // Each run reposts itself, so the loop keeps going until stopScan removes the pending
        // post.
        @Override
        public void run() {
            for (WristBand band : FirmwareUpdater.scan()) {
                ScanDevice device = scanDevice(band.c(), band.b(), band.a(), false);
                // Results that scanDevice rejects come back null and are skipped.
                if (device != null) {
                    adapter.updateRssi(band.c(), band.a());
                    adapter.addDiscoveredDevice(device);
                }
            }
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        titleView.setText(R.string.dfu_aid_title);
        goBackView.setOnClickListener(this);
        adapter = new ScanResultAdapter(this);
        Session session = ZeronerMyApplication.getInstance().getSession();
        // The bound band is listed only when the session holds a device id, and it is added as
        // bonded, unlike scan results.
        if (!HeartUtils.isEmptyString(session.getBluetoothDeviceId())) {
            // no signal shown until the scan sees it in upgrade mode
            ScanDevice bound = scanDevice(session.getBluetoothDeviceId(), session.getBluetoothDeviceName(), -1000, true);
            if (bound != null) {
                adapter.addBoundDevice(bound);
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        HeartUtils.applyFontRecursively(rootLayout);
    }

    /**
     * Returns null on a device with no Bluetooth adapter, or for a string that
     * BluetoothAdapter.checkBluetoothAddress rejects, which keeps getRemoteDevice from throwing on
     * a malformed address.
     */
    private static ScanDevice scanDevice(String address, String name, int rssi, boolean bonded) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return new ScanDevice(bluetooth.getRemoteDevice(address), name, rssi, bonded);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // During a transfer the poll stays off; otherwise it starts again each time the screen
        // returns.
        if (!sending) {
            startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poll runs only while the screen is in front.
        stopScan();
    }

    private void startScan() {
        if (!scanning) {
            scanning = true;
            // Entries from an earlier scan are cleared before the first tick of a new one.
            adapter.clearDiscovered();
            handler.post(scanTick);
        }
    }

    private void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanTick);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        // Taps during a transfer, and rows that are not ScanDevice objects, are ignored.
        if (sending || !(item instanceof ScanDevice)) {
            return;
        }
        String fileName = ZeronerMyApplication.getInstance().getSession().getFirmwareFileName();
        // The same image lookup as DFUAct.firmwareImage: an empty file name or a path that is not
        // a regular file stops here.
        File image = HeartUtils.isEmptyString(fileName) ? null : AppDataUtils.getFirmwareFile(fileName);
        if (image == null || !image.isFile()) {
            Toast.makeText(this, R.string.dfu_no_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // Polling stops and the list is locked before the transfer starts, so no scan runs
        // alongside it and no second band can be picked.
        sending = true;
        stopScan();
        listView.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        FirmwareUpdater.send(((ScanDevice) item).device.getAddress(), image, new FirmwareUpdater.Listener() {
            @Override
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
                statusView.setText(getString(R.string.dfu_sending, percent));
            }

            @Override
            public void onCompleted(String version) {
                // the band runs the new firmware; if it is the connected one, its info is read again
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048618, null));
                Toast.makeText(DFUAidAct.this, getString(R.string.dfu_update_success, version),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailed(String message) {
                // Clearing sending first lets startScan run again; its scanning flag was already
                // cleared by stopScan when the transfer began.
                sending = false;
                if (!isFinishing()) {
                    listView.setEnabled(true);
                    statusView.setText(getString(R.string.dfu_failed, message));
                    startScan();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goBack) {
            finish();
        }
    }

    @Override
    public void handNotification(INotification notification) {
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }
}
