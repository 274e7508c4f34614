package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.jallatra.heart.R;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.service.BluetoothService;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Binds a band by the QR code on it or on its box. The code holds the band's address
 * ("AA:BB:CC:DD:EE:01", colons or dashes optional, any case), optionally followed by its name
 * ("AA:BB:CC:DD:EE:01,I6HR"). It is read from the camera preview (zxing-android-embedded's
 * scanner view, which decodes the frames with zxing). The band is then connected
 * (CMD_PROJECT_PUBLIC 1048597); the screen closes once the band service reports it bound
 * (1048599), or scans again after 20 s without.
 */
@ELayout(Layout = R.layout.activity_qrcode)
public class QRCodeActivity extends IWOWNBaseAct implements View.OnClickListener, BarcodeCallback {

    private static final long BIND_TIMEOUT_MS = 20 * 1000;
    private static final Pattern ADDRESS = Pattern.compile(
            "([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})[:-]?([0-9A-Fa-f]{2})");

    @EWidget(id = R.id.goBack)
    private ImageView backImage;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.barcodeView)
    private DecoratedBarcodeView barcodeView;
    @EWidget(id = R.id.tvHint)
    private TextView hintText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The address being bound, null while scanning. */
    private String bindingAddress;

    private final Runnable bindTimeout = new Runnable() {
        @Override
        public void run() {
            bindingAddress = null;
            hintText.setText(R.string.qr_hint);
            showToast(R.string.connect_time_out);
            barcodeView.resume();
        }
    };

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        titleView.setText(R.string.qr_title);
        backImage.setOnClickListener(this);
        hintText.setText(R.string.qr_hint);
        barcodeView.setStatusText("");
        barcodeView.getBarcodeView().setDecoderFactory(
                new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        barcodeView.decodeContinuous(this);
        startBluetoothService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bindingAddress == null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(bindTimeout);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goBack) {
            finish();
        }
    }

    /** The camera preview read a code. */
    @Override
    public void barcodeResult(BarcodeResult result) {
        onCodeRead(result.getText());
    }

    /** Binds the band whose address the code holds; other codes are refused and scanning goes on. */
    void onCodeRead(String text) {
        if (bindingAddress != null) {
            return;
        }
        Matcher m = ADDRESS.matcher(text == null ? "" : text);
        if (!m.find()) {
            showToast(R.string.bracelet_mac_error);
            return;
        }
        StringBuilder found = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            found.append(i > 1 ? ":" : "").append(m.group(i).toUpperCase());
        }
        String address = found.toString();
        // the name is what follows the address, else the one a stored row gives the band
        String name = text.substring(m.end()).replaceAll("^[\\s,;|/]+", "").trim();
        if (name.isEmpty()) {
            for (TbV3BraceletDeviceModel row : BraceletDeviceDao.getInstance().findAll()) {
                if (address.equals(row.getBluetoothDeviceId())) {
                    name = HeartUtils.emptyToDefault(row.getBluetoothDeviceName(), "");
                }
            }
        }
        bindingAddress = address;
        barcodeView.pause();
        hintText.setText(getString(R.string.qr_binding, name.isEmpty() ? address : name));
        HashMap<String, String> device = new HashMap<String, String>();
        device.put("device_id", address);
        device.put("device_name", name);
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048597, device));
        handler.postDelayed(bindTimeout, BIND_TIMEOUT_MS);
    }

    /** The band service connects the band; it may not run yet when the app was opened from the launcher. */
    private void startBluetoothService() {
        if (!HeartUtils.isBluetoothServiceRunning(this)) {
            Intent service = new Intent(this, BluetoothService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_PROJECT_PUBLIC".equals(notification.getName()) && notification.getType() == 1048599
                && bindingAddress != null
                && bindingAddress.equals(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId())) {
            handler.removeCallbacks(bindTimeout);
            showToast(R.string.bind_success);
            finish();
        }
    }
}
