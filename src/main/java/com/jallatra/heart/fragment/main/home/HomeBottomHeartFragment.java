/*
 * Shows a heart-rate chart in a web view for a day, week, month or year range. The range type, the
 * date value and the heart type are fields: initView restores them from the saved bundle or reads
 * them from the arguments, then sends CMD_GET_BOTTOM_HEART, which is bound to HeartRateChartCmd.
 * The RES_GET_BOTTOM_HEART reply goes to showHeartData, which builds axis labels and a series for
 * the web view. RES_PROJECT_PUBLIC notifications update the fields by type code and, after a 500
 * ms delay, request again if the fragment is visible; showing or resuming the fragment also
 * requests again with the current fields.
 */
package com.jallatra.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.command.HeartRateChartCmd;
import com.jallatra.heart.ui.BraceletWebView;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONException;

@ELayout(Layout = R.layout.fragment_home_bottom_heart)
public class HomeBottomHeartFragment extends IWOWNBaseFragment {

    @EWidget(id = R.id.webView)
    private BraceletWebView webView;

    /**
     * Selects which argument key supplies dateValue in initView and which default axis labels
     * showHeartData uses.
     */
    private String dateType = "TAG_DATE_DAY"; // 获取日/月/周/年的标示
    private String dateValue = ""; // 日期的值
    /**
     * Changed only by onHeartTypeChanged or by restoring saved state.
     */
    private HeartType heartType = HeartType.HEART_HAVE_OXYGEN;

    @Override
    public void registNotifications() {
        // Binds the command name to HeartRateChartCmd so requestBottomHeart's notification is
        // executed; removeNotifications must use the same name to undo it.
        registNotification("CMD_GET_BOTTOM_HEART",
                new HeartRateChartCmd());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_BOTTOM_HEART");
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // Saved state wins over the arguments, so a recreated fragment keeps the range and heart
        // type last chosen rather than the ones it was first created with.
        if (savedInstanceState != null) {
            dateType = savedInstanceState.getString("dateType");
            dateValue = savedInstanceState.getString("dateValue");
            heartType = (HeartType) savedInstanceState.getSerializable("mHeartType");
        } else {
            // On first creation the arguments must be set. If dateType matches none of the four
            // tags, dateValue keeps its "" default.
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
            // A fresh fragment always starts on HEART_HAVE_OXYGEN; only restored state carries
            // another heart type.
            heartType = HeartType.HEART_HAVE_OXYGEN;
        }

        requestPublicProject();
        requestBottomHeart(dateType, dateValue, heartType);
    }

    @Override
    public String[] listNotificationInterests() {
        // Only these two names reach handNotification.
        return new String[]{
                "RES_PROJECT_PUBLIC",
                "RES_GET_BOTTOM_HEART",
        };
    }

    /**
     * Sends CMD_PROJECT_PUBLIC with type 1048630 only while the Bluetooth state model reports a
     * connection; otherwise nothing is sent.
     */
    private void requestPublicProject() {
        // 手环已连接时才发送
        if(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect())
            sendNotification(new Notification("CMD_PROJECT_PUBLIC",
                    mediatorName,
                    1048630,
                    1));
    }

