/*
 * Shows one chart of the Home screen, sport or sleep as the "key" argument picks, for a selected
 * period. initView settles the tag and the period from saved state or arguments and calls getData,
 * which sends CMD with the period to a freshly registered TopSportOrSleepCommand. The reply comes
 * back as RES in handNotification, and showChart passes it to the web view. Public notifications
 * can change the period or ask for a delayed reload, and showing or resuming the fragment fetches
 * again with the current dateType and dateValue.
 */
package com.jallatra.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.command.TopSportOrSleepCommand;
import com.jallatra.heart.ui.BraceletWebView;
import com.jallatra.heart.ui.BraceletWebView.WebViewDataType;
import com.jallatra.heart.util.DateUtil;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The top chart of the Home sport tab ("key" TAG_BOTTOM_SPORT: calories per hour, day, or month)
 * and of the sleep tab (TAG_BOTTOM_SLEEP: deep and light sleep per hour, or hours per day or
 * month), for the selected period. The series come from TopSportOrSleepCommand and are handed to
 * the chart view, whose period buttons switch day, week, month and year (type 1048634).
 */
@ELayout(Layout = R.layout.fragment_home_top_normal)
public class HomeTopNormalFragment extends IWOWNBaseFragment {

    /**
     * Request name; getData and registNotifications both bind it to a TopSportOrSleepCommand.
     */
    private static final String CMD = "CMD_GET_TOP_SPORT_OR_SLEEP_DATA";
    /**
     * Reply name, one of the two names in listNotificationInterests; the sport and the sleep chart
     * both get every reply, and showChart sorts them.
     */
    private static final String RES = "RES_GET_TOP_SPORT_OR_SLEEP_DATA";

    @EWidget(id = R.id.webView)
    private BraceletWebView webView;

    /**
     * Which chart this is; only "TAG_BOTTOM_SLEEP" makes isSleep true, and any other key is
     * treated as sport.
     */
    private String tag = "TAG_BOTTOM_SPORT";
    private String dateType = "TAG_DATE_DAY";
    private String dateValue = "";

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getString("key") != null) {
            tag = args.getString("key");
        }
        // Saved state wins over the arguments; if the saved bundle lacks a key, the field becomes
        // null and getData then sends nothing.
        if (savedInstanceState != null) {
            dateType = savedInstanceState.getString("dateType");
            dateValue = savedInstanceState.getString("dateValue");
        } else if (args != null) {
            // The period value is read from the argument that matches the type, e.g.
            // "TAG_DATE_WEEK" takes "tempWeek"; an unknown type leaves dateValue as it was.
            dateType = (String) args.getSerializable("dateType");
            if ("TAG_DATE_DAY".equals(dateType)) {
                dateValue = args.getString("tempDate");
            } else if ("TAG_DATE_WEEK".equals(dateType)) {
                dateValue = args.getString("tempWeek");
            } else if ("TAG_DATE_MONTH".equals(dateType)) {
                dateValue = args.getString("tempMonth");
            } else if ("TAG_DATE_YEAR".equals(dateType)) {
                dateValue = args.getString("tempYear");
            }
        }
        getData(dateType, dateValue);
    }

    private void getData(String dateName, String value) {
        // A missing type or value sends no request, so the chart keeps what it shows.
        if (dateName == null || value == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("key", dateName);
        param.put("data_value", value);
        param.put("TAG", tag);
        // The sport and the sleep chart are alive together: each request gets its own command,
        // which keeps the requester until it replies.
        registNotification(CMD, new TopSportOrSleepCommand());
        sendNotification(new Notification(CMD, mediatorName, param));
    }

    private boolean isSleep() {
        return "TAG_BOTTOM_SLEEP".equals(tag);
    }

    private void showChart(INotification notification) {
        // Replies without a map, or without a WebViewDataType under "WEB_VIEW_DATA_TYPE", are
        // dropped.
        if (!(notification.getObj() instanceof HashMap)) {
            return;
        }
        HashMap<?, ?> map = (HashMap<?, ?>) notification.getObj();
        Object type = map.get("WEB_VIEW_DATA_TYPE");
        if (!(type instanceof WebViewDataType)) {
            return;
        }
        // Both charts hear the same reply, so each keeps only its own kind: a WEBVIEW_SLEEP_DAY
        // reply gives sleepType true, which the sleep chart accepts and the sport chart, with
        // isSleep false, ignores.
        boolean sleepType = type == WebViewDataType.WEBVIEW_SLEEP_DAY || type == WebViewDataType.WEBVIEW_SLEEP_OTHER;
        if (sleepType != isSleep()) {
            return;
        }
        // The casts expect a String for x_point and for the three labels, and a String array for
        // y_point.
        webView.loadData((WebViewDataType) type, (String) map.get("x_point"), (String[]) map.get("y_point"),
                (String) map.get("NAME"), (String) map.get("DANWEI"), (String) map.get("HOUZUI"));
    }

    @Override
    public void handNotification(INotification notification) {
        if (RES.equals(notification.getName())) {
            showChart(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                // A new selection: type and value are both replaced and fetched again after the
                // delay.
                case 1048637:
                    if (notification.getObj() instanceof HashMap) {
                        HashMap<?, ?> value = (HashMap<?, ?>) notification.getObj();
                        dateType = (String) value.get("key");
                        dateValue = (String) value.get("data_value");
                        reloadLater();
                    }
                    break;
                // Only the period type changes here; dateValue is kept and nothing is fetched
                // until the next reload, show or resume.
                case 1048634:
                    if (notification.getObj() != null) {
                        dateType = notification.getObj().toString();
                    }
                    break;
                // Reloads only when the payload's text equals today's date.
                case 1048598:
                    if (isToday(notification.getObj())) {
                        reloadLater();
                    }
                    break;
                // Same check, on the map's "date" entry.
                case 1048625:
                    if (notification.getObj() instanceof HashMap
                            && isToday(((HashMap<?, ?>) notification.getObj()).get("date"))) {
                        reloadLater();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isToday(Object date) {
        // Compares text, so any object whose toString gives today's date as the eight digits
        // yyyyMMdd matches; null never does.
        return date != null && date.toString().equals(DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"));
    }

    /** Reloads after 500 ms with the selection of that moment, if the chart is still shown. */
    private void reloadLater() {
        // Posted on the main looper, so getData runs on the UI thread whatever thread called this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    getData(dateType, dateValue);
                }
            }
        }, 500);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{RES, "RES_PROJECT_PUBLIC"};
    }

    @Override
    public void registNotifications() {
        // Registers the command once at setup; getData also registers a new one before every
        // request.
        registNotification(CMD, new TopSportOrSleepCommand());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches again each time the fragment is shown after being hidden.
        if (!hidden) {
            getData(dateType, dateValue);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment fetches nothing on resume; onHiddenChanged covers it once it is shown.
        if (isVisible()) {
            getData(dateType, dateValue);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in initView, where saved values take precedence over the arguments.
        outState.putString("dateType", dateType);
        outState.putString("dateValue", dateValue);
        super.onSaveInstanceState(outState);
    }
}
