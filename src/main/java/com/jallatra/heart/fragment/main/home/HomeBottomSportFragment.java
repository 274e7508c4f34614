/*
 * Shows the chosen period's step, distance, calorie and active-time totals as four progress bars,
 * each with a caption. getData first scales the bar maxima from the session's step goal and the
 * calorie goal that SportGroupDao sums for the user and device. It then sends
 * CMD_GET_BOTTOM_SPORT_DATA with the period tag and value, and setDatas draws the
 * RES_GET_BOTTOM_SPORT_DATA payloads that handNotification receives. The period (dateType,
 * dateValue) is shared state: initView reads it from the arguments or saved state,
 * RES_PROJECT_PUBLIC events change it, and every reload on resume, unhide or a delayed refresh
 * reuses it.
 */
package com.jallatra.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.command.BottomSportDataCmd;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.ui.CustomProgressBar;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_home_bottom_sport)
public class HomeBottomSportFragment extends IWOWNBaseFragment {

    @EWidget(id = R.id.progressBarTime)
    private CustomProgressBar timeProgressBar;
    @EWidget(id = R.id.progressBarDistance)
    private CustomProgressBar distanceProgressBar;
    @EWidget(id = R.id.progressBarStep)
    private CustomProgressBar stepProgressBar;
    @EWidget(id = R.id.progressBarCal)
    private CustomProgressBar calProgressBar;
    @EWidget(id = R.id.tvBottomTextTime)
    private TextView tvBottomTextTime;
    @EWidget(id = R.id.tvBottomTextDistance)
    private TextView tvBottomTextDistance;
    @EWidget(id = R.id.tvBottomTextStep)
    private TextView tvBottomTextStep;
    @EWidget(id = R.id.tvBottomTextCal)
    private TextView tvBottomTextCal;
    /**
     * Period tag: TAG_DATE_DAY, TAG_DATE_WEEK, TAG_DATE_MONTH or TAG_DATE_YEAR; any other value
     * makes loadProgressData return an empty map.
     */
    private String dateType = "TAG_DATE_DAY";
    /**
     * Key of the selected period within dateType, sent unchanged as data_value; it stays empty
     * when initView finds no argument for the tag.
     */
    private String dateValue = "";


