package com.jallatra.heart.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jallatra.heart.R;
import com.jallatra.heart.fragment.main.BraceletDeviceListFragment;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The bound bands (BraceletDeviceListFragment, in R.id.layout under the tag "devices"): switch to
 * another band, delete one not in use, bind a new one by scanning or by QR code. Opened from the
 * Device tab's "My bands" entry; Back closes it.
 */
@ELayout(Layout = R.layout.activity_device_list)
public class DeviceListAct extends IWOWNBaseAct {

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentByTag("devices") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout, new BraceletDeviceListFragment(), "devices");
            transaction.commit();
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {
    }
}