    /**
     * The reply object is a map keyed by HeartType.toString(). Only the first key found, in the
     * order HAVE_OXYGEN, NO_OXYGEN, FAT_BURNING, EXERCISE, WARNING, is drawn. A null or empty map
     * leaves the chart as it is.
     */
    private void showHeartData(INotification notification) {
        HashMap obj = (HashMap) notification.getObj();
        // Defaults: one empty series and typeId "0". If the map holds none of the five keys, the
        // chart is still loaded with these defaults and the range's labels.
        String mHeartRate[] = {""};
        String typeId = "0";
        String typeUnit = "BPM";

        if (obj != null && !obj.isEmpty()) {

            String labelSuffix = "";
            String xLabels = "";

            // Default x labels: the week and year ranges use string resources; the month range
            // uses 1 to 31 with the day suffix; the day range uses 0 to 23 with no suffix.
            if (dateType.equals("TAG_DATE_WEEK")) {
                xLabels = getResources().getString(R.string.week_and_month_bottom_name);
            } else if (dateType.equals("TAG_DATE_MONTH")) {
                xLabels = "['1','2','3','4','5','6','7','8','9','10',"
                        + "'11','12','13','14','15','16','17','18','19','20',"
                        + "'21','22','23','24','25','26','27','28','29','30','31']";
                labelSuffix = getString(R.string.ri);
            } else if (dateType.equals("TAG_DATE_YEAR")) {
                xLabels = getString(R.string.year_bottom_name);
                labelSuffix = "";
            }

            if (dateType.equals("TAG_DATE_DAY")) {
                xLabels = "['0', '1', '2','3', '4', '5','6', '7', '8','9', '10', '11',"
                        + "'12', '13', '14','15', '16', '17','18', '19', '20','21', '22', '23']";
            }

            // For the day and month ranges the value is a JSON array string: element 0 holds the
            // labels and element 1 holds the rates. For the other ranges the string is passed to
            // the chart as the series unchanged.
            if (obj.containsKey(HeartType.HEART_HAVE_OXYGEN.toString())) {
                // The id is the enum ordinal as a string, so reordering HeartType constants
                // changes what the chart receives.
                typeId = String.valueOf(HeartType.HEART_HAVE_OXYGEN.ordinal());
                try {
                    if (dateType.equals("TAG_DATE_DAY")) {
                        JSONArray json = new JSONArray((String) obj.get(HeartType.HEART_HAVE_OXYGEN.toString()));
                        mHeartRate = new String[]{json.get(1).toString()};
                        xLabels = json.get(0).toString();
                        labelSuffix = "";
                        // An empty label array falls back to 24 hour labels with a ":00" suffix,
                        // so label '7' reads 7:00. Labels supplied by the data get no suffix.
                        if (xLabels.equals("[]")) {
                            xLabels = "['0', '1', '2','3', '4', '5','6', '7', '8',"
                                    + "'9', '10', '11','12', '13', '14','15', '16', '17',"
                                    + "'18', '19', '20','21', '22', '23']";
                            labelSuffix = ":00";
                        }
                        String heartRates = mHeartRate[0];
                        // Twenty-four zeros match the 24 fallback labels, so an empty day draws a
                        // flat line instead of nothing.
                        if (heartRates.equals("[]")) {
                            heartRates = "[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]";
                        }
                        mHeartRate = new String[]{heartRates};
                    } else if (dateType.equals("TAG_DATE_MONTH")) {
                        JSONArray json = new JSONArray((String) obj.get(HeartType.HEART_HAVE_OXYGEN.toString()));
                        mHeartRate = new String[]{json.get(1).toString()};
                        xLabels = json.get(0).toString();
                        // Same fallback for months: labels 1 to 31 with the day suffix and, below,
                        // 31 zeros.
                        if (xLabels.equals("[]")) {
                            xLabels = "['1','2','3','4','5','6','7','8','9','10',"
                                    + "'11','12','13','14','15','16','17','18','19','20',"
                                    + "'21','22','23','24','25','26','27','28','29','30','31']";
                            labelSuffix = getString(R.string.ri);
                        } else {
                            labelSuffix = "";
                        }
                        String heartRates = mHeartRate[0];
                        if (heartRates.equals("[]")) {
                            heartRates = "[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]";
                        }
                        mHeartRate = new String[]{heartRates};
                    } else {
                        mHeartRate = new String[]{(String) obj.get(HeartType.HEART_HAVE_OXYGEN.toString())};
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (obj.containsKey(HeartType.HEART_NO_OXYGEN.toString())) {
                typeId = String.valueOf(HeartType.HEART_NO_OXYGEN.ordinal());
                mHeartRate = new String[]{(String) obj.get(HeartType.HEART_NO_OXYGEN.toString())};
            } else if (obj.containsKey(HeartType.HEART_FAT_BURNING.toString())) {
                typeId = String.valueOf(HeartType.HEART_FAT_BURNING.ordinal());
                mHeartRate = new String[]{(String) obj.get(HeartType.HEART_FAT_BURNING.toString())};
            } else if (obj.containsKey(HeartType.HEART_EXERCISE.toString())) {
                typeId = String.valueOf(HeartType.HEART_EXERCISE.ordinal());
                mHeartRate = new String[]{(String) obj.get(HeartType.HEART_EXERCISE.toString())};
            } else if (obj.containsKey(HeartType.HEART_WARNING.toString())) {
                typeId = String.valueOf(HeartType.HEART_WARNING.ordinal());
                mHeartRate = new String[]{(String) obj.get(HeartType.HEART_WARNING.toString())};
            }

            webView.loadData(BraceletWebView.WebViewDataType.WEBVIEW_HEART, xLabels, mHeartRate, typeId, typeUnit, labelSuffix);
        }

    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_BOTTOM_HEART"
                .equals(notification.getName())) {

            showHeartData(notification);

        } else if ("RES_PROJECT_PUBLIC"
                .equals(notification.getName())) {

            // Unlisted type codes are ignored.
            switch (notification.getType()) {
                case 1048637:

                    onDateChanged(notification);

                    break;

                case 1048634:

                    onDateTypeChanged(notification);

                    break;

                case 1048638:

                    onHeartTypeChanged(notification);

                    break;
                case 1048636:

                    // The object here is compared with today's date.
                    reloadIfToday(notification);

                    break;


                default:
                    break;
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a request; hiding does nothing.
        if (!hidden) {
            requestBottomHeart(dateType, dateValue, heartType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the request while the fragment is hidden, for example when resuming behind another
        // fragment.
        if (isVisible()) {
            requestBottomHeart(dateType, dateValue, heartType);
        }
    }

    /**
     * Expects a map with "key" and "data_value". The delayed task reads the fields when it runs,
     * so any change made within the 500 ms delay is the one requested.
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
                        requestBottomHeart(dateType, dateValue, heartType);
                    }
                }
            }, 500);
        }
    }

    /**
     * Only records the new range type without requesting; it is paired with the old dateValue
     * until a date change arrives.
     */
    private void onDateTypeChanged(INotification notification) {
        if (notification.getObj() != null) {
            dateType = notification.getObj().toString(); // 获取日/月/周/年的标示
        }
    }

    private void onHeartTypeChanged(final INotification notification) {
        // Objects that are not a HeartType are ignored and nothing is requested.
        if (notification.getObj() instanceof HeartType) {
            heartType = (HeartType) notification.getObj();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        requestBottomHeart(dateType, dateValue, heartType);
                    }
                }
            }, 500);
        }
    }

    /**
     * The keys "key", "data_value" and "mHeartType" form the contract with the command registered
     * under CMD_GET_BOTTOM_HEART.
     */
    public void requestBottomHeart(String dateType, String dateValue, HeartType heartType) {
        HashMap<String, Object> temp = new HashMap<String, Object>();
        temp.put("key", dateType);
        temp.put("data_value", dateValue);
        temp.put("mHeartType", heartType);
        sendNotification(new Notification(
                "CMD_GET_BOTTOM_HEART", mediatorName,
                temp));
    }

    private void reloadIfToday(INotification notification) {
        // Requires a non-null object. The reload happens only when its string equals today
        // formatted as yyyyMMdd, and it requests with the stored fields, not with that date.
        if (notification.getObj().toString().equals(DateUtil.format(System.currentTimeMillis(), "yyyyMMdd")))
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        requestBottomHeart(dateType, dateValue, heartType);
                    }
                }
            }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones initView reads back.
        outState.putString("dateType", dateType);
        outState.putString("dateValue", dateValue);
        outState.putSerializable("mHeartType", heartType);
        super.onSaveInstanceState(outState);
    }

}
