package com.jallatra.heart.activity.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the system bars of an activity whose status bar is translucent: a view of status-bar
 * height is laid over the top of the window, with the content below it, and the navigation bar
 * colour is set where the platform allows it (API 21 and up).
 */
public class StatusBarHelper {

    private final Activity activity;
    private View statusBarView;
    private boolean navigationBarTintEnabled;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarView == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            statusBarView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            decor.addView(statusBarView, params);
            // the screen's content starts below the tinted bar
            decor.findViewById(android.R.id.content).setPadding(0, getStatusBarHeight(), 0, 0);
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** @param res a colour or drawable resource; 0 leaves the bar transparent */
    public void setStatusBarTintResource(int res) {
        if (statusBarView == null) {
            return;
        }
        if (res == 0) {
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            statusBarView.setBackgroundResource(res);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
    }

    public void setNavigationBarTintResource(int res) {
        if (navigationBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(res == 0 ? Color.TRANSPARENT
                    : activity.getResources().getColor(res));
        }
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
