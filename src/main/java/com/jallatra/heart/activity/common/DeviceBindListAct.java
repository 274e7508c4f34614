/*
 * Lists the WristBand objects from the intent with BindDeviceAdapter. A tap opens one reused
 * ConfirmDialog naming the band, and confirming posts its id and name as a map. The screen listens
 * for RES_PROJECT_PUBLIC results and closes on type 1048599, and onDestroy dismisses a dialog
 * still on screen.
 */
package com.jallatra.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.adapter.BindDeviceAdapter;
import com.jallatra.heart.util.ConfirmDialog;
import com.jallatra.heart.util.HeartUtils;
import com.iwown.android_iwown_ble.model.WristBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The bands DeviceBindNewAct found but had no room to show (intent extra "list", an ArrayList of
 * WristBand). Tapping one asks to bind it and connects to it (1048597); when the band is bound
 * (1048599) this list closes, and the bind screen below finishes the binding.
 */
@ELayout(Layout = R.layout.activity_device_bind_list)
public class DeviceBindListAct extends IWOWNBaseAct implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @EWidget(id = R.id.goBack)
    private ImageView backImage;

    @EWidget(id = R.id.title)
    private TextView titleView;

    @EWidget(id = R.id.listView)
    private ListView listView;

    private ArrayList<WristBand> bands;
    /**
     * Created on the first tap and reused; each tap replaces its message and confirm listener, so
     * confirming binds the band tapped last.
     */
    private ConfirmDialog bindDialog;

    @Override
    @SuppressWarnings("unchecked")
    public void initView(View actRoot, Bundle savedInstanceState) {
        titleView.setText(R.string.bind_list_title);
        backImage.setOnClickListener(this);
        // A missing extra becomes an empty list, so the adapter and onItemClick never work on a
        // null list.
        bands = (ArrayList<WristBand>) getIntent().getSerializableExtra("list");
        if (bands == null) {
            bands = new ArrayList<WristBand>();
        }
        listView.setAdapter(new BindDeviceAdapter(this, bands));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goBack) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes bands directly, since the adapter was built on this same list.
        final WristBand band = bands.get(position);
        if (bindDialog == null) {
            bindDialog = new ConfirmDialog(this);
        }
        // A band with no name is shown under the unknown string.
        bindDialog.setMessage(getResources().getString(R.string.bind_device_by_address,
                HeartUtils.emptyToDefault(band.getDeviceName(), getResources().getString(R.string.unknow))));
        bindDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDialog.dismiss();
                // The keys device_id and device_name are what the 1048597 command receives.
                Map<String, Object> device = new HashMap<String, Object>();
                device.put("device_id", band.getDeviceId());
                device.put("device_name", band.getDeviceName());
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048597, device));
            }
        });
        showDialog(bindDialog);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    @Override
    public void handNotification(INotification notification) {
        // Other result types leave the list open.
        if ("RES_PROJECT_PUBLIC".equals(notification.getName()) && notification.getType() == 1048599) {
            showToast(R.string.bind_success);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog left showing is dismissed so it does not outlive its activity's window.
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
    }
}
