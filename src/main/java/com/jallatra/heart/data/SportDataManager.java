/*
 * Reads workout records for the session's user and device from the sport database and turns them
 * into hourly chart points, paged lists with goal progress, a daily activity total and the sport
 * types whose goal is met today. Daily queries are limited to a window from getDayTimeRange, which
 * ends at the first night sleep start and begins at the morning sleep end. Chart data goes from
 * SQL rows through hourRange and distributeToHours, which spread each record's value over buckets
 * keyed by hour of day, then through toChartPoints, which emits them sorted. Goals come from
 * SportGroupDao, and per-record figures come from the detail_data JSON through parseDetailData.
 */
package com.jallatra.heart.data;

import android.util.Log;

import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.SportTypeStateModel;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportNewType;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;
import org.json.JSONObject;

public class SportDataManager {
  /**
   * Created lazily by getInstance on its first call and then reused for the rest of the process.
   */
  private static SportDataManager instance;

  private SportDataManager() {
  }

  public static SportDataManager getInstance() {
    if (instance == null)
      instance = new SportDataManager();
    return instance;
  }

  /**
   * Copies each column into a new model in order. If one getter throws, the fields set before it
   * are kept, the rest keep their defaults, and the partly filled model is still returned.
   */
  private TbV3SportModel toSportModel(DbModel model) {
    TbV3SportModel sport = new TbV3SportModel();
    try {
      sport.setId(model.getInt("id"));
      sport.set_uploaded(model.getString("_uploaded"));
      sport.setBluetoothDeviceId(model.getString("bluetoothDeviceId"));
      sport.setCalorie( model.getDouble("calorie"));
      sport.setDate(model.getLong("date"));
      sport.setDay(model.getInt("day"));
      sport.setDetail_data(model.getString("detail_data"));
      sport.setEnd_time(model.getInt("end_time"));
      sport.setMonth(model.getInt("month"));
      sport.setReserved(model.getString("reserved"));
      sport.setSport_type(model.getInt("sport_type"));
      sport.setStart_time(model.getInt("start_time"));
      sport.setUid(model.getString("uid"));
      sport.setWeek(model.getInt("week"));
      sport.setYear(model.getInt("year"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sport;
  }

  /**
   * 根据开始和结束时间将数据存放到其对应的时间桶里面
   **/
  private void addToBuckets(SportType sportType, int startTime, int endTime, double v,
                            HashMap<Integer, Object> buckets) {
    // Only calorie, distance, steps and time values are spread into hourly buckets; any other type
    // leaves the buckets untouched.
    if (sportType == SportType.SPORT_CALORIE || sportType == SportType.SPORT_DISTANCE
        || sportType == SportType.SPORT_STEPS || sportType == SportType.SPORT_TIME) {
      distributeToHours(hourRange(startTime, endTime), v, startTime, endTime, buckets);
    }
  }

  /**
   * Serialize buckets into chart point maps sorted by x.
   */
  public static synchronized void toChartPoints(ArrayList<HashMap<String, Object>> list,
                                                HashMap<Integer, Object> buckets) {

    // Keys are hour indexes, so sorting puts points in hour order. Points are appended to the
    // caller's list, which is not cleared first.
    Object[] keys = buckets.keySet().toArray();
    Arrays.sort(keys);

    for (int i = 0; i < keys.length; i++) {
      HashMap<String, Object> point = new HashMap<String, Object>();
      point.put("x_point", keys[i]);
      point.put("y_point", buckets.get(keys[i]));
      list.add(point);
    }
  }

  /**
   * 根据开始和结束时间将数据存放到其对应的时间桶里面
   **/
  public static void distributeToHours(int hours[], double val, int startMinute, int endMinute,
      HashMap<Integer, Object> buckets) {
    // 存放多少分钟
    int minutes = endMinute - startMinute;
    // 一分钟所占的值
    double val_per_minute = divide(val, Math.abs(minutes));
    // Spreads val evenly per minute across the hours. The first hour gets the minutes from
    // startMinute to its end, middle hours get 60 and the last gets the minutes past its start.
    // Example: start 90, end 210 and val 120 give 1 per minute and hours [1,2,3], so the buckets
    // get 30, 60 and 30. A null hours array adds nothing.
    for (int i = 0; hours != null && i < hours.length; i++) {
      double values = 0;
      if (i == 0) {
        // 如果只有一个，就取实际的分钟数，如果有2个以上，就计算第一个区间段
        if (hours.length == 1) {
          values = Math.abs(minutes) * val_per_minute;
        } else {
          // 算出开始时间，距离当前时间的分钟数
          int start_hour = hours[i] * 60;
          // hours[0] is startMinute/60, so this is zero or negative and its absolute value is the
          // minutes already past the hour; 60 minus that is what remains in the first hour.
          int minute_num_from_start_hour = start_hour - startMinute;
          int minute_num_to_end_hour = 60 - Math.abs(minute_num_from_start_hour);
          values = Math.abs(minute_num_to_end_hour) * val_per_minute;
        }
      } else if (i == hours.length - 1) {
        // 算出结束时间，距离当前时间的分钟数
        int end_hour = hours[i] * 60;
        // With an end exactly on the hour, this is 0, so that hour's bucket gets 0.
        int minute_num_from_end_hour = end_hour - endMinute;
        values = Math.abs(minute_num_from_end_hour) * val_per_minute;
      } else {
        values = 60 * val_per_minute;
      }

      // Each hour's share is truncated to whole units before it is stored, so fractions are
      // dropped hour by hour. A NaN share becomes 0.
      double values_per_hour = (int) values;
      // Buckets accumulate across records, so existing values must be Double for the cast.
      if (buckets.containsKey(hours[i])) {
        values_per_hour += (Double) buckets.get(hours[i]);
      }
      buckets.put(hours[i], values_per_hour);
    }


  }

  /**
   * A zero divisor, such as a record whose start equals its end, yields 0 instead of Infinity or
   * NaN.
   */
  public static double divide(double val1, int val2) {
    return val2 != 0 ? (val1 / val2) : 0.0;
  }

  public static synchronized int[] hourRange(int startTime, int endTime) {
    int[] hours = null;
    // Minutes beyond one day make the range null, and distributeToHours then skips the record.
    if (startTime > 24 * 60 || endTime > 24 * 60) {
      return null;
    }
    try {
      // An end of 0 is read as midnight at the end of the day, so the range runs up to hour 24.
      if (endTime == 0) {
        endTime = 24 * 60;
      }
      int startIndex = startTime / 60;
      int endIndex = endTime / 60;
      // Example: start 90 and end 210 give indexes 1 to 3 and length 3; start 90 and end 0 give 1
      // to 24 and length 24.
      int len = Math.abs(endIndex - startIndex + 1);
      hours = new int[len];
      for (int index = startIndex; index <= endIndex; index++) {
        hours[index - startIndex] = index;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return hours;
  }

  private FinalDb getDb() {
    return ZeronerMyApplication.getInstance().getSportDb();
  }

  /**
   * 获取json指定key的值（double类型）
   **/
  public double getJsonDouble(String key, String jsonStr) {
    try {
      // optDouble returns NaN when the key is absent; only a parse failure returns 0.
      JSONObject jsonObject = new JSONObject(jsonStr);
      return jsonObject.optDouble(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * 获取详细数据的合计值
   * 
   * @param chartPoints
   *          详细数据
   **/
  public double getCompletedTotal(ArrayList<HashMap<String, Object>> chartPoints) {
    double total = 0;
    try {
      if (chartPoints != null) {
        for (HashMap<String, Object> point : chartPoints) {
          // Each y_point must be a Double. A different type throws, and the total so far is
          // returned.
          total += (double) point.get("y_point");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return total;
  }

  /**
   * 获取运动类型的对应的 目标值
   **/
  public TbV3SportGroupModel getSportGroup(int type, long date) {
    try {
      // A lookup failure is logged and treated as "no goal", which callers check for as null.
      return SportGroupDao.getInstance().findByTypeAndDate(type, date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 根据时间获取数据库获取数据模型
   **/
  public TbV3SportModel findSportByDate(String date) {
    try {
      Session session = ZeronerMyApplication.getInstance().getSession();
      FinalDb finalDb = getDb();
      int uid = session.getUid();
      String wearable_device_id = session.getBluetoothDeviceId();
      // The date string is inserted unquoted, so it must be a numeric value like the stored date
      // column.
      List<TbV3SportModel> models = finalDb.findAllByWhere(TbV3SportModel.class,
          " date=" + date + " and uid='" + uid + "' and bluetoothDeviceId='"
              + wearable_device_id + "'");
      if (models != null && !models.isEmpty()) {
        return models.get(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 分页获取运动数据，目前一页15条记录
   * @param pageNum
   *          页数
   */
  public ArrayList<TbV3SportModel> getSportPage(int pageNum) {
    ArrayList<TbV3SportModel> models = new ArrayList<TbV3SportModel>();
    try {
      if (null != getDb()) {
        Session session = ZeronerMyApplication.getInstance().getSession();
        // pageNum is zero-based: page 0 covers rows 0 to 14, and page 2 starts at offset 30.
        String sql = "SELECT * FROM tb_v3_sport_data where uid='" + String.valueOf(session.getUid())
            + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId()
            + "' order by date desc,start_time desc LIMIT 15 OFFSET " + ((pageNum) * 15);
        List<DbModel> list = getDb().findDbModelListBySQL(sql);
        for (int i = 0; i < (list == null ? 0 : list.size()); i++) {
          TbV3SportModel sportModel = toSportModel(list.get(i));
          // An unparsable detail_data gives an empty map, so a later get(...).intValue() throws,
          // and the outer catch returns only the records gathered before it.
          HashMap<String, Double> detailModel = parseDetailData(sportModel.getDetail_data());
          // 获取目标值
          TbV3SportGroupModel groupModel = getSportGroup(sportModel.getSport_type(),
              sportModel.getDate());
          // Records of type 7 are measured against the walking goal, both here and in the step
          // branch below.
          if (sportModel.getSport_type() == 7) {
            groupModel = getSportGroup(SportNewType.SPORT_TYPE_WALKING.getSportValue(),
                sportModel.getDate());
          }

          // 获取完成进度
          double percentage = 0;
          if (sportModel.getSport_type() == SportNewType.SPORT_TYPE_WALKING.getSportValue()
              || sportModel.getSport_type() == 7) {
            // 步数
            if (groupModel != null) {
              double v1 = groupModel.getSportSteps();
              // A step key missing from the JSON is stored as NaN, and intValue turns it into 0.
              int v2 = detailModel.get("step").intValue();
              percentage = 0;
              if (v1 != 0) {
                // Progress is scaled so a met goal equals 10000. For example, 5000 steps against a
                // 10000 goal give 5000. It is left at 0 when there is no goal or the goal is 0.
                percentage = ((double) v2 / v1) * (1000.00 * 10);
              }
            }
          } else if (sportModel.getSport_type() == SportNewType.SPORT_TYPE_SITUP.getSportValue()
              || sportModel.getSport_type() == SportNewType.SPORT_TYPE_PULLUP.getSportValue()
              || sportModel.getSport_type() == SportNewType.SPORT_TYPE_PUSHUP.getSportValue()
              || sportModel.getSport_type() == SportNewType.SPORT_TYPE_JUMP.getSportValue()
              || sportModel.getSport_type() == SportNewType.SPORT_TYPE_SLAP.getSportValue()) {
            // 次数
            if (groupModel != null) {
              double v1 = groupModel.getCount();
              int v2 = detailModel.get("count").intValue();
              percentage = 0;
              if (v1 != 0) {
                percentage = ((double) v2 / v1) * (1000.00 * 10);
              }
            }
          } else {
            // 活动量
            if (groupModel != null) {
              double v1 = groupModel.getDuration();
              int v2 = detailModel.get("activity").intValue();
              percentage = 0;
              if (v1 != 0) {
                percentage = ((double) v2 / v1) * (1000.00 * 10);
              }
            }
          }
          sportModel.setComplete_progress(percentage);

          // Rows that match an already kept record on type, start, end and calorie are dropped.
          // This check only looks within the current page.
          boolean is_have = false;
          for (TbV3SportModel m : models) {
            if (m.getSport_type() == sportModel.getSport_type()
                && m.getStart_time() == sportModel.getStart_time()
                && m.getEnd_time() == sportModel.getEnd_time()
                && m.getCalorie() == sportModel.getCalorie()) {
              is_have = true;
              break;
            }
          }

          if (!is_have) {
            models.add(sportModel);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return models;
  }


  /**
   * 根据指定时间和运动类型获取对应的时间点和值
   */
  public ArrayList<HashMap<String, Object>> getSportChartData(long date, String uid, String deviceid,
      SportType sportType) {
    ArrayList<HashMap<String, Object>> chartData = new ArrayList<>();
    HashMap<Integer, Object> buckets = new HashMap<>();
    HashMap<String, Integer> timerange = getDayTimeRange(date);
    // The window bounds come from getDayTimeRange; if either key is missing, parseInt throws and
    // this method does not catch it.
    int start_time = Integer.parseInt(String.valueOf(timerange.get("start")));
    int end_time = Integer.parseInt(String.valueOf(timerange.get("end")));

    if (null != getDb()) {
      String sql = "SELECT * FROM tb_v3_sport_data WHERE date=" + date + " and uid='" + uid
          + "' and bluetoothDeviceId='" + deviceid + "' "
          + "and start_time>=" + start_time + " and end_time<=" + end_time
          + "  ORDER BY start_time ASC";
      List<DbModel> dbmodels = getDb().findDbModelListBySQL(sql);

      // An empty row list gives no iterations, so in every case the buckets stay empty and the
      // result is an empty list.
      if (dbmodels != null && (!dbmodels.isEmpty() || sportType != SportType.SPORT_CALORIE)) {
        double cal = 0;
        for (DbModel model : dbmodels) {
          int st = model.getInt("start_time");
          int et = model.getInt("end_time");

          // 当有些数据的结束时间是0时候，默认给结束时间赋值为24*60
          if (et == 0 && st > 0) {
            et = 24 * 60;
          }

          // 按查询的类型，获取对应的数据的数值
          if (sportType == SportType.SPORT_CALORIE) {
            // Calorie comes from its own column. Distance and steps come from detail_data, where a
            // missing key is NaN and ends up as 0 once the hourly shares are truncated.
            cal = model.getDouble("calorie");
          } else if (sportType == SportType.SPORT_DISTANCE) {
            String detail = model.getString("detail_data");
            cal = getJsonDouble("distance", detail);
          } else if (sportType == SportType.SPORT_STEPS) {
            String detail = model.getString("detail_data");
            cal = getJsonDouble("step", detail);
          } else if (sportType == SportType.SPORT_TIME) {
            // For SPORT_TIME the value is the record's length in minutes, so each hour's bucket
            // gets the minutes spent in that hour.
            cal = Math.abs(et - st);
          } else {
            cal = 0;
          }

          // 根据开始和结束时间将数据存放到其对应的时间桶里面
          addToBuckets(sportType, st, et, cal, buckets);
        }
      }

      // 将时间桶里面指定类型的数据赋值给 HashMap<String, Object> 的key值对应即可
      toChartPoints(chartData, buckets);
    }

    return chartData;
  }

  /**
   * 获取一天的起始时间
   * 
   * @return HashMap<String, Integer> 返回 key 为start 开始时间 ， end 结束时间，单位为分钟
   **/
  public HashMap<String, Integer> getDayTimeRange(long date) {
    HashMap<String, Integer> result = new HashMap<String, Integer>();
    // Finds the earliest night sleep start after 20:00 (1200 minutes) for the date; that becomes
    // the window end. For example, a sleep starting at 22:30 gives an end of 1350.
    String sql = "select min(start_time) as mins from tb_v3_sleep_date where date="+ date + " and sleep_type=" + 1
        + " and start_time>" + (20 * 60);
    if (null != getDb()) {
      DbModel model = getDb().findDbModelBySQL(sql);
      // min() over no rows still returns one row with a null value, which falls through to the
      // full day end of 1440.
      if (model != null && model.get("mins") != null) {
        // "end" is set only when the database is available, and "start" only when a sleep range is
        // returned; either can therefore be absent.
        result.put("end", Integer.parseInt(String.valueOf(model.get("mins"))));
      } else {
        result.put("end", 24 * 60);
      }
    }

    // "start" is the end of the morning sleep, in minutes. An end later than 11:00 (660) gives 0.
    // With no sleep range, END_TIME is 0, so "start" is 0.
    HashMap<String, Object> sleepTime = SleepDao.getInstance().getSleepTimeRange(
        "TAG_DATE_DAY", date);
    if (sleepTime != null) {
      int endTime = Integer.parseInt(String.valueOf(sleepTime.get("END_TIME")));
      if (endTime > 11 * 60) {
        endTime = 0;
      }
      result.put("start", endTime);
    }
    return result;
  }

  /**
   * 获取指定天运动类型为1的运动数据
   */
  public List<TbV3SportModel> getFiveSports(long date, String uid, String deviceid) {
    try {
      if (null != getDb()) {
        // Returns null both when the database is unavailable and when the query throws, and a list
        // otherwise.
        return getDb().findAllByWhere(TbV3SportModel.class,
            " date=" + date + " and uid='" + uid + "' and bluetoothDeviceId='" + deviceid + "' and sport_type=1");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  public void saveSport(TbV3SportModel sportModel) {
    try {
      Log.i("TEST", "saveFiveSport: " + sportModel.toString());
      // The local save runs first; if it throws, AppDataUtils.saveSport is skipped.
      getDb().save(sportModel);

      AppDataUtils.saveSport(sportModel);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取指定天的全部运动量
   */
  public int getTotalActivity(long date, String uid, String deviceid) {
    try {
      ArrayList<TbV3SportModel> sportlist = new ArrayList<TbV3SportModel>();
      HashMap<String, Integer> timerange = getDayTimeRange(date);
      int start_time = Integer.parseInt(String.valueOf(timerange.get("start")));
      int end_time = Integer.parseInt(String.valueOf(timerange.get("end")));

      if (null != getDb()) {
        String sql = "SELECT * FROM tb_v3_sport_data WHERE date=" + date + " and uid='" + uid + "' and bluetoothDeviceId='" + deviceid + "' "
            + "and start_time>=" + start_time + " and end_time<=" + end_time + " ORDER BY start_time ASC";
        // A null list makes the loop below throw, and the catch returns 0.
        List<DbModel> list = getDb().findDbModelListBySQL(sql);

        // Duplicates by type, start, end and calorie count once toward the total. A row with
        // detail_data but no "activity" key adds 0, a fractional one its whole minutes.
        for (DbModel model : list) {
          TbV3SportModel sportModel = toSportModel(model);
          boolean is_have = false;
          for (TbV3SportModel m : sportlist) {
            if (m.getSport_type() == sportModel.getSport_type()
                && m.getStart_time() == sportModel.getStart_time()
                && m.getEnd_time() == sportModel.getEnd_time()
                && m.getCalorie() == sportModel.getCalorie()) {
              is_have = true;
              break;
            }
          }

          if (!is_have) {
            sportlist.add(sportModel);
          }
        }

        int sumActivity = 0;
        for (TbV3SportModel sportModel : sportlist) {
          String detail_data = sportModel.getDetail_data();
          if (detail_data != null) {
            // Invalid JSON in any record throws, which discards the running sum and returns 0 for
            // the whole day. optInt truncates fractional activity.
            JSONObject jsonObject = new JSONObject(detail_data);
            sumActivity += jsonObject.optInt("activity");
          }
        }
        return sumActivity;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * 获取当天已经完成的运动类型，目标值为达标状态集合
   */
  public ArrayList<SportTypeStateModel> getCompletedSportStates() {
    ArrayList<SportTypeStateModel> states = new ArrayList<SportTypeStateModel>();
    try {

      // Today's date is formatted as a yyyyMMdd number to match the stored date column; if parsing
      // fails, 0 is used.
      long date = HeartUtils.parseLongOrDefault(
          DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"), 0);

      HashMap<String, Integer> timerange = getDayTimeRange(date);
      int start_time = Integer.parseInt(String.valueOf(timerange.get("start")));
      int end_time = Integer.parseInt(String.valueOf(timerange.get("end")));
      if (null != getDb()) {
        Session session = ZeronerMyApplication.getInstance().getSession();
        FinalDb finalDb = getDb();
        int uid = session.getUid();
        String wearable_device_id = session.getBluetoothDeviceId();
        // Grouping by sport_type yields one row per type present in today's window; each row only
        // supplies the type and date for the queries below.
        List<TbV3SportModel> sportModels = finalDb
            .findAllByWhere(
                TbV3SportModel.class,
                " date=" + date + " and uid='" + uid + "' and bluetoothDeviceId='"
                    + wearable_device_id + "'  and start_time>=" + start_time + " and end_time<="
                    + end_time + " group by sport_type");

        for (TbV3SportModel sportModel : sportModels) {
          String sql = "SELECT * FROM tb_v3_sport_data WHERE date=" + date + " and uid='"
              + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId()
              + "' AND sport_type=" + sportModel.getSport_type() + " and start_time>=" + start_time
              + " and end_time<=" + end_time;
          // Unlike getTotalActivity, this sum has no de-duplication, so repeated rows each count
          // toward the goal.
          List<DbModel> list = getDb().findDbModelListBySQL(sql);
          SportNewType type = HeartUtils.getSportTypeByValue(sportModel.getSport_type());
          double sumState = 0;
          for (DbModel model : list) {
            // An empty or null detail_data becomes "", which parseDetailData maps to zeros for
            // every key.
            String detailData = HeartUtils.emptyToDefault(model.getString("detail_data"), "");
            HashMap<String, Double> detailModel = parseDetailData(detailData);
            if (type == SportNewType.SPORT_TYPE_WALKING) {
              sumState += detailModel.get("step").intValue();
            } else if (type == SportNewType.SPORT_TYPE_SITUP
                || type == SportNewType.SPORT_TYPE_PULLUP
                || type == SportNewType.SPORT_TYPE_PUSHUP
                || type == SportNewType.SPORT_TYPE_JUMP || type == SportNewType.SPORT_TYPE_SLAP) {
              sumState += detailModel.get("count").intValue();
            } else {
              sumState += detailModel.get("activity").intValue();
            }
          }

          TbV3SportGroupModel groupModel = getSportGroup(sportModel.getSport_type(),
              sportModel.getDate());
          // Types with no goal record are skipped. A type is added only when its summed steps,
          // count or activity reaches the goal; unmet goals are never listed.
          if (groupModel != null) {
            boolean state = false;
            if (type == SportNewType.SPORT_TYPE_WALKING) {
              state = sumState >= groupModel.getSportSteps();
            } else if (type == SportNewType.SPORT_TYPE_SITUP
                || type == SportNewType.SPORT_TYPE_PULLUP
                || type == SportNewType.SPORT_TYPE_PUSHUP
                || type == SportNewType.SPORT_TYPE_JUMP || type == SportNewType.SPORT_TYPE_SLAP) {
              state = sumState >= groupModel.getCount();
            } else {
              state = sumState >= groupModel.getDuration();
            }
            if (state) {
              states.add(new SportTypeStateModel(type, state));
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return states;
  }

  /**
   * 根据字符串解析成HashMap
   **/
  public HashMap<String, Double> parseDetailData(String detailDataStr) {
    // Always has four keys when detail_data is empty or valid JSON. Keys missing from the JSON map
    // to NaN, which callers turn into 0 through intValue. Invalid JSON throws before any put,
    // leaving the map empty.
    HashMap<String, Double> models = new HashMap<String, Double>();
    try {
      if (!HeartUtils.isEmptyString(detailDataStr)) {
        JSONObject jsonObject = new JSONObject(detailDataStr);
        models.put("activity", jsonObject.optDouble("activity"));
        models.put("count", jsonObject.optDouble("count"));
        models.put("step", jsonObject.optDouble("step"));
        models.put("distance", jsonObject.optDouble("distance"));
      } else {
        // Empty input gives explicit zeros so that lookups and unboxing in callers work without
        // null checks.
        models.put("activity", 0d);
        models.put("count", 0d);
        models.put("step", 0d);
        models.put("distance", 0d);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return models;
  }
}
