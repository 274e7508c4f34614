/*
 * Derives sleep statistics from tb_v3_sleep_date rows for the session's uid and bluetoothDeviceId.
 * getSleepRecords is the core: it selects one night's rows across two dates and replays them by
 * sleep_type, keeping only completed cycles. getSleepTimeRange turns those records into start, end
 * and duration, which the week, month and year averages call once per distinct date; activity
 * totals and chart segments also reuse getSleepRecords. Each public method takes a tag string such
 * as TAG_DATE_WEEK first, and the meaning of the other positions depends on it.
 */
package com.jallatra.heart.data;

import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3SleepModel;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;

public class SleepDao {
    private static SleepDao instance;

    private SleepDao() {
    }

    public static SleepDao getInstance() {
        if (instance == null) {
            instance = new SleepDao();
        }
        return instance;
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getSportDb();
    }

    // 转义单引号，使值可安全放入 SQL 字符串字面量
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 获取平均入睡(type 1)或醒来(type 2)时间
     */
    public int getAverageSleepTime(Object... params) {
        // For TAG_DATE_WEEK and TAG_DATE_MONTH, params[1] is the week or month, params[2] the year
        // and params[3] the type; for TAG_DATE_YEAR, params[1] is the year and params[2] the type.
        // Any other tag leaves sql empty and the method returns 0.
        try {
            FinalDb db = ZeronerMyApplication.getInstance().getSportDb();
            Session session = ZeronerMyApplication.getInstance().getSession();
            String sql = "";
            int type = 0;
            if (params[0].equals("TAG_DATE_WEEK")) {
                type = (int) params[3];
                // GROUP BY date yields one row per distinct date in the period; only its date
                // column is used, as input to the per-night range lookup.
                sql = "select * from tb_v3_sleep_date where uid='" + escapeSql(session.getUid()) + "' and bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' and week=" + params[1] + " and year=" + params[2] + " GROUP BY date";
            } else if (params[0].equals("TAG_DATE_MONTH")) {
                type = (int) params[3];
                sql = "select * from tb_v3_sleep_date where uid='" + escapeSql(session.getUid()) + "' and bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' and month=" + params[1] + " and year=" + params[2] + " GROUP BY date";
            } else if (params[0].equals("TAG_DATE_YEAR")) {
                type = (int) params[2];
                sql = "select * from tb_v3_sleep_date where uid='" + escapeSql(session.getUid()) + "' and bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' and year=" + params[1] + " GROUP BY date";
            }
            if (!HeartUtils.isEmptyString(sql)) {
                List<DbModel> sleepDates = db.findDbModelListBySQL(sql);
                double total = 0;
                int recordCount = sleepDates.size();
                for (DbModel sleepDate : sleepDates) {
                    long date = sleepDate.getLong("date");
                    // Each distinct date goes through getSleepTimeRange. A date with no closed
                    // cycle is left out of both the total and the divisor.
                    HashMap<String, Object> map = getInstance().getSleepTimeRange("TAG_DATE_DAY", date);
                    if (HeartUtils.parseIntOrDefault(map.get("DURING").toString(), 0) == 0) {
                        recordCount--;
                        continue;
                    }
                    if (type == 1) {
                        int startTime = HeartUtils.parseIntOrDefault(map.get("START_TIME").toString(), 0);
                        // Starts below 660 are moved past 1440 so after-midnight bedtimes average
                        // with evening ones: starts 1380 and 60 give (1380 + 1500) / 2 = 1440
                        // instead of 720, so the result can exceed 1440.
                        if (startTime >= 0 && startTime < 660) {
                            startTime = 1440 + startTime;
                        }
                        total += startTime;
                    } else if (type == 2) {
                        // For type 2 the end times are averaged unchanged; any other type adds
                        // nothing, so the result is 0.
                        total += HeartUtils.parseIntOrDefault(map.get("END_TIME").toString(), 0);
                    }
                }
                if (sleepDates != null) {
                    // If every date was dropped, recordCount is 0 and 0.0 / 0 is NaN, which the
                    // int cast turns into 0.
                    return (int) (total / recordCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The sync call runs only after save returns without throwing; a failure in either is printed
     * and swallowed.
     */
    public void saveSleep(TbV3SleepModel sleepModel) {
        try {
            if (getDb() != null) {
                getDb().save(sleepModel);
                AppDataUtils.syncSleep(sleepModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单个周期睡眠起始时间
     */
    public HashMap<String, Object> getSleepTimeRange(Object... params) {
        // The three keys start as integer 0 so callers always find them; when records exist,
        // START_TIME and END_TIME become the raw strings from the database, which is why callers
        // read them through toString().
        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("START_TIME", 0);
            map.put("END_TIME", 0);
            map.put("DURING", 0);
            if (getDb() != null) {
                List<DbModel> sleeps = getSleepRecords(params[0], params[1]);
                if (sleeps.size() > 0) {
                    // The range runs from the first record's start to the last record's end across
                    // all completed cycles getSleepRecords returns for the night.
                    String startTime = sleeps.get(0).getString("start_time");
                    String endTime = sleeps.get(sleeps.size() - 1).getString("end_time");
                    int totalTime;
                    // A start from 1140 to 1440 counts the minutes left until 1440 plus the end
                    // when it is at most 660: start 1320, end 420 gives 120 + 420 = 540. Other
                    // starts use the plain difference: 60 to 400 gives 340.
                    if (HeartUtils.parseIntOrDefault(startTime, 0) >= 1140 && HeartUtils.parseIntOrDefault(startTime, 0) <= 1440) {
                        totalTime = Math.abs(1440 - HeartUtils.parseIntOrDefault(startTime, 0));
                        if (HeartUtils.parseIntOrDefault(endTime, 0) <= 660) {
                            totalTime += HeartUtils.parseIntOrDefault(endTime, 0);
                        }
                    } else {
                        totalTime = Math.abs(HeartUtils.parseIntOrDefault(endTime, 0) - HeartUtils.parseIntOrDefault(startTime, 0));
                    }
                    map.put("START_TIME", startTime);
                    map.put("END_TIME", endTime);
                    map.put("DURING", totalTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * 获取单个周期的睡眠记录
     */
    public List<DbModel> getSleepRecords(Object... params) {

        // Only TAG_DATE_DAY with the night's date in params[1] builds a query; any other tag, or
        // no database, returns an empty list.
        List<DbModel> singleSleepTemps = new ArrayList<>();

        Session session = ZeronerMyApplication.getInstance().getSession();

        if (getDb() != null) {
            String sql = "";
            if (params[0].equals("TAG_DATE_DAY")) {

                // Rows come from the date returned by DateUtil.toDateString with start_time at or
                // above 1140, plus rows of params[1] itself with start_time at or below 660, in
                // ascending id order; an unparseable converted date becomes 0.
                long date = HeartUtils.parseLongOrDefault(DateUtil.toDateString(String.valueOf(params[1])), 0l);
                sql = "SELECT * FROM tb_v3_sleep_date WHERE ((date=" + date + " AND start_time>=1140) OR (date=" + params[1] + " AND start_time<=660)) AND uid='" + escapeSql(session.getUid()) + "' AND bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' ORDER BY id asc";
            }

            List<DbModel> singleSleeps = new ArrayList<>();

            if (!HeartUtils.isEmptyString(sql)) {
                List<DbModel> sleepDates = getDb().findDbModelListBySQL(sql);

                // 类型2：保留当前周期；类型5：丢弃当前周期；其余类型计入当前周期
                for (int i = 0; i < sleepDates.size(); i++) {

                    // Concatenation turns a null sleep_type into "null", which falls through to
                    // the last branch and joins the pending cycle.
                    String sleep_type = "" + sleepDates.get(i).get("sleep_type");

                    if (sleep_type.equals("1") && sleepDates.size() != 0) {
                        // The gap to the previous pending record is measured; if its end is larger
                        // than this start, the start is taken as past 1440: end 1430 and start 20
                        // give 1460 - 1430 = 30, within the limit, while a gap above 60 drops the
                        // pending records and this row starts a new cycle.
                        if (singleSleeps.size() != 0) {
                            int lastEndTime = singleSleeps.get(singleSleeps.size() - 1).getInt("end_time");
                            int currentStartTime = sleepDates.get(i).getInt("start_time");
                            if (lastEndTime > currentStartTime) {
                                currentStartTime += 1440;
                            }
                            if (currentStartTime - lastEndTime > 60) {//与上一条间隔超过60分钟则重新开始
                                singleSleeps.clear();
                            }
                        }
                        singleSleeps.add(sleepDates.get(i));
                    } else if (sleep_type.equals("2") && sleepDates.size() != 0) {
                        // Only here do records reach the result, so rows after the last type-2 row
                        // are never returned, and several type-2 rows append several cycles in
                        // order.
                        singleSleepTemps.addAll(singleSleeps);
                        singleSleeps.clear();
                    } else if (sleep_type.equals("5") && sleepDates.size() != 0) {
                        singleSleeps.add(sleepDates.get(i));
                        singleSleeps.clear();
                    } else {
                        singleSleeps.add(sleepDates.get(i));
                    }
                }
            }
        }
        return singleSleepTemps;
    }

    /**
     * 获取平均睡眠时间
     */
    public int getAverageSleepDuration(Object... params) {
        // Same argument layout as getAverageSleepTime without the trailing type. Each distinct
        // date adds its DURING from getSleepTimeRange; dates with zero duration leave both sum and
        // count, and the recordCount guard returns 0 when none remain.
        try {
            String sql = "";
            Session session = ZeronerMyApplication.getInstance().getSession();
            if (params[0].equals("TAG_DATE_WEEK")) {
                sql = "select * from tb_v3_sleep_date where uid='" + escapeSql(String.valueOf(session.getUid())) + "' and bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' and week=" + params[1] + " and year=" + params[2] + " GROUP BY date";
            } else if (params[0].equals("TAG_DATE_MONTH")) {
                sql = "select * from tb_v3_sleep_date where uid='" + escapeSql(String.valueOf(session.getUid())) + "' and bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' and month=" + params[1] + " and year=" + params[2] + " GROUP BY date";
            } else if (params[0].equals("TAG_DATE_YEAR")) {
                sql = "select * from tb_v3_sleep_date where uid='" + escapeSql(String.valueOf(session.getUid())) + "' and bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' and year=" + params[1] + " GROUP BY date";
            }
            if (!HeartUtils.isEmptyString(sql)) {
                List<DbModel> sleepDates = getDb().findDbModelListBySQL(sql);
                double total = 0;
                int recordCount = sleepDates.size();
                for (DbModel sleepDate : sleepDates) {
                    long date = sleepDate.getLong("date");
                    HashMap<String, Object> map = getSleepTimeRange("TAG_DATE_DAY", date);
                    if (map!=null&&HeartUtils.parseIntOrDefault(map.get("DURING").toString(), 0)==0){
                        recordCount--;
                        continue;
                    }
                    // Durations 540, 0 and 420 over three dates average (540 + 420) / 2 = 480.
                    total += HeartUtils.parseIntOrDefault(map.get("DURING").toString(), 0);
                }
                if (sleepDates != null&&recordCount!=0) {
                    return (int) (total / recordCount);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 指定睡眠类型(3或4)的活动量：日为总计，周/月/年为按日平均
     */
    public int getSleepActivityTotal(Object... params) {
        // TAG_DATE_DAY takes the date at params[1] and the sleep type at params[2]; week and month
        // take period, year and type at params[1..3]; year takes year and type at params[1..2]. A
        // type other than 3 or 4 leaves sql empty and gives 0.
        String sql = "";

        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            if (getDb() != null) {
                String type = params[0].toString();
                int sleepType = 0;
                if (type.equals("TAG_DATE_DAY")) {

                    sleepType = (int) params[2];
                    if (sleepType == 3 || sleepType == 4) {
                        long date = HeartUtils.parseLongOrDefault(DateUtil.toDateString(String.valueOf(params[1])), 0l);
                        // For a day this query only marks the request as valid; the total comes
                        // from getSleepRecords below, so only activity inside completed cycles
                        // counts.
                        sql = "SELECT *,sum(activity) AS totalSleepTime FROM tb_v3_sleep_date WHERE ((date=" + date + " AND start_time>=1140) OR (date=" + params[1] + " AND start_time<=660)) AND uid='" + escapeSql(session.getUid()) + "' AND bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "'";
                    }

                } else if (type.equals("TAG_DATE_WEEK")) {

                    sleepType = (int) params[3];
                    if (sleepType == 3 || sleepType == 4) {
                        sql = "SELECT * FROM tb_v3_sleep_date WHERE week=" + params[1] + " AND year=" + params[2] + " AND uid='" + escapeSql(String.valueOf(session.getUid())) + "' AND bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' AND sleep_type=" + sleepType + " GROUP BY date";
                    }

                } else if (type.equals("TAG_DATE_MONTH")) {

                    sleepType = (int) params[3];
                    if (sleepType == 3 || sleepType == 4) {
                        sql = "SELECT * FROM tb_v3_sleep_date WHERE month=" + params[1] + " AND year=" + params[2] + "  AND uid='" + escapeSql(String.valueOf(session.getUid())) + "' AND bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' AND sleep_type=" + sleepType + " GROUP BY date";
                    }

                } else if (type.equals("TAG_DATE_YEAR")) {

                    sleepType = (int) params[2];
                    if (sleepType == 3 || sleepType == 4) {
                        sql = "SELECT * FROM tb_v3_sleep_date WHERE year=" + params[1] + " AND uid='" + escapeSql(String.valueOf(session.getUid())) + "' AND bluetoothDeviceId='" + escapeSql(session.getBluetoothDeviceId()) + "' AND sleep_type=" + sleepType + " GROUP BY date";
                    }
                }
                if (!HeartUtils.isEmptyString(sql)) {

                    if (type.equals("TAG_DATE_DAY")) {
                        List<DbModel> sleepDates = getSleepRecords(type, params[1]);
                        int totalActivity = 0;
                        for (DbModel sleepDate : sleepDates) {
                            String sleep_type = String.valueOf(sleepDate.get("sleep_type"));
                            if (sleepType == 3 ? sleep_type.equals("3") : sleep_type.equals("4")) {
                                totalActivity += sleepDate.getInt("activity");
                            }
                        }
                        return totalActivity;
                    } else if (type.equals("TAG_DATE_WEEK") || type.equals("TAG_DATE_MONTH") || type.equals("TAG_DATE_YEAR")) {

                        List<DbModel> sleepDates = getDb().findDbModelListBySQL(sql);
                        double total = 0;
                        for (DbModel sleepDate : sleepDates) {
                            // Each selected date is re-read as a whole night through
                            // getSleepRecords, so matching rows outside completed cycles are not
                            // counted even though their date was selected.
                            List<DbModel> tempDates = getSleepRecords("TAG_DATE_DAY", sleepDate.get("date") + "");
                            for (DbModel tempDate : tempDates) {
                                String sleep_type = String.valueOf(tempDate.get("sleep_type"));
                                if (sleepType == 3 ? sleep_type.equals("3") : sleep_type.equals("4")) {
                                    total += Double.valueOf(tempDate.getInt("activity"));
                                }
                            }
                        }
                        if (sleepDates != null) {
                            // The sum is divided by the number of selected dates and truncated:
                            // 100 and 55 over two dates give 77. With no dates, 0.0 / 0 is NaN and
                            // the cast yields 0.
                            return (int) (total / sleepDates.size());
                        }

                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }


    /**
     * params[0] and params[1] are the tag and date passed to getSleepRecords; params[2] is the
     * sleep type, compared with sleep_type as text. Each matching record's hour span and activity
     * go to SportDataManager, which collects them in minuteMap before it is turned into the
     * returned chart points.
     */
    public ArrayList<HashMap<String, Object>> getSleepSegments(Object... params) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<Integer, Object> minuteMap = new HashMap<Integer, Object>();

        try {
            List<DbModel> sleepModels = getSleepRecords(params[0], params[1]);
            for (DbModel db : sleepModels) {
                String sleepType = db.get("sleep_type").toString();
                if (sleepType.equals(params[2].toString())) {
                    int startTime = db.getInt("start_time");
                    int endTime = db.getInt("end_time");
                    // Records whose start_time is greater than their end_time are skipped and add
                    // no activity to the chart.
                    if (startTime > endTime) {
                        continue;
                    }
                    int activity = db.getInt("activity");
                    int[] span = SportDataManager.hourRange(startTime, endTime);
                    SportDataManager.distributeToHours(span, activity, startTime, endTime, minuteMap);
                }
            }

            // Runs once after all records are distributed; an exception before this point skips it
            // and the method returns an empty list.
            SportDataManager.toChartPoints(list, minuteMap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}
