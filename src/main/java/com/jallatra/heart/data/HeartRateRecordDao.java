package com.jallatra.heart.data;

import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3HeartRateModel;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartType;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Heart-rate zone records of sport sessions (TbV3HeartRateModel). HeartRateDao serves the hourly
 * heart-rate table instead.
 */
public class HeartRateRecordDao {
    private static HeartRateRecordDao instance;

    private HeartRateRecordDao() {
    }

    public static synchronized HeartRateRecordDao getInstance() {
        if (instance == null) {
            instance = new HeartRateRecordDao();
        }
        return instance;
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getSportDb();
    }

    public void saveRecord(TbV3HeartRateModel model) {
        try {
            getDb().save(model);
            AppDataUtils.saveHeartRate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The zone of a heart type: the five zones r1..r5 of a record follow the order of HeartType
     * (r1 HEART_HAVE_OXYGEN ... r5 HEART_WARNING). A zone's value is its time in minutes.
     */
    private static String zoneTime(int zone) {
        return "r" + zone + "Time";
    }

    /** The records of the current user and band; the filter is applied here, so the SQL holds no values. */
    private List<DbModel> userRecords() {
        List<DbModel> rows = new ArrayList<>();
        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            String uid = String.valueOf(session.getUid());
            String deviceId = session.getBluetoothDeviceId();
            for (DbModel row : getDb().findDbModelListBySQL("SELECT * FROM tb_v3_heart_rate_data ORDER BY date ASC")) {
                if (uid.equals(row.getString("uid")) && String.valueOf(deviceId).equals(row.getString("bluetoothDeviceId"))) {
                    rows.add(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Whether a record falls in the period: TAG_DATE_DAY value yyyyMMdd; TAG_DATE_WEEK and
     * TAG_DATE_MONTH the week or month number of the current year; TAG_DATE_YEAR the year.
     */
    private static boolean inPeriod(DbModel row, String key, String value) {
        int thisYear = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
        if ("TAG_DATE_DAY".equals(key)) {
            return String.valueOf(row.getLong("date")).equals(value);
        } else if ("TAG_DATE_WEEK".equals(key)) {
            return row.getInt("year") == thisYear && String.valueOf(row.getInt("week")).equals(value);
        } else if ("TAG_DATE_MONTH".equals(key)) {
            return row.getInt("year") == thisYear && String.valueOf(row.getInt("month")).equals(value);
        } else if ("TAG_DATE_YEAR".equals(key)) {
            return String.valueOf(row.getInt("year")).equals(value);
        }
        return false;
    }

    /** Minutes spent in the zone of type during the period. */
    public int getHeartRateValue(String key, String value, HeartType type) {
        int total = 0;
        for (DbModel row : userRecords()) {
            if (inPeriod(row, key, value)) {
                total += row.getInt(zoneTime(type.ordinal() + 1));
            }
        }
        return total;
    }

    /** Minutes spent in all five zones during the period (the whole of which a zone is a share). */
    public int getHeartRateTotal(String key, String value, HeartType type) {
        int total = 0;
        for (DbModel row : userRecords()) {
            if (inPeriod(row, key, value)) {
                for (int zone = 1; zone <= 5; zone++) {
                    total += row.getInt(zoneTime(zone));
                }
            }
        }
        return total;
    }

    /** Minutes in the zone of type per month of year: chart points x = month, y = minutes. */
    public ArrayList<HashMap<String, Object>> getYearRecords(String tag, String year, HeartType type) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (DbModel row : userRecords()) {
            if (String.valueOf(row.getInt("year")).equals(year)) {
                add(sums, String.valueOf(row.getInt("month")), row.getInt(zoneTime(type.ordinal() + 1)));
            }
        }
        return toPoints(sums);
    }

    /** Minutes in the zone of type per day of the month: x = day of month. */
    public ArrayList<HashMap<String, Object>> getMonthRecords(String tag, String year, String month, HeartType type) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (DbModel row : userRecords()) {
            if (String.valueOf(row.getInt("year")).equals(year) && String.valueOf(row.getInt("month")).equals(month)) {
                add(sums, String.valueOf(row.getInt("day")), row.getInt(zoneTime(type.ordinal() + 1)));
            }
        }
        return toPoints(sums);
    }

    /** Minutes in the zone of type per day of the week: x = the weekday label of the week charts. */
    public ArrayList<HashMap<String, Object>> getWeekRecords(String tag, String year, String week, HeartType type) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (DbModel row : userRecords()) {
            if (String.valueOf(row.getInt("year")).equals(year) && String.valueOf(row.getInt("week")).equals(week)) {
                add(sums, DateUtil.getWeekDayLabel(String.valueOf(row.getLong("date"))), row.getInt(zoneTime(type.ordinal() + 1)));
            }
        }
        return toPoints(sums);
    }

    private static void add(Map<String, Double> sums, String x, double y) {
        Double sum = sums.get(x);
        sums.put(x, (sum == null ? 0 : sum) + y);
    }

    private static ArrayList<HashMap<String, Object>> toPoints(Map<String, Double> sums) {
        ArrayList<HashMap<String, Object>> points = new ArrayList<>();
        for (Map.Entry<String, Double> entry : sums.entrySet()) {
            HashMap<String, Object> point = new HashMap<>();
            point.put("x_point", entry.getKey());
            point.put("y_point", entry.getValue());
            points.add(point);
        }
        return points;
    }
}
