/*
 * Shows sleep figures as text for a day, week, month or year range: total, deep, light and awake
 * durations, and the times of going to bed and getting up. initView takes the range type and date
 * value from saved state or from the arguments, then sends CMD_GET_SLEEP_STATUS, which is bound to
 * SleepStatusCmd. The RES_GET_SLEEP_STATUS reply is formatted by showSleepData. RES_PROJECT_PUBLIC
 * notifications change the range or schedule a 500 ms delayed request, showing or resuming the
 * fragment requests again, and the awake row is shown only for the day range.
 */
package com.jallatra.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.command.SleepStatusCmd;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_home_bottom_sleep)
public class HomeBottomSleepFragment extends IWOWNBaseFragment {

    @EWidget(id = R.id.tvAvgSleepTime)
    private TextView avgSleepTime; // 平均睡眠时间
    @EWidget(id = R.id.tvAvgDeepTime)
    private TextView avgDeepTime; // 平均深睡时间
    @EWidget(id = R.id.tvAvgLightTime)
    private TextView avgLightTime; // 平均浅睡时间
    @EWidget(id = R.id.tvAvgGoingOnSleepTime)
    private TextView avgGoingOnSleepTime; // 平均上床时间
    @EWidget(id = R.id.tvAvgGoingUpSleepTime)
    private TextView avgGoingUpSleepTime; // 平均起床时间
    @EWidget(id = R.id.tvAvgQingXinTime)
    private TextView avgQingXinTime; // ：平均清醒时间

    private String dateType = "TAG_DATE_DAY"; // 获取日/月/周/年的标示
    private String dateValue = ""; // 日期的值

    /**
     * Root view whose children receive the app font in initView.
     */
    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;

    /**
     * Set to INVISIBLE, not GONE, for ranges other than the day, so the layout keeps its space.
     */
    @EWidget(id = R.id.AvgQingXinTimeLayout)
    private LinearLayout avgQingXinTimeLayout;

