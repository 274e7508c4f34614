package com.jallatra.heart.activity.common;

import android.app.Activity;
import android.app.Dialog;

import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.view.BaseFragment;

/**
 * Base of the app's fragments, the fragment side of IWOWNBaseAct: dialog helpers that do nothing
 * while the host is gone or finishing, and the band connection state.
 */
public abstract class IWOWNBaseFragment extends BaseFragment {

    public void showDialog(Dialog dialog) {
        try {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog(Dialog dialog) {
        try {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDeviceConnected() {
        return ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect();
    }
}
