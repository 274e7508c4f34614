/*
 * Reads hourly heart-rate rows from tb_v3_heart_rate_hour_data in the app's sport database and
 * shapes them for charts, always filtered by uid and bluetoothDeviceId. The week, month and year
 * readers run one grouped SQL query each, then walk fixed slots (weekdays, days of the month,
 * months), emitting bracketed comma-separated strings under heart_data_x and heart_data_y with 0
 * for empty slots. The day reader samples each hour record's JSON array into a time-keyed map.
 * Exceptions in the readers are printed and swallowed, returning whatever map was built, possibly
 * empty.
 */
package com.jallatra.heart.data;

import com.jallatra.heart.model.TbV3HeartRateHourModel;
import com.jallatra.heart.util.HeartType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;
import org.json.JSONArray;

public class HeartRateDao {

    private static HeartRateDao instance;

    private HeartRateDao() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns it afterwards; the DAO
     * keeps no state of its own, so every caller works against the application's sport database.
     */
    public static HeartRateDao getInstance() {
        if (instance == null) {
            instance = new HeartRateDao();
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


    public synchronized HashMap<String, String> getWeekHeartData(int year, int week, String uid, String bluetoothDeviceId) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // Each result row covers one day of the requested week: cnt counts the hours with a
            // non-null avgHr and hr sums them, so the day's mean is hr / cnt.
            String sql = "SELECT count(avgHr) as cnt, sum(avgHr) as hr, year,month,day FROM tb_v3_heart_rate_hour_data WHERE year=" + year + " and week=" + week + "" +
                    " and uid='" + escapeSql(uid) + "' and bluetoothDeviceId='" + escapeSql(bluetoothDeviceId) + "'" +
                    " GROUP BY year,month,day ORDER BY day ASC";
            List<DbModel> dbModels = getDb().findDbModelListBySQL(sql);
            Calendar calendar = Calendar.getInstance();
            // The x labels are fixed at 1..7 to match Calendar.DAY_OF_WEEK, which runs from Sunday
            // (1) to Saturday (7).
            String x = "[1,2,3,4,5,6,7]";
            String y = "[";
            for (int i = 1; i <= 7; i++) {
                boolean isHaveData = false;
                for (DbModel dbModel : dbModels) {
                    // Calendar months are zero-based, hence month - 1; the row's date is set only
                    // to read back its weekday.
                    calendar.set(dbModel.getInt("year"), (dbModel.getInt("month") - 1), dbModel.getInt("day"));
                    if (calendar.get(Calendar.DAY_OF_WEEK) == i) {
                        isHaveData = true;
                        // Integer division truncates, so hr 540 over cnt 8 gives 67, not 67.5; the
                        // cnt == 0 guard avoids dividing by zero. The break keeps only the first
                        // row for this weekday.
                        y = y + (dbModel.getInt("cnt") == 0 ? 0 : dbModel.getInt("hr") / dbModel.getInt("cnt"));
                        break;
                    }
                }

                if (!isHaveData) {
                    y = y + 0;
                }

                // Closing bracket after the seventh value and a comma otherwise, so y holds seven
                // numbers such as [0,72,68,0,0,0,0].
                if (i == 7) {
                    y = y + "]";
                } else {
                    y = y + ",";
                }
            }
            map.put("heart_data_x", x);
            map.put("heart_data_y", y);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    public synchronized HashMap<String, String> getYearHeartData(int year, String uid, String bluetoothDeviceId) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // Same aggregation as the weekly query but per month of the year; slot i takes the row
            // whose month column equals i.
            String sql = "SELECT count(avgHr) as cnt, sum(avgHr) as hr,month FROM tb_v3_heart_rate_hour_data WHERE year=" + year + "" +
                    " and uid='" + escapeSql(uid) + "' and bluetoothDeviceId='" + escapeSql(bluetoothDeviceId) + "'" +
                    " GROUP BY year,month ORDER BY month ASC";
            List<DbModel> dbModels = getDb().findDbModelListBySQL(sql);
            String x = "[1,2,3,4,5,6,7,8,9,10,11,12]";
            String y = "[";
            for (int i = 1; i <= 12; i++) {
                boolean isHaveData = false;
                for (DbModel dbModel : dbModels) {
                    if (dbModel.getInt("month") == i) {
                        isHaveData = true;
                        y = y + (dbModel.getInt("cnt") == 0 ? 0 : dbModel.getInt("hr") / dbModel.getInt("cnt"));
                        break;
                    }
                }

                if (!isHaveData) {
                    y = y + 0;
                }

                if (i == 12) {
                    y = y + "]";
                } else {
                    y = y + ",";
                }
            }
            System.out.println("heart_data_x year:" + x);
            System.out.println("heart_data_y year:" + y);
            map.put("heart_data_x", x);
            map.put("heart_data_y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取日心率数据
     */
    public synchronized HashMap<String, Object> getDayHeartData(long dateValue, String uid, String bluetoothDeviceId, HeartType heartType) {
        // dateValue packs year, month and day as decimal digits: dividing by 10000 takes the year,
        // and the remaining four digits split at 100 into month and day.
        long year = dateValue / 10000;
        dateValue = dateValue % 10000;
        long month = dateValue / 100;
        long day = dateValue % 100;
        HashMap<String, Object> map = new HashMap<>();
        List<TbV3HeartRateHourModel> data = new ArrayList<>();
        try {
            if (getDb() != null) {
                // Loads every hour record of that day; each carries its hour and a JSON array
                // string of readings.
                data = getDb().findAllByWhere(TbV3HeartRateHourModel.class, "uid='" + escapeSql(uid) + "' and " +
                        "bluetoothDeviceId='" + escapeSql(bluetoothDeviceId) + "' and year=" + year + " and " +
                        "month=" + month + " and day=" + day);
                for (TbV3HeartRateHourModel model : data) {
                    int hour = model.getHour();
                    String heartrate_array = model.getHeartRateArray();
                    JSONArray jarray = new JSONArray(heartrate_array);
                    int heartFactor = 6;

                    // Only every sixth entry is sampled (indices 0, 6, 12, ...), and entries whose
                    // text is "0" are skipped, so they leave no key.
                    for (int i = 0; i < jarray.length(); i += heartFactor) {
                        if (!jarray.get(i).toString().equals("0")) {
                            // The index becomes the two-digit part after the colon: hour 8 gives
                            // "8:00", "8:06", then "8:12". The hour is not padded, and the HashMap
                            // keeps no key order.
                            if (i < 10) {
                                map.put(hour + ":0" + (i), jarray.get(i));
                            } else {
                                map.put(hour + ":" + (i), jarray.get(i));
                            }

                        }

                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Not synchronized like the readers; a failed save is only printed, so the caller gets no
     * signal that the row was not stored.
     */
    public void saveHeartRate(final TbV3HeartRateHourModel dbheart) {
        try {
            getDb().save(dbheart);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized HashMap<String, String> getMonthHeartData(int year, int month, String uid, String bluetoothDeviceId) {
        HashMap<String, String> map = new HashMap<>();
        try {
            String sql = "SELECT count(avgHr) as cnt, sum(avgHr) as hr, day FROM tb_v3_heart_rate_hour_data WHERE year=" + year + " and month=" + month + "" +
                    " and uid='" + escapeSql(uid) + "' and bluetoothDeviceId='" + escapeSql(bluetoothDeviceId) + "'" +
                    " GROUP BY year,month,day ORDER BY day ASC";
            List<DbModel> dbModels = getDb().findDbModelListBySQL(sql);
            Calendar calendar = Calendar.getInstance();
            // Pointing the calendar at day 1 of the requested month lets getActualMaximum return
            // its real length, e.g. 29 for month 2 of a leap year or 30 for month 4; x and y both
            // get that many entries.
            calendar.set(year, month - 1, 1);
            int maxDay = calendar.getActualMaximum(Calendar.DATE);

            String x = "[";
            String y = "[";
            for (int i = 1; i <= maxDay; i++) {
                x = x + i;
                if (i == maxDay) {
                    x = x + "]";
                } else {
                    x = x + ",";
                }
            }
            for (int i = 1; i <= maxDay; i++) {
                boolean isHaveData = false;
                for (DbModel dbModel : dbModels) {
                    if (dbModel.getInt("day") == i) {
                        isHaveData = true;
                        y = y + (dbModel.getInt("cnt") == 0 ? 0 : dbModel.getInt("hr") / dbModel.getInt("cnt"));
                        break;
                    }
                }

                if (!isHaveData) {
                    y = y + 0;
                }

                if (i == maxDay) {
                    y = y + "]";
                } else {
                    y = y + ",";
                }
            }
            System.out.println("heart_data_x month:" + x);
            System.out.println("heart_data_y month:" + y);
            map.put("heart_data_x", x);
            map.put("heart_data_y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
