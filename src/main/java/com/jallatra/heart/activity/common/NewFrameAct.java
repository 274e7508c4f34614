package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.jallatra.heart.R;
import com.jallatra.heart.fragment.main.ActivityFragment;
import com.jallatra.heart.fragment.main.DeviceHomeFragment;
import com.jallatra.heart.fragment.main.HomeFragment;
import com.jallatra.heart.fragment.main.MeFragment;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;

/**
 * The main screen after the splash and the guide: a container with one fragment per tab (Home,
 * Activity, Device, Me) and a bottom tab bar. Tabs are switched by hiding and showing fragments that
 * are kept by tag, so each tab fragment sees onHiddenChanged and keeps its state.
 */
@ELayout(Layout = R.layout.activity_new_frame)
public class NewFrameAct extends CheckPermissionsActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String TAG_HOME = "home";
    public static final String TAG_ACTIVITY = "activity";
    public static final String TAG_DEVICE = "device";
    public static final String TAG_ME = "me";
    private static final String[] TAGS = {TAG_HOME, TAG_ACTIVITY, TAG_DEVICE, TAG_ME};

    @EWidget(id = R.id.rgTabs)
    private RadioGroup rgTabs;

    /** Creates the fragment shown for a tab tag. */
    protected Fragment createFragment(String tag) {
        if (TAG_HOME.equals(tag)) {
            return new HomeFragment();
        } else if (TAG_ACTIVITY.equals(tag)) {
            return new ActivityFragment();
        } else if (TAG_DEVICE.equals(tag)) {
            return new DeviceHomeFragment();
        }
        return new MeFragment();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The device tab exists from the start (hidden), so it hears Home's first sync broadcast.
            Fragment device = createFragment(TAG_DEVICE);
            getSupportFragmentManager().beginTransaction().add(R.id.layout, device, TAG_DEVICE)
                    .hide(device).commitAllowingStateLoss();
        }
        rgTabs.setOnCheckedChangeListener(this);
        // Nothing is checked in the layout, so this always shows Home; a restored tab button
        // switches again afterwards.
        rgTabs.check(R.id.rbHome);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbHome) {
            showTab(TAG_HOME);
        } else if (checkedId == R.id.rbActivity) {
            showTab(TAG_ACTIVITY);
        } else if (checkedId == R.id.rbDevice) {
            showTab(TAG_DEVICE);
        } else if (checkedId == R.id.rbMe) {
            showTab(TAG_ME);
        }
    }

    /** Hides every other tab fragment and shows (creating and adding it on first use) this one. */
    public void showTab(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        for (String t : TAGS) {
            Fragment f = fm.findFragmentByTag(t);
            if (f != null && !t.equals(tag) && !f.isHidden()) {
                ft.hide(f);
            }
        }
        Fragment target = fm.findFragmentByTag(tag);
        if (target == null) {
            target = createFragment(tag);
            ft.add(R.id.layout, target, tag);
        } else {
            ft.show(target);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is CheckPermissionsActivity's own request; the others come from the Me tab, which
        // asks through the activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment me = getSupportFragmentManager().findFragmentByTag(TAG_ME);
        if (requestCode != 0 && me != null) {
            me.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests a fragment started itself (high bits set) were already delivered by
        // super; the activity's own ones go on to the Me tab.
        Fragment me = getSupportFragmentManager().findFragmentByTag(TAG_ME);
        if ((requestCode >> 16) == 0 && me != null) {
            me.onActivityResult(requestCode, resultCode, data);
        }
    }
}
