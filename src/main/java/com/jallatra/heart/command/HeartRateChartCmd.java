/*
 * Builds heart-rate chart data for a day, week, month or year view on a background thread and
 * posts it as RES_GET_BOTTOM_HEART. excute reads three entries from the request map: key picks the
 * period, data_value selects within that period, and mHeartType picks the series. The
 * HEART_HAVE_OXYGEN series comes from HeartRateDao. The other four heart types come from
 * HeartRateRecordDao records formatted by ChartDataFormatter. Each period builder returns a map
 * keyed by the heart type's toString and holding JSON text ready for the chart.
 */
package com.jallatra.heart.command;

import com.jallatra.heart.chart.ChartDataFormatter;
import com.jallatra.heart.data.HeartRateDao;
import com.jallatra.heart.data.HeartRateRecordDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartType;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;

/**
 * <p>
 * Description 心率图表命令
 */
public class HeartRateChartCmd extends ComplexCmd {

    /**
     * Kept from excute so that handleCompleted can address the reply to the requesting mediator.
     */
    private INotification notification;
    /**
     * Set on the worker thread when the work begins and read in handleCompleted to log the elapsed
     * seconds. It is one field shared by every run of this instance.
     */
    private long startTime = 0;

    /**
     * Year view. For HEART_HAVE_OXYGEN, data_value is parsed as an int and only the heart_data_y
     * series of the DAO result is stored. The other four types pass data_value as a string to the
     * record DAO and format the records with TYPE_YEAR. At most one branch matches, so the map has
     * one entry, or none for a type outside these five.
     */
    private HashMap<String, String> getYearData(String data_value, Session session, boolean isSupportTarget, HeartType mHeartType) {
        HashMap<String, String> mMapData = new HashMap<>();
        if (mHeartType == HeartType.HEART_HAVE_OXYGEN) {
            HashMap<String, String> map = HeartRateDao.getInstance().getYearHeartData(HeartUtils.parseIntOrZero(data_value), String.valueOf(session.getUid()), session.getBluetoothDeviceId());
            mMapData.put(HeartType.HEART_HAVE_OXYGEN.toString(), map.get("heart_data_y"));
        }

        if (mHeartType == HeartType.HEART_NO_OXYGEN) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getYearRecords("TAG_DATE_YEAR", data_value, HeartType.HEART_NO_OXYGEN);
            // ChartDataFormatter gets SPORT_CALORIE as its type for every heart series, here and
            // in the month and week builders alike.
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_YEAR, isSupportTarget);
            Logs.logPint("Jallatra---->", "year--无氧运动:" + oxygenData);
            mMapData.put(HeartType.HEART_NO_OXYGEN.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_FAT_BURNING) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getYearRecords("TAG_DATE_YEAR", data_value, HeartType.HEART_FAT_BURNING);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_YEAR, isSupportTarget);
            Logs.logPint("Jallatra---->", "year--脂肪燃烧:" + oxygenData);
            mMapData.put(HeartType.HEART_FAT_BURNING.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_EXERCISE) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getYearRecords("TAG_DATE_YEAR", data_value, HeartType.HEART_EXERCISE);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_YEAR, isSupportTarget);
            Logs.logPint("Jallatra---->", "year--心肺锻炼:" + oxygenData);
            mMapData.put(HeartType.HEART_EXERCISE.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_WARNING) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getYearRecords("TAG_DATE_YEAR", data_value, HeartType.HEART_WARNING);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_YEAR, isSupportTarget);
            Logs.logPint("Jallatra---->", "year--心率示警:" + oxygenData);
            mMapData.put(HeartType.HEART_WARNING.toString(), oxygenData);
        }
        return mMapData;
    }

    /**
     * Turns a map of time-keyed values into two parallel JSON array strings, with x labels first
     * and values second, in time order. Keys must be two colon-separated integers. A bad key
     * throws NumberFormatException out of the sort and, through the catch in excute, makes the
     * whole result null.
     */
    private String[] sortToJsonArrays(HashMap<String, Object> arrayData) {
        JSONArray jsonArrayX = new JSONArray();
        JSONArray jsonArrayY = new JSONArray();

        // Copying the entries into a list makes them sortable, since the HashMap keeps no order.
        List<Map.Entry<String, Object>> infoIds = new ArrayList<>(arrayData.entrySet());

        // 按 "时:分" 形式的键排序
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                // Hours are compared first and minutes only when hours match, all as numbers. 9:05
                // sorts before 10:00 (9 - 10 is negative), and 8:15 before 8:30 (same hour, 15 -
                // 30). Comparing the raw strings would put 10:00 first.
                String[] timeOne = o1.getKey().split(":");
                String[] timeTwo = o2.getKey().split(":");
                int timeOneTime = Integer.parseInt(timeOne[0]) == Integer.parseInt(timeTwo[0]) ? Integer.parseInt(timeOne[1]) : Integer.parseInt(timeOne[0]);
                int timeTwoTime = Integer.parseInt(timeOne[0]) == Integer.parseInt(timeTwo[0]) ? Integer.parseInt(timeTwo[1]) : Integer.parseInt(timeTwo[0]);
                return  timeOneTime - timeTwoTime;
            }
        });

        // Walking the sorted list once keeps each label at the same index as its value.
        for (Map.Entry<String, Object> id : infoIds) {
            jsonArrayX.put(id.getKey());
            jsonArrayY.put(id.getValue());
        }
        return (new String[]{jsonArrayX.toString(), jsonArrayY.toString()});
    }

    /**
     * Month view. The year always comes from the system clock, so data_value only selects within
     * the current year. Unlike the year and week views, the HEART_HAVE_OXYGEN branch keeps both
     * the x and y series.
     */
    private HashMap<String, String> getMonthData(String data_value, Session session, boolean isSupportTarget, HeartType mHeartType) {
        HashMap<String, String> mMapData = new HashMap<>();
        int nowYear = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
        if (mHeartType == HeartType.HEART_HAVE_OXYGEN) {
            HashMap<String, String> map = HeartRateDao.getInstance().getMonthHeartData(nowYear, HeartUtils.parseIntOrZero(data_value), String.valueOf(session.getUid()), session.getBluetoothDeviceId());
            // put stores each DAO value as a string element, so the entry is an array of two
            // JSON-text strings that the reader must parse a second time.
            JSONArray mYearJSONArr = new JSONArray();
            mYearJSONArr.put(map.get("heart_data_x"));
            mYearJSONArr.put(map.get("heart_data_y"));
            mMapData.put(HeartType.HEART_HAVE_OXYGEN.toString(), mYearJSONArr.toString());
        }

        if (mHeartType == HeartType.HEART_NO_OXYGEN) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getMonthRecords("TAG_DATE_MONTH", String.valueOf(nowYear), data_value, HeartType.HEART_NO_OXYGEN);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_MONTH, isSupportTarget);
            Logs.logPint("Jallatra---->", "month--无氧运动:" + oxygenData);
            mMapData.put(HeartType.HEART_NO_OXYGEN.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_FAT_BURNING) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getMonthRecords("TAG_DATE_MONTH", String.valueOf(nowYear), data_value, HeartType.HEART_FAT_BURNING);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_MONTH, isSupportTarget);
            Logs.logPint("Jallatra---->", "month--脂肪燃烧:" + oxygenData);
            mMapData.put(HeartType.HEART_FAT_BURNING.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_EXERCISE) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getMonthRecords("TAG_DATE_MONTH", String.valueOf(nowYear), data_value, HeartType.HEART_EXERCISE);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_MONTH, isSupportTarget);
            Logs.logPint("Jallatra---->", "month--心肺锻炼:" + oxygenData);
            mMapData.put(HeartType.HEART_EXERCISE.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_WARNING) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getMonthRecords("TAG_DATE_MONTH", String.valueOf(nowYear), data_value, HeartType.HEART_WARNING);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_MONTH, isSupportTarget);
            Logs.logPint("Jallatra---->", "month--心率示警:" + oxygenData);
            mMapData.put(HeartType.HEART_WARNING.toString(), oxygenData);
        }
        return mMapData;
    }

    /**
     * Week view, also in the current year. data_value is parsed as an int (default 0) for the
     * HEART_HAVE_OXYGEN query but is passed unparsed to the record DAO. As in the year view, only
     * heart_data_y is kept for HEART_HAVE_OXYGEN.
     */
    private HashMap<String, String> getWeekData(String data_value, Session session, boolean isSupportTarget, HeartType mHeartType) {
        HashMap<String, String> mMapData = new HashMap<>();
        int nowYear = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
        int nowMonth = HeartUtils.parseIntOrDefault(data_value, 0);

        if (mHeartType == HeartType.HEART_HAVE_OXYGEN) {
            HashMap<String, String> map = HeartRateDao.getInstance().getWeekHeartData(nowYear, nowMonth, String.valueOf(session.getUid()), session.getBluetoothDeviceId());
            mMapData.put(HeartType.HEART_HAVE_OXYGEN.toString(), map.get("heart_data_y"));
        }

        if (mHeartType == HeartType.HEART_NO_OXYGEN) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getWeekRecords("TAG_DATE_WEEK", String.valueOf(nowYear), data_value, HeartType.HEART_NO_OXYGEN);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_WEEK, isSupportTarget);
            Logs.logPint("Jallatra---->", "week--无氧运动:" + oxygenData);
            mMapData.put(HeartType.HEART_NO_OXYGEN.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_FAT_BURNING) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getWeekRecords("TAG_DATE_WEEK", String.valueOf(nowYear), data_value, HeartType.HEART_FAT_BURNING);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_WEEK, isSupportTarget);
            Logs.logPint("Jallatra---->", "week--脂肪燃烧:" + oxygenData);
            mMapData.put(HeartType.HEART_FAT_BURNING.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_EXERCISE) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getWeekRecords("TAG_DATE_WEEK", String.valueOf(nowYear), data_value, HeartType.HEART_EXERCISE);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_WEEK, isSupportTarget);
            Logs.logPint("Jallatra---->", "week--心肺锻炼:" + oxygenData);
            mMapData.put(HeartType.HEART_EXERCISE.toString(), oxygenData);
        }

        if (mHeartType == HeartType.HEART_WARNING) {
            ArrayList<HashMap<String, Object>> mHashList = HeartRateRecordDao.getInstance().getWeekRecords("TAG_DATE_WEEK", String.valueOf(nowYear), data_value, HeartType.HEART_WARNING);
            ChartDataFormatter mChartData = new ChartDataFormatter(mHashList, SportType.SPORT_CALORIE);
            String oxygenData = mChartData.getChartData(ChartDataFormatter.TYPE_WEEK, isSupportTarget);
            Logs.logPint("Jallatra---->", "week--心率示警:" + oxygenData);
            mMapData.put(HeartType.HEART_WARNING.toString(), oxygenData);
        }
        return mMapData;
    }

    /**
     * Day view. data_value is read as a long (default 0). The HEART_HAVE_OXYGEN series is always
     * queried and stored under that key, whatever mHeartType holds.
     */
    private HashMap<String, String> getDayData(String data_value, Session session, boolean isSupportTarget, HeartType mHeartType) {
        HashMap<String, String> mMapData = new HashMap<>();
        // The DAO returns time labels mapped to values; sortToJsonArrays puts them in time order.
        HashMap<String, Object> arrayData = HeartRateDao.getInstance().getDayHeartData(HeartUtils.parseLongOrDefault(data_value, 0L), String.valueOf(session.getUid()), session.getBluetoothDeviceId(), HeartType.HEART_HAVE_OXYGEN);
        String dayX = sortToJsonArrays(arrayData)[0];
        String dayY = sortToJsonArrays(arrayData)[1];

        // Same layout as the month view: a JSON array holding the sorted x and y array strings.
        JSONArray mDayJSONArr = new JSONArray();
        mDayJSONArr.put(dayX);
        mDayJSONArr.put(dayY);
        mMapData.put(HeartType.HEART_HAVE_OXYGEN.toString(), mDayJSONArr.toString());

        return mMapData;
    }


    @Override
    public void excute(INotification notification) {

        this.notification = notification;

        // The request map is handed to run as obj; run returns the map from the chosen period
        // builder.
        doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>() {
            @Override
            public Object run(Object obj) {
                try {
                    // Timing starts on the worker thread, so the logged duration covers the
                    // queries and the formatting.
                    startTime = System.currentTimeMillis();
                    // The request object must be a map holding key, data_value and mHeartType. A
                    // missing key or data_value throws on toString, and the catch then returns
                    // null.
                    HashMap<String, Object> map = (HashMap<String, Object>) obj;
                    String key = map.get("key").toString();
                    String data_value = map.get("data_value").toString();
                    HeartType mHeartType = (HeartType) map.get("mHeartType");

                    Session session = ZeronerMyApplication.getInstance().getSession();
                    // The target preference is stored per device id and is only passed on to
                    // ChartDataFormatter in the week, month and year builders.
                    boolean supportTarget = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), session.getBluetoothDeviceId(), "target_yingzhi");

                    // A period key other than these four falls through to the final return of
                    // null.
                    if (key.equals("TAG_DATE_DAY")) {
                        return getDayData(data_value, session, supportTarget, mHeartType);
                    } else if (key.equals("TAG_DATE_WEEK")) {
                        return getWeekData(data_value, session, supportTarget, mHeartType);
                    } else if (key.equals("TAG_DATE_MONTH")) {
                        return getMonthData(data_value, session, supportTarget, mHeartType);
                    } else if (key.equals("TAG_DATE_YEAR")) {
                        return getYearData(data_value, session, supportTarget, mHeartType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

    }

    @Override
    public void handleCompleted(Object obj) {
        // Logs the elapsed seconds since run began: the integer milliseconds are divided by
        // 1000.0, so 2350 ms logs 2.35.
        Logs.logPint("Jallatra---->", "心率数据消耗的时间:" + ((System.currentTimeMillis() - startTime) / 1000.0));
        addComplexResult(new Notification("RES_GET_BOTTOM_HEART", notification.getMediatorName(), obj));
    }

}
