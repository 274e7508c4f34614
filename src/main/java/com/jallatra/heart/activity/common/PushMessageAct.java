package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Which phone events the bound band is told of. Each switch is a per-band PreferenceUtil
 * boolean read by CallReceiver, SmsReceiver, SmsContentObserver and
 * MyNotificationListenerService: CLOSE_ALL (default off) silences them all, the others (default
 * on) each let one kind through. The last row opens the phone's notification-access settings,
 * without which the app sees no other app's notifications.
 */
@ELayout(Layout = R.layout.activity_push_message)
public class PushMessageAct extends IWOWNBaseAct implements View.OnClickListener {

    /** The stored keys, in the order shown, and their labels. */
    static final String[] KEYS = {"CLOSE_ALL", "PHONE_CALL", "MESSAGE", "FACEBOOK", "TWITTER", "WHATAPP",
            "SKYPE", "QQ", "WECHAT", "GMAIL"};
    private static final int[] LABELS = {R.string.push_close_all, R.string.push_phone_call, R.string.push_message,
            R.string.push_facebook, R.string.push_twitter, R.string.push_whatsapp, R.string.push_skype,
            R.string.push_qq, R.string.push_wechat, R.string.push_gmail};

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.pushListLayout)
    private LinearLayout listLayout;
    @EWidget(id = R.id.notificationAccessLayout)
    private RelativeLayout notificationAccessLayout;

    private final TextView[] switches = new TextView[KEYS.length];

    /** CLOSE_ALL is off unless set; every other switch is on unless set. */
    static boolean defaultValue(String key) {
        return !"CLOSE_ALL".equals(key);
    }

    private static String deviceId() {
        return HeartUtils.emptyToDefault(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "");
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        titleView.setText(R.string.push_setting);
        goBackView.setOnClickListener(this);
        notificationAccessLayout.setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < KEYS.length; i++) {
            View row = inflater.inflate(R.layout.ui_push_switch_item, listLayout, false);
            ((TextView) row.findViewById(R.id.tvPushName)).setText(LABELS[i]);
            TextView switchView = (TextView) row.findViewById(R.id.pushSwitch);
            switchView.setTag(KEYS[i]);
            switchView.setOnClickListener(this);
            switches[i] = switchView;
            listLayout.addView(row);
        }
        refreshSwitches();
    }

    /** Paints each switch from the stored value; the app switches are dimmed while all are off. */
    private void refreshSwitches() {
        boolean closeAll = PreferenceUtil.getBoolean(this, deviceId(), "CLOSE_ALL", false);
        for (int i = 0; i < KEYS.length; i++) {
            boolean on = PreferenceUtil.getBoolean(this, deviceId(), KEYS[i], defaultValue(KEYS[i]));
            switches[i].setBackgroundResource(on ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
            switches[i].setSelected(on);
            if (i > 0) {
                ((View) switches[i].getParent()).setAlpha(closeAll ? 0.4f : 1f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pushSwitch) {
            String key = (String) v.getTag();
            boolean on = PreferenceUtil.getBoolean(this, deviceId(), key, defaultValue(key));
            PreferenceUtil.putBoolean(this, deviceId(), key, !on);
            refreshSwitches();
            return;
        }
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.notificationAccessLayout:
                try {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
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