    @Override
    public void registNotifications() {
        registNotification("CMD_GET_SLEEP_STATUS",
                new SleepStatusCmd());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_SLEEP_STATUS");
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // Runs first, on the injected root layout, so every text view uses the app font before any
        // data arrives.
        HeartUtils.applyFontRecursively(rootLayout);

        // Saved state wins over the arguments. A dateType matching none of the four tags leaves
        // dateValue at its "" default.
        if (savedInstanceState != null) {
            dateType = savedInstanceState.getString("dateType");
            dateValue = savedInstanceState.getString("dateValue");
        } else {
            dateType = (String) getArguments().getSerializable("dateType");
            if ("TAG_DATE_DAY".equals(dateType)) {
                dateValue = getArguments().getString("tempDate");
            } else if ("TAG_DATE_WEEK".equals(dateType)) {
                dateValue = getArguments().getString("tempWeek");
            } else if ("TAG_DATE_MONTH".equals(dateType)) {
                dateValue = getArguments().getString("tempMonth");
            } else if ("TAG_DATE_YEAR".equals(dateType)) {
                dateValue = getArguments().getString("tempYear");
            }
        }
        // Also sets the visibility of the awake row for the initial range.
        requestSleepStatus(dateType, dateValue);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "RES_GET_SLEEP_STATUS",
                "RES_PROJECT_PUBLIC",
        };
    }

    private void showSleepData(INotification notification) {

        Session session = ZeronerMyApplication.getInstance().getSession();
        // The 24-hour display preference is stored per Bluetooth device id under "target_hour",
        // and it decides how the bed and rise times below are formatted.
        String deviceId = HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""); // 获取当前蓝牙设备的ID
        boolean is24 = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                deviceId, "target_hour");

        // A reply that is not a map is ignored, and the previous text stays.
        if (notification.getObj() instanceof HashMap) {
            HashMap obj = (HashMap) notification.getObj();
            if (obj.get("DEEPLIGHT") != null) {
                // Values are minutes, parsed with a 0.0 fallback and truncated to int. For
                // example, 425 gives 425 / 60 = 7 hours and 425 % 60 = 5 minutes. A missing key
                // shows 0 and 0.
                int deepLig = (int) HeartUtils.parseNumber(obj.get("DEEPLIGHT")
                        .toString(), 0.0d);
                int hours = deepLig / 60;
                int minute = deepLig % 60;
                avgSleepTime.setText(getString(R.string.sleep_hour_1, hours + "", minute
                        + ""));
            } else {
                avgSleepTime.setText(getString(R.string.sleep_hour_1, "0", "0"));
            }

            // Same minutes-to-hours split as the total sleep time.
            if (obj.get("DURING_DEEP_SLEEP_TIME") != null) {
                // ：深睡时长
                int sm = (int) HeartUtils.parseNumber(obj.get(
                        "DURING_DEEP_SLEEP_TIME").toString(),
                        0.0d);
                int hours = sm / 60;
                int minute = sm % 60;
                avgDeepTime.setText(getString(R.string.sleep_hour_1, hours + "",
                        minute + ""));
            } else {
                avgDeepTime.setText(getString(R.string.sleep_hour_1, "0", "0"));
            }

            // Same split for light sleep.
            if (obj.get("DURING_LIGHT_SLEEP_TIME") != null) {
                // ：浅睡时长
                int sm = (int) HeartUtils.parseNumber(obj.get(
                        "DURING_LIGHT_SLEEP_TIME").toString(),
                        0.0d);
                int hours = sm / 60;
                int minute = sm % 60;
                avgLightTime.setText(getString(R.string.sleep_hour_1, hours + "",
                        minute + ""));
            } else {
                avgLightTime.setText(getString(R.string.sleep_hour_1, "0", "0"));
            }

            if (obj.get("START_TIME") != null) {

                // ：上床时间（分钟）
                int sum = (int) HeartUtils.parseNumber(obj.get(
                        "START_TIME").toString(),
                        0.0d);

                // START_TIME is minutes since midnight. In 24-hour mode an hour of 24 becomes 0,
                // so 1440 shows 00:00. Otherwise hours above 12 lose 12: 1350 gives hour 22, shown
                // as 10:30, and hour 24 becomes 12 and then 0. Hours up to 12 are left as they
                // are.
                int m = sum / 60;
                if (is24) {
                    if (m == 24) {
                        m = 0;
                    }
                    avgGoingOnSleepTime.setText(getString(R.string.sleep_hour_2,
                            HeartUtils.padTwoDigits(m), HeartUtils.padTwoDigits(sum % 60)));
                } else {
                    if (m > 12) {
                        m = m - 12;
                        if (m == 12) {
                            m = 0;
                        }
                        avgGoingOnSleepTime.setText(getString(R.string.sleep_hour_2,
                                HeartUtils.padTwoDigits(m), HeartUtils.padTwoDigits(sum % 60)));
                    } else {
                        if (m == 24) {
                            m = 0;
                        }
                        avgGoingOnSleepTime.setText(getString(R.string.sleep_hour_2,
                                HeartUtils.padTwoDigits(m), HeartUtils.padTwoDigits(sum % 60)));
                    }
                }

            } else {
                // When the value is absent the placeholders are unpadded "0", while real values
                // are zero-padded to two digits.
                avgGoingOnSleepTime.setText(getString(R.string.sleep_hour_2, "0", "0"));
            }
            if (obj.get("END_TIME") != null) {

                // ：起床时间（分钟）
                int sum = (int) HeartUtils.parseNumber(obj.get(
                        "END_TIME").toString(),
                        0.0d);

                // Same hour mapping as START_TIME, applied to the time of getting up.
                int m = sum / 60;
                if (is24) {
                    if (m == 24) {
                        m = 0;
                    }
                    avgGoingUpSleepTime.setText(getString(R.string.sleep_hour_2,
                            HeartUtils.padTwoDigits(m), HeartUtils.padTwoDigits(sum % 60)));
                } else {
                    if (m > 12) {
                        m = m - 12;
                        if (m == 12) {
                            m = 0;
                        }
                        avgGoingUpSleepTime.setText(getString(R.string.sleep_hour_2,
                                HeartUtils.padTwoDigits(m), HeartUtils.padTwoDigits(sum % 60)));
                    } else {
                        if (m == 24) {
                            m = 0;
                        }
                        avgGoingUpSleepTime.setText(getString(R.string.sleep_hour_2,
                                HeartUtils.padTwoDigits(m), HeartUtils.padTwoDigits(sum % 60)));
                    }
                }
            } else {
                avgGoingUpSleepTime.setText(getString(R.string.sleep_hour_2, "0", "0"));
            }

            // The awake time is filled for every range, though its row is only visible for the day
            // range.
            if (obj.get("WAKE") != null) {
                // ：清醒时长
                int qingxin = (int) HeartUtils.parseNumber(obj.get("WAKE")
                        .toString(), 0.0d);
                int hours = qingxin / 60;
                int minute = qingxin % 60;

                avgQingXinTime.setText(getString(R.string.sleep_hour_1, hours + "", minute
                        + ""));
            } else {
                avgQingXinTime.setText(getString(R.string.sleep_hour_1, "0", "0"));
            }
        }
    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_SLEEP_STATUS".equals(notification.getName())) {

            showSleepData(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            // Codes other than the three listed are ignored.
            switch (notification.getType()) {

                case 1048637:

                    onDateChanged(notification);

                    break;

                case 1048634:

                    onDateTypeChanged(notification);

                    break;

                case 1048625:

                    // Reloads only when today's sleep data is reported.
                    reloadIfSleepToday(notification);

                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible requests again; hiding does nothing.
        if (!hidden) {
            requestSleepStatus(dateType, dateValue);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prevents a hidden fragment from requesting on resume.
        if (isVisible()) {
            requestSleepStatus(dateType, dateValue);
        }
    }

    /**
     * Expects a map with "key" and "data_value". The delayed task reads the fields when it runs,
     * so a later change within 500 ms is the one sent.
     */
    private void onDateChanged(INotification notification) {
        if (notification.getObj() != null) {
            HashMap obj = (HashMap) notification.getObj();
            dateType = (String) obj.get("key"); // 获取日/月/周/年的标示
            dateValue = (String) obj.get("data_value"); // 日期的值

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        requestSleepStatus(dateType, dateValue);
                    }
                }
            }, 500);
        }
    }

    /**
     * Records the range type only; the next request pairs it with the current dateValue.
     */
    private void onDateTypeChanged(INotification notification) {
        if (notification.getObj() != null) {
            dateType = notification.getObj().toString(); // 获取日/月/周/年的标示
        }
    }

    /**
     * The key must be non-null because equals is called on it. The awake row's visibility is
     * switched at once, before the reply arrives, so its old text can stay on screen until
     * showSleepData runs.
     */
    public void requestSleepStatus(String key, String dateValue) {
        HashMap<String, Object> temp = new HashMap<String, Object>();
        temp.put("data_value", dateValue);
        temp.put("key", key);
        sendNotification(new Notification(
                "CMD_GET_SLEEP_STATUS", mediatorName, temp));
        if (key.equals("TAG_DATE_DAY")) {
            avgQingXinTimeLayout.setVisibility(View.VISIBLE);
        } else {
            avgQingXinTimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys must match the ones initView reads back.
        outState.putString("dateType", dateType);
        outState.putString("dateValue", dateValue);
        super.onSaveInstanceState(outState);
    }

    /**
     * 当天的睡眠数据保存后，延时重新请求睡眠状态
     */
    private void reloadIfSleepToday(INotification notification) {
        // The map must carry a SportType under "type" and a non-null "date". A reload is scheduled
        // only for SPORT_SLEEP_TIME dated today as yyyyMMdd, and it uses the stored fields, not
        // that date.
        if (notification.getObj() instanceof HashMap) {
            HashMap map = (HashMap) notification.getObj();
            SportType sportType = (SportType) map.get("type");
            String currentDate = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
            String targetDate = map.get("date").toString();
            if (sportType == SportType.SPORT_SLEEP_TIME && targetDate.equals(currentDate)) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            requestSleepStatus(dateType, dateValue);
                        }
                    }
                }, 500);
            }
        }
    }
}
