/*
 * Requests a fixed set of runtime permissions on each resume until the user denies one. onResume
 * asks only for those still missing, using request code 0. A denial opens a dialog that either
 * closes the activity or opens the app's system settings with request code 1, and returning from
 * settings asks again through onActivityResult. shouldCheckOnResume stops the resume-time request
 * once a denial has been shown.
 */
package com.jallatra.heart.activity.common;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.jallatra.heart.R;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.model.controlMode.interf.INotification;

public class CheckPermissionsActivity extends IWOWNBaseAct implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Protected, so subclasses can replace this array to change what is requested.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CAMERA};

    /**
     * Cleared after a denial and never set back in this class, so later resumes do not prompt
     * again; only the return from settings does.
     */
    private boolean shouldCheckOnResume = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches the request sent by requestPermissions below.
        if (requestCode == 0) {
            // An empty results array, as for an interrupted request, counts as all granted, so no
            // dialog appears.
            if (!allGranted(grantResults)) {
                showPermissionDialog();
                shouldCheckOnResume = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permission requests run only above Lollipop MR1, that is from API 23.
        if (shouldCheckOnResume && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions);
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setTitle("Authorization");
        dialog.setMessage("If you do not authorize, you will not be able to use the App properly.");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings();
            }
        });
        // Not cancelable, so the user must pick cancel, which finishes the activity, or OK, which
        // opens settings.
        dialog.setCancelable(false);
        dialog.show();
    }


    private void requestPermissions(String... permissions) {
        List<String> unauthorizedPermissions = listMissingPermissions(permissions);

        // Nothing is requested when the missing list is empty, so no result callback follows.
        if (unauthorizedPermissions != null && unauthorizedPermissions.size() > 0) {
            String[] array = unauthorizedPermissions.toArray(new String[unauthorizedPermissions.size()]);
            ActivityCompat.requestPermissions(this, array, 0);
        }
    }

    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private List<String> listMissingPermissions(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is listed if it is not granted, or if the platform reports that a
            // rationale should be shown for it.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Request code 1 is what onActivityResult checks before asking again.
        startActivityForResult(intent, 1);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            requestPermissions(permissions);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the activity directly and reports the key as handled, so the
                // parent's handling is skipped.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