    /**
     * Builds the goal maxima for a period by multiplying the daily goals by 7, 30 or 365 days. The
     * distance goal is half the step goal and the time goal is 16 hours in minutes per day; for
     * example, 10000 target steps for a week gives step 70000, distance 35000 and time 6720. On an
     * unknown tag, or when reading the goals throws, the map is returned empty.
     */
    private HashMap<String, Integer> loadProgressData(String dateName) {
        HashMap<String, Integer> data = new HashMap<String, Integer>();
        try {
            int step = ZeronerMyApplication.getInstance().getSession().getTargetSteps();
            int maxCal = (int) SportGroupDao.getInstance().sumDailyGoalCalorie(String.valueOf(ZeronerMyApplication.getInstance().getSession().getUid()), ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
            if (dateName.equals("TAG_DATE_DAY")) {
                // Integer division, so 10001 steps gives 5000.
                int maxDistance = step / 2;
                // daily time goal: 16 hours, in minutes
                int maxTime = 16 * 60;
                data.put("time", maxTime);
                data.put("distance", maxDistance);
                data.put("step", step);
                data.put("kcal", maxCal);
            } else if (dateName.equals("TAG_DATE_WEEK")) {
                int maxDistance = (step / 2) * 7;
                int maxTime = 16 * 60 * 7;
                data.put("time", maxTime);
                data.put("distance", maxDistance);
                data.put("step", step * 7);
                data.put("kcal", maxCal * 7);
            } else if (dateName.equals("TAG_DATE_MONTH")) {
                int maxDistance = (step / 2) * 30;
                int maxTime = 16 * 60 * 30;
                data.put("time", maxTime);
                data.put("distance", maxDistance);
                data.put("step", step * 30);
                data.put("kcal", maxCal * 30);
            } else if (dateName.equals("TAG_DATE_YEAR")) {
                int maxDistance = (step / 2) * 365;
                int maxTime = 16 * 60 * 365;
                data.put("time", maxTime);
                data.put("distance", maxDistance);
                data.put("step", step * 365);
                data.put("kcal", maxCal * 365);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The maxima are set before the request goes out, so totals that later reach setDatas are
     * drawn against the current period's scale. The request carries the tag as key and the period
     * as data_value.
     */
    private void getData(String dateName, String dateValue) {

        setProgressData(dateName);

        HashMap<String, String> param = new HashMap<>();
        param.put("key", dateName);
        param.put("data_value", dateValue);
        sendNotification(new Notification("CMD_GET_BOTTOM_SPORT_DATA", mediatorName, param));
    }

    /**
     * All totals default to 0, so a null or non-map payload sets every caption and bar to zero.
     * Each value is parsed from its string form by HeartUtils.parseNumber, with 0 as the fallback.
     */
    private void setDatas(INotification notification) {

        int totalStep = 0;
        int totalDistance = 0;
        int totalCal = 0;
        int totalTime = 0;
        if (notification.getObj() != null && notification.getObj() instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) notification.getObj();
            totalStep = (int) HeartUtils.parseNumber(map.get("TOTAL_STEP").toString(), 0);
            totalDistance = (int) HeartUtils.parseNumber(map.get("TOTAL_DISTANCE").toString(), 0);
            totalCal = (int) HeartUtils.parseNumber(map.get("TOTAL_CAL").toString(), 0);
            totalTime = (int) HeartUtils.parseNumber(map.get("TOTAL_TIME").toString(), 0);
        }
        // The per-device preference target_yingzhi chooses the distance path; when it is true, the
        // caption value goes through HeartUtils.toMiles.
        boolean yingzhi = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "target_yingzhi");

        tvBottomTextStep.setText(getString(R.string.steps, totalStep));
        stepProgressBar.setProgress(totalStep);
        if (yingzhi) {
            // totalDistance is divided by 1000.0 before conversion; for example, 2500 becomes the
            // string "2.5" passed to toMiles.
            double num = HeartUtils.parseNumber(HeartUtils.toMiles(totalDistance / 1000.0 + ""), 0);
            num = HeartUtils.roundFloat((float) num, 0);
            tvBottomTextDistance.setText(num + getResources().getString(R.string.unit_distance_km));
            distanceProgressBar.setProgress((int) (totalDistance / 1000.0 * 1000.0));
        } else {
            // The caption uses the rounded value of totalDistance / 1000.0, and the bar gets that
            // rounded value times 1000, so bar and caption move in the same steps.
            double num = HeartUtils.roundFloat((float) (totalDistance / 1000.0), 0);
            tvBottomTextDistance.setText(getString(R.string.distance, num + ""));
            distanceProgressBar.setProgress((int) (num * 1000));
        }
        tvBottomTextCal.setText(getString(R.string.calerie, totalCal));
        calProgressBar.setProgress(totalCal);
        // Totals above 60 are shown in hours through hour_value, while 60 or less shows the raw
        // total through the time string. The bar always gets the raw total, matching the
        // minute-based maximum.
        if (totalTime > 60) {
            double num = HeartUtils.roundFloat((float) (totalTime / 60.0), 0);
            tvBottomTextTime.setText(getString(R.string.hour_value, num));
        } else {
            tvBottomTextTime.setText(getString(R.string.time, totalTime));
        }
        timeProgressBar.setProgress(totalTime);
    }

    /**
     * Runs before every request and unboxes the four maxima from loadProgressData into their bars.
     */
    private void setProgressData(String dateName) {

        HashMap<String, Integer> data = loadProgressData(dateName);
        stepProgressBar.setMax(data.get("step"));
        distanceProgressBar.setMax(data.get("distance"));
        calProgressBar.setMax(data.get("kcal"));
        timeProgressBar.setMax(data.get("time"));
    }


    /**
     * RES_PROJECT_PUBLIC carries an integer type; each of the four handled types goes to one
     * handler, and any other type is ignored.
     */
    @Override
    public void handNotification(INotification notifation) {
        String noticeName = notifation.getName();
        if ("RES_GET_BOTTOM_SPORT_DATA".equals(noticeName)) {
            setDatas(notifation);
        } else if ("RES_PROJECT_PUBLIC".equals(noticeName)) {
            switch (notifation.getType()) {
                case 1048598:
                    onTodayDataReceived(notifation);
                    break;
                case 1048634:
                    onDateTypeReceived(notifation);
                    break;
                case 1048625:
                    onTodaySyncReceived(notifation);
                    break;
                case 1048637:
                    onDateKeysReceived(notifation);
                    break;
            }
        }
    }

    /**
     * Saved state takes priority over the arguments, so a recreated fragment keeps a period that
     * events changed. Without saved state, dateType comes from the arguments and dateValue from
     * the argument key that matches the tag; an unknown tag leaves dateValue empty. Ends with the
     * first load.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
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
        getData(dateType, dateValue);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_GET_BOTTOM_SPORT_DATA", "RES_PROJECT_PUBLIC"};
    }

    /**
     * Reloads when shown again, because delayed refreshes skip a fragment that isn't visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData(dateType, dateValue);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the load for a resumed but hidden fragment; onHiddenChanged loads it once it is
        // shown.
        if (isVisible()) {
            getData(dateType, dateValue);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same keys that initView reads back.
        savedInstanceState.putString("dateType", dateType);
        savedInstanceState.putString("dateValue", dateValue);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Binds the command name that getData sends to BottomSportDataCmd; removeNotifications unbinds
     * the same name.
     */
    @Override
    public void registNotifications() {
        registNotification("CMD_GET_BOTTOM_SPORT_DATA", new BottomSportDataCmd());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_BOTTOM_SPORT_DATA");
    }


    /**
     * The payload is a yyyyMMdd date string, and only a date equal to today schedules a refresh.
     * The refresh runs 500 ms later on the main looper and reads dateType and dateValue at that
     * moment, so it loads whichever period is current then; it does nothing if the fragment is no
     * longer visible.
     */
    private void onTodayDataReceived(INotification notifation) {
        String date = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
        String value = notifation.getObj().toString();
        if (value.equals(date)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        getData(dateType, dateValue);
                    }
                }
            }, 500);
        }
    }

    /**
     * Only updates the tag; dateValue stays as it is, and nothing reloads until the next refresh.
     */
    private void onDateTypeReceived(INotification notifation) {
        if (notifation.getObj() != null) {
            dateType = notifation.getObj().toString();
        }
    }

    /**
     * Same check for today as onTodayDataReceived, but the date is read from the date entry of a
     * map payload; payloads that aren't maps are ignored.
     */
    private void onTodaySyncReceived(INotification notifation) {
        if (notifation.getObj() instanceof HashMap) {
            HashMap<String, String> map = (HashMap<String, String>) notifation.getObj();
            String value = map.get("date").toString();
            String date = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
            if (value.equals(date)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            getData(dateType, dateValue);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Sets both tag and value from the key and data_value entries (the names getData sends), then
     * refreshes after 500 ms if the fragment is still visible.
     */
    private void onDateKeysReceived(INotification notifation) {
        if (notifation.getObj() != null) {
            HashMap<String, String> value = (HashMap<String, String>) notifation.getObj();
            dateType = value.get("key");
            dateValue = value.get("data_value");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        getData(dateType, dateValue);
                    }
                }
            }, 500);
        }
    }
}
