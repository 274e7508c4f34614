/*
 * Base class for the app's activities, built on BaseActivity. onCreate adds the activity to the
 * application's activity list and registers a receiver for system time changes. On KitKat and
 * later, it also sets a translucent status bar with tinted status and navigation bars, unless a
 * subclass set fullScreen first. onDestroy unregisters the receiver and removes the list entry. A
 * time change goes from the receiver as message 291 to serviceHandler, which stops
 * BluetoothService and starts it again. The class also holds one lazily created LoadingDialog for
 * confirm prompts, including the bluetooth enable request, and reports pause and resume to
 * AnalyticsAgent.
 */
package com.jallatra.heart.activity.common;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.analytics.agent.AnalyticsAgent;
import com.jallatra.heart.R;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.LoadingDialog;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.view.BaseActivity;

public abstract class IWOWNBaseAct extends BaseActivity {
    private LoadingDialog commonDialog;

    /**
     * Read in onCreate after the framework's onCreate, so a subclass must set it before calling
     * super.onCreate, as GuideAct's onCreate does.
     */
    protected boolean fullScreen = false;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit changes: true ORs it into the window flags, false clears
        // it with AND NOT, and all other flags keep their values.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void showDialog(Dialog dialog) {
        try {
            // Shows the dialog only when the activity is not finishing and the dialog exists and
            // is not already showing. Any exception from show is printed instead of thrown.
            if (!isFinishing() && dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConfirmDialog(String message, View.OnClickListener listener) {
        if (isFinishing())
            return;
        // The same LoadingDialog is reused, so a second call replaces the message and confirm
        // listener set by the first.
        getCommonDialog().setMessage(message);
        getCommonDialog().setOnConfirmListener(listener);
        getCommonDialog().show();
    }

    public void dismissDialog(Dialog dialog) {
        try {
            // Mirrors showDialog: it dismisses only a showing dialog of an activity that is not
            // finishing, and it prints any exception.
            if (!isFinishing() && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity joins the application's activity list here. It is removed in finish() and,
        // for a recreated instance that never finished, in onDestroy().
        ZeronerMyApplication.getInstance().getActivities().add(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(!fullScreen);
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(!fullScreen);
            // In full screen both tints are disabled and the resource is 0. Otherwise both bars
            // use layout_middle_color.
            statusBarHelper.setStatusBarTintResource(fullScreen ? 0
                    : R.color.layout_middle_color);
            statusBarHelper.setNavigationBarTintEnabled(!fullScreen);
            statusBarHelper.setNavigationBarTintResource(fullScreen ? 0
                    : R.color.layout_middle_color);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(timeSetAction);
        registerReceiver(timeChangeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the single registerReceiver call in onCreate.
        unregisterReceiver(timeChangeReceiver);
        ZeronerMyApplication.getInstance().getActivities().remove(this);
    }

    public LoadingDialog getCommonDialog() {
        if (commonDialog == null) {
            commonDialog = new LoadingDialog(this);
        }
        return commonDialog;
    }

    @Override
    public void registNotifications() {

    }

    @Override
    public void handleException(SoftException arg0) {

    }

    @Override
    public void removeNotifications() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        HeartUtils.onLanguageChanged(this);
    }

    protected void requestBluetoothEnable() {
        showConfirmDialog(getResources().getString(R.string.open_bluetooth_device), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shared dialog is dismissed first if it is still showing, and then the system
                // request to turn bluetooth on is started with ACTION_REQUEST_ENABLE.
                if (!isFinishing() && getCommonDialog().isShowing()) {
                    getCommonDialog().dismiss();
                }
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enabler);
            }
        });
    }


    String timeSetAction = Intent.ACTION_TIME_CHANGED;
    BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter lists only this action. The work
            // is handed to serviceHandler as message 291 instead of being done in onReceive.
            if (intent.getAction().equals(timeSetAction)) {
                Message msg = new Message();
                msg.what = 291;
                serviceHandler.sendMessage(msg);
            }

        }
    };
    // restarts the bluetooth service after the system time was changed
    Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                Intent serviceIntent = new Intent(IWOWNBaseAct.this,
                        com.jallatra.heart.service.BluetoothService.class);
                stopService(serviceIntent);
                // From Android O a service started this way must use startForegroundService;
                // earlier versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                }else {
                    startService(serviceIntent);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void finish() {
        super.finish();
        ZeronerMyApplication.getInstance().getActivities().remove(this);
    }

}
