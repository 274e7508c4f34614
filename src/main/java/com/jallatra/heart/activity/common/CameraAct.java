/*
 * A full-screen host for CameraFragment: initView places it in the R.id.layout container under the
 * tag camera. The notification, registration and exception hooks are left empty, so this activity
 * neither listens for nor reacts to framework messages.
 */
package com.jallatra.heart.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jallatra.heart.R;
import com.jallatra.heart.fragment.main.CameraFragment;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 相机页面
 *
 */

@ELayout(Layout = R.layout.activity_camera)
public class CameraAct extends IWOWNBaseAct {

    private CameraFragment cameraFragment;

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void registNotifications() {
    }

    @Override
    public void removeNotifications() {
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
        }
        // replace removes any fragment already in the container, so only this camera fragment is
        // attached there.
        fragmentTransaction.replace(R.id.layout, cameraFragment, "camera");
        fragmentTransaction.commit();
    }

    @Override
    public void handNotification(INotification notification) {

    }

    @Override
    public void handleException(SoftException exception) {
    }

}
