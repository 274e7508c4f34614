/*
 * Receives parsed wristband records (daily totals, five-minute sport segments, sleep, heart rate,
 * firmware info, key presses, battery) and stores them for the current session's user and device.
 * It then broadcasts a "CMD_PROJECT_PUBLIC" notification through the framework facade. Most save
 * paths read the Session from the application, skip storage when its Bluetooth device id is empty,
 * and key records by uid, device id and a yyyyMMdd date number. Segment saves feed the daily
 * total: saveSportData stores a segment, then updateDailyTotal re-sums that date's stored segments
 * through summarizeSportData and buildTotalModel when the date is not today. Several entry points
 * are synchronized on the one shared instance.
 */
package com.jallatra.heart.service;

import android.util.Log;

import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.data.HeartRateDao;
import com.jallatra.heart.data.HeartRateRecordDao;
import com.jallatra.heart.data.SleepDao;
import com.jallatra.heart.data.SportDataManager;
import com.jallatra.heart.data.SportTotalDao;
import com.jallatra.heart.model.BluetoothDeviceModel;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.model.TbV3HeartRateHourModel;
import com.jallatra.heart.model.TbV3HeartRateModel;
import com.jallatra.heart.model.TbV3SleepModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PhoneCallUtil;
import com.jallatra.heart.util.DateUtil;
import com.iwown.android_iwown_ble.model.CurrData_0x29;
import com.iwown.android_iwown_ble.model.FMdeviceInfo;
import com.iwown.android_iwown_ble.model.HeartRateDetial;
import com.iwown.android_iwown_ble.model.HeartRateParams;
import com.iwown.android_iwown_ble.model.KeyModel;
import com.iwown.android_iwown_ble.model.Power;
import com.iwown.android_iwown_ble.model.Result;
import com.iwown.android_iwown_ble.model.TB_v3_sleep_data;
import com.iwown.android_iwown_ble.model.TB_v3_sport_data;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * Handles health and sport data saving and notifications.
 */
public class HealthDataHandler {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static HealthDataHandler instance;

    /**
     * Private constructor for singleton pattern.
     */
    private HealthDataHandler() {
    }

    /**
     * Builds a daily summary model from device data.
     */
    private synchronized TbV3SportTotalModel buildTotalModel(TbV3SportTotalModel totalModel, CurrData_0x29 dailyData, Session session) {
        // A passed-in model is filled in place, so an update reuses the stored row's object and
        // keeps any field this method never sets; null yields a fresh model for an insert.
        if (totalModel == null) {
            totalModel = new TbV3SportTotalModel();
        }

        // Joins the year with padTwoDigits of month and day, e.g. year 2023, month 4, day 7 gives
        // "20230407"; the same string is parsed as "yyyyMMdd" for the week and as a long for the
        // date key.
        String dateAsString = dailyData.getYear() +
                HeartUtils.padTwoDigits(dailyData.getMonth()) +
                HeartUtils.padTwoDigits(dailyData.getDay());
        // The week of the year of that date is stored as the model's week field.
        int week = DateUtil.getWeekOfDate(
                DateUtil.parseDate(dateAsString, "yyyyMMdd"));
        // The "DURING" entry of this day's sleep range becomes the sleep time, 0 when it does not
        // parse as an int.
        HashMap sleepMap = SleepDao.getInstance().getSleepTimeRange("TAG_DATE_DAY",
                HeartUtils.parseLongOrDefault(dateAsString, 0L));
        // Activity time is taken from the stored segments for the same date, user and device, not
        // from dailyData's own activity time.
        int totalActivity = SportDataManager.getInstance().getTotalActivity(
                HeartUtils.parseLongOrDefault(dateAsString, 0L),
                String.valueOf(session.getUid()), session.getBluetoothDeviceId());

        totalModel.setUid(String.valueOf(session.getUid()));
        totalModel.setBluetoothDeviceId(session.getBluetoothDeviceId());
        // Device values arrive as numeric strings; each parse falls back to 0.0 when the text is
        // not a number.
        totalModel.setTotalCalories(HeartUtils.parseNumber(dailyData.getTotalCalories(), 0.0));
        totalModel.setTotalSteps(HeartUtils.parseNumber(dailyData.getTotalSteps(), 0.0));
        totalModel.setCount(dailyData.getCount());
        totalModel.setSportType(dailyData.getSportType());
        totalModel.setYear(dailyData.getYear());
        totalModel.setMonth(dailyData.getMonth());
        totalModel.setDay(dailyData.getDay());
        totalModel.setWeek(week);
        totalModel.setStart_time(dailyData.getStartTime());
        totalModel.setEnd_time(dailyData.getEndTime());
        totalModel.setActivity_time(totalActivity);
        totalModel.setSleepTime(
                HeartUtils.parseIntOrDefault(sleepMap.get("DURING").toString(), 0));
        totalModel.setSportCalories(HeartUtils.parseNumber(dailyData.getSportCalories(), 0.0));
        totalModel.setSportDistances(HeartUtils.parseNumber(dailyData.getSportDistances(), 0.0));
        totalModel.setSportSteps(HeartUtils.parseNumber(dailyData.getSportSteps(), 0.0));
        // The yyyyMMdd number, or 0 if the string does not parse, is the value every lookup in
        // this class matches on.
        totalModel.setDate(HeartUtils.parseLongOrDefault(dateAsString, 0L));

        return totalModel;
    }

    /**
     * Returns singleton instance.
     */
    public static HealthDataHandler getInstance() {
        if (instance == null) {
            instance = new HealthDataHandler();
        }
        return instance;
    }

    /**
     * Aggregates daily data from a list of sport segments.
     */
    private CurrData_0x29 summarizeSportData(List<TbV3SportModel> sportList) {
        // Starts with sport type 1 and zero totals, then adds each segment's calorie and the step
        // and distance parsed from its detail data. Year, month and day come from the last
        // segment, so the list should hold a single day. An empty list gives zeros and no date.
        // Any exception, such as a detail map without a key, is printed and the partly built
        // summary is returned.
        CurrData_0x29 summary = new CurrData_0x29();
        try {
            summary.setSportType(1);
            // Total calories and steps stay "0" on this path; only the three sport fields are
            // summed.
            summary.setTotalCalories(String.valueOf(0));
            summary.setTotalSteps(String.valueOf(0));
            summary.setStartTime(0);
            summary.setEndTime(0);
            summary.setCount(0);
            summary.setActivityTime(0);

            int totalCalories = 0;
            int totalSteps = 0;
            int totalDistance = 0;

            for (TbV3SportModel sportModel : sportList) {
                summary.setYear(sportModel.getYear());
                summary.setMonth(sportModel.getMonth());
                summary.setDay(sportModel.getDay());
                totalCalories += sportModel.getCalorie();

                HashMap<String, Double> detailMap =
                        SportDataManager.getInstance().parseDetailData(sportModel.getDetail_data());

                // The int += Double drops the fraction at each step, e.g. steps 10.6 then 20.7
                // give 10, then 30.
                totalSteps += detailMap.get("step");
                totalDistance += detailMap.get("distance");
            }

            summary.setSportCalories(String.valueOf(totalCalories));
            summary.setSportDistances(String.valueOf(totalDistance));
            summary.setSportSteps(String.valueOf(totalSteps));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return summary;
    }

    /**
     * Updates the daily total model based on segmented sport data.
     */
    private void updateDailyTotal(TbV3SportModel sportModel, Session session) {
        // Only past dates are rebuilt from segments; when the segment's date equals today's
        // yyyyMMdd nothing happens, and in this class today's row is written only by
        // saveDailyData.
        try {
            long dateAsLong = sportModel.getDate();
            long todayLong = HeartUtils.parseLongOrDefault(
                    DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"), 0L);

            if (dateAsLong != todayLong) {
                Logs.logPint("TAG", "开始使用往日的分段数据更新日数据:" + sportModel.getDate());

                // Loads the stored segments for this date, user and device; a null list leaves the
                // daily total untouched.
                List<TbV3SportModel> fiveMinList = SportDataManager.getInstance().getFiveSports(
                        dateAsLong, String.valueOf(session.getUid()), session.getBluetoothDeviceId());

                if (fiveMinList != null) {
                    TbV3SportTotalModel totalModel =
                            SportTotalDao.getInstance().findByDateAndType(
                                    dateAsLong, 1, String.valueOf(session.getUid()), session.getBluetoothDeviceId());

                    // If no total model exists, create a new one
                    if (totalModel == null) {
                        // No type 1 row exists yet, so the summed segments are inserted as a new
                        // row.
                        CurrData_0x29 summary = summarizeSportData(fiveMinList);
                        TbV3SportTotalModel result = buildTotalModel(totalModel, summary, session);
                        SportTotalDao.getInstance().save(result);
                    } else {
                        // Ensure the new total is not less than the old one
                        double newSteps = HeartUtils.parseNumber(
                                summarizeSportData(fiveMinList).getSportSteps(), 0.0);
                        // Each of these three values comes from a fresh summarizeSportData call
                        // over the same list.
                        double newCal = HeartUtils.parseNumber(
                                summarizeSportData(fiveMinList).getSportCalories(), 0.0);
                        double newDist = HeartUtils.parseNumber(
                                summarizeSportData(fiveMinList).getSportDistances(), 0.0);

                        // An update is refused if steps, calories or distance would drop, e.g.
                        // stored 5000 sport steps and a re-sum of 4800 logs an error and keeps the
                        // row; equal or larger values all pass.
                        if (newSteps < totalModel.getSportSteps()
                                || newCal < totalModel.getSportCalories()
                                || newDist < totalModel.getSportDistances()) {
                            Log.d("update_error", "checkMinutesWithSportData: "
                                    + "更新后的数据小于更新前的数据，无法跟新");
                        } else {
                            // The summary is built once more and written into the existing model,
                            // then updated by date, type 1, uid and device id.
                            TbV3SportTotalModel result =
                                    buildTotalModel(totalModel, summarizeSportData(fiveMinList), session);
                            SportTotalDao.getInstance().update(result, dateAsLong, 1,
                                    String.valueOf(session.getUid()), session.getBluetoothDeviceId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so saveSportData still sends its notification afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Handles camera open self-trigger notification.
     */
    private void openCameraSelf() {
        Logs.logPint("Jallatra---->", "自拍开启了...");
        // Broadcasts code 1048613 with payload 0, then sets the self-open-camera flag on the
        // shared Bluetooth state model.
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC",
                "", 1048613, 0));
        ZeronerMyApplication.getInstance().getBluetoothStateModel().setSelfOpenCamera(true);
    }

    /**
     * Saves hourly heart rate data received from device.
     */
    public synchronized void saveHourlyHeartRate(TbV3HeartRateHourModel hourModel) {
        Logs.logPint(this.getClass().getSimpleName(), "小时心率数据返回---->" + hourModel.toJson());
        Session session = ZeronerMyApplication.getInstance().getSession();
        // Without a bound device id the hour record is dropped; otherwise it is stamped with
        // device id and uid before saving. No notification is sent on either path.
        if (!HeartUtils.isEmptyString(session.getBluetoothDeviceId())) {
            hourModel.setBluetoothDeviceId(session.getBluetoothDeviceId());
            hourModel.setUid(String.valueOf(session.getUid()));
            HeartRateDao.getInstance().saveHeartRate(hourModel);
        }
    }

    /**
     * Saves daily activity summary.
     */
    public void saveDailyData(CurrData_0x29 dailyData) {
        if (dailyData != null) {
            Logs.logPint("Jallatra---->", "日数据:" + dailyData.toJson());
            // Year, month and day all equal to 0xff means the record has no date, and DateUtil's
            // current date fields replace them; if only some are 0xff the values are kept as they
            // came.
            if (dailyData.getYear() == 0xff
                    && dailyData.getMonth() == 0xff
                    && dailyData.getDay() == 0xff) {
                // Use system time as fallback
                dailyData.setMonth(DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH));
                dailyData.setYear(DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR));
                dailyData.setDay(DateUtil.getDateField(System.currentTimeMillis(), Calendar.DATE));
            }

            Session session = ZeronerMyApplication.getInstance().getSession();
            String dateAsString = dailyData.getYear()
                    + HeartUtils.padTwoDigits(dailyData.getMonth())
                    + HeartUtils.padTwoDigits(dailyData.getDay());

            // The row is found by date, the record's own sport type, uid and device id.
            TbV3SportTotalModel totalSportsModel =
                    SportTotalDao.getInstance().findByDateAndType(
                            HeartUtils.parseLongOrDefault(dateAsString, 0L),
                            dailyData.getSportType(),
                            String.valueOf(session.getUid()),
                            session.getBluetoothDeviceId());

            // Inserts only when no row exists and a device is bound; with no row and no device
            // nothing is stored or broadcast.
            if (totalSportsModel == null
                    && !HeartUtils.isEmptyString(session.getBluetoothDeviceId())) {
                TbV3SportTotalModel result = buildTotalModel(totalSportsModel, dailyData, session);
                SportTotalDao.getInstance().save(result);

                Logs.logPint("Jallatra---->", "日数据:不存在该数据,正在保存...");
                // The payload is the yyyyMMdd string; the update branch below sends the same code
                // and payload.
                Facede.getInstance().sendNotification(new Notification(
                        "CMD_PROJECT_PUBLIC",
                        "",
                        1048598,
                        dateAsString));
            } else if (totalSportsModel != null) {
                // Update only if data changed
                boolean dataUnchanged =
                        HeartUtils.parseNumber(dailyData.getSportCalories(), 0.0) == totalSportsModel.getSportCalories()
                                && HeartUtils.parseNumber(dailyData.getSportDistances(), 0.0) == totalSportsModel.getSportDistances()
                                && HeartUtils.parseNumber(dailyData.getSportSteps(), 0.0) == totalSportsModel.getSportSteps();

                // Only the three sport fields are compared, by exact double equality; e.g. stored
                // sport steps 3000 and incoming "3000" with the same calories and distance skips
                // both write and notification, even if total steps changed. This branch updates
                // without checking the device id.
                if (!dataUnchanged) {
                    Logs.logPint("Jallatra---->", "日数据:存在该数据,正在更新...");
                    SportTotalDao.getInstance().update(
                            buildTotalModel(totalSportsModel, dailyData, session),
                            HeartUtils.parseLongOrDefault(dateAsString, 0L),
                            dailyData.getSportType(),
                            String.valueOf(session.getUid()),
                            session.getBluetoothDeviceId()
                    );

                    Facede.getInstance().sendNotification(new Notification(
                            "CMD_PROJECT_PUBLIC",
                            "",
                            1048598,
                            dateAsString));
                }
            }
        }
    }

    /**
     * Saves and broadcasts firmware device info.
     */
    public void saveFirmwareInfo(FMdeviceInfo fmDeviceInfo) {
        if (fmDeviceInfo != null) {
            // Info with an oadmode of zero or less is ignored entirely.
            if (fmDeviceInfo.getOadmode() > 0) {
                Logs.logPint("固件信息:", fmDeviceInfo.toString());
                BluetoothDeviceModel deviceModel = new BluetoothDeviceModel();
                deviceModel.setBleAddr(fmDeviceInfo.getBleAddr());
                deviceModel.setDeviceModel(fmDeviceInfo.getModel());
                deviceModel.setDeviceVersion(fmDeviceInfo.getSwversion());

                // Version and model are stored under "GUJIAN_VERSION" and "GUJIAN_MODEL", scoped
                // by the current session's device id.
                PreferenceUtil.putString(
                        ZeronerMyApplication.getInstance(),
                        ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(),
                        "GUJIAN_VERSION",
                        fmDeviceInfo.getSwversion()
                );

                PreferenceUtil.putString(
                        ZeronerMyApplication.getInstance(),
                        ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(),
                        "GUJIAN_MODEL",
                        deviceModel.getDeviceModel()
                );

                Session session = ZeronerMyApplication.getInstance().getSession();
                TbV3BraceletDeviceModel deviceRecord = BraceletDeviceDao.getInstance().findDevice(
                        String.valueOf(session.getUid()), session.getBluetoothDeviceId());

                // The stored bracelet row is filled in only when its model or version is empty; a
                // row with both set keeps its old values even after a firmware change.
                if (deviceRecord != null
                        && (HeartUtils.isEmptyString(deviceRecord.getBluetoothDeviceModel())
                        || HeartUtils.isEmptyString(deviceRecord.getBluetoothDeviceVersion()))) {
                    deviceRecord.setBluetoothDeviceModel(fmDeviceInfo.getModel());
                    deviceRecord.setBluetoothDeviceVersion(fmDeviceInfo.getSwversion());
                    BraceletDeviceDao.getInstance().updateDevice(
                            String.valueOf(session.getUid()),
                            session.getBluetoothDeviceId(),
                            deviceRecord);
                }

                // Broadcasts code 1048594 with the new BluetoothDeviceModel holding address, model
                // and version.
                Facede.getInstance().sendNotification(new Notification(
                        "CMD_PROJECT_PUBLIC",
                        "",
                        1048594,
                        deviceModel));

                // Special case for I5 model
                if (deviceModel.getDeviceModel() != null && deviceModel.getDeviceModel().contains("I5")) {
                    // Any model string containing "I5" sets "HADI5_BIND" to true; this method
                    // never sets it back to false.
                    PrefsUtil.putBoolean(ZeronerMyApplication.getInstance(),
                            "HADI5_BIND", true);
                }
            }
        }
    }

    /**
     * Saves sport heart rate detail data.
     */
    public synchronized void saveHeartRateDetail(HeartRateDetial heartRateDetial) {
        Logs.logPint(this.getClass().getSimpleName(), "心率数据返回---->" + heartRateDetial.toJson());
        Session session = ZeronerMyApplication.getInstance().getSession();

        if (!HeartUtils.isEmptyString(session.getBluetoothDeviceId())) {
            // The record is dated by the phone's current date and week, not by the start and end
            // times from the device; yearM is that date as a yyyyMMdd number.
            int weeks = DateUtil.getCurrentWeek();
            int year = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
            int month = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH);
            int date = DateUtil.getDateField(System.currentTimeMillis(), Calendar.DATE);
            long yearM = HeartUtils.parseLongOrDefault(
                    String.valueOf(year) + HeartUtils.padTwoDigits(month) + HeartUtils.padTwoDigits(date), 0L);

            // Records with zero energy, or with an R4 time of 9553, are neither stored nor
            // announced.
            if (heartRateDetial.getEnergy() != 0 && heartRateDetial.getR4Time() != 9553) {
                TbV3HeartRateModel heartRateModel = new TbV3HeartRateModel(
                        heartRateDetial.getSport_type(),
                        session.getBluetoothDeviceId(),
                        String.valueOf(session.getUid()),
                        heartRateDetial.getStart_time(),
                        heartRateDetial.getEnd_time(),
                        heartRateDetial.getEnergy(),
                        heartRateDetial.getR1Time(),
                        heartRateDetial.getR2Time(),
                        heartRateDetial.getR3Time(),
                        heartRateDetial.getR4Time(),
                        heartRateDetial.getR5Time(),
                        heartRateDetial.getR1Energy(),
                        heartRateDetial.getR2Energy(),
                        heartRateDetial.getR3Energy(),
                        heartRateDetial.getR4Energy(),
                        heartRateDetial.getR5Energy(),
                        heartRateDetial.getR1Hr(),
                        heartRateDetial.getR2Hr(),
                        heartRateDetial.getR3Hr(),
                        heartRateDetial.getR4Hr(),
                        heartRateDetial.getR5Hr(),
                        weeks,
                        year, month, date, yearM);

                HeartRateRecordDao.getInstance().saveRecord(heartRateModel);

                // Broadcasts code 1048636 with today's yyyyMMdd string.
                Facede.getInstance().sendNotification(new Notification(
                        "CMD_PROJECT_PUBLIC", "",
                        1048636,
                        String.valueOf(yearM)
                ));
            }
        }
    }

    /**
     * Logs heart rate parameter settings.
     */
    public void logHeartRateParams(HeartRateParams deviceHeartRateParams) {
        Logs.logPint("心率参数设置返回:", deviceHeartRateParams.toJson());
    }

    /**
     * Handles device key events (camera, find phone, call hang-up).
     */
    public void handleKeyEvent(KeyModel keyModel) {
        // Codes 1 and 7 both open the camera, 2 sets the find-phone flag and broadcasts 1048595
        // with no payload, 9 reports a call ended; any other code is ignored.
        switch (keyModel.getKeyCode()) {
            case 1:
                openCameraSelf();
                break;
            case 2:
                ZeronerMyApplication.getInstance().getBluetoothStateModel().setFindPhone(true);
                Logs.logPint("Jallatra---->", "接收到找手机广播...");
                Facede.getInstance().sendNotification(new Notification(
                        "CMD_PROJECT_PUBLIC",
                        "",
                        1048595,
                        null));
                break;
            case 7:
                openCameraSelf();
                break;
            case 9:
                Logs.logPint("Jallatra---->", "电话挂断了...");
                PhoneCallUtil.getInstance().onCallEnded(ZeronerMyApplication.getInstance());
                break;
        }
    }

    /**
     * Notifies power update.
     */
    public synchronized void notifyPower(Power power) {
        // A null reading is dropped; otherwise the Power object itself is broadcast under code
        // 1048640.
        if (power != null) {
            Facede.getInstance().sendNotification(new Notification(
                    "CMD_PROJECT_PUBLIC",
                    "",
                    1048640,
                    power));
        }
    }

    /**
     * Saves segmented sport data received from the device.
     */
    public synchronized void saveSportData(Result result) {
        if (result != null) {
            // The cast requires a sport record; any other Result subtype throws ClassCastException
            // here.
            TB_v3_sport_data sportData = (TB_v3_sport_data) result;
            Logs.logPint("Jallatra---->", "分数据:" + sportData.toJson());

            // Segments with zero calories are neither stored nor announced.
            if (sportData.getCalorie() != 0) {
                // Same all-0xff date fallback as saveDailyData, using the phone's current date.
                if (sportData.getYear() == 0xff
                        && sportData.getMonth() == 0xff
                        && sportData.getDay() == 0xff) {
                    sportData.setDay(DateUtil.getDateField(System.currentTimeMillis(), Calendar.DATE));
                    sportData.setMonth(DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH));
                    sportData.setYear(DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR));
                }

                long yearM = HeartUtils.parseLongOrDefault(
                        String.valueOf(sportData.getYear()) +
                                HeartUtils.padTwoDigits(sportData.getMonth()) +
                                HeartUtils.padTwoDigits(sportData.getDay()),
                        0L);

                Session session = ZeronerMyApplication.getInstance().getSession();

                // Needs a bound device and a sport type other than 0xff; otherwise the segment is
                // skipped without notification.
                if (!HeartUtils.isEmptyString(session.getBluetoothDeviceId())
                        && sportData.getSport_type() != 0xff) {
                    TbV3SportModel sportModel = new TbV3SportModel(
                            String.valueOf(session.getUid()),
                            sportData.getSport_type(),
                            session.getBluetoothDeviceId(),
                            sportData.getData_from(),
                            sportData.getCalorie(),
                            sportData.getComplete_progress(),
                            sportData.getYear(), sportData.getMonth(), sportData.getDay(),
                            sportData.getWeek(), sportData.getStart_time(), sportData.getEnd_time(),
                            sportData.getDetail_data(),
                            String.valueOf(sportData.get_uploaded()),
                            String.valueOf(sportData.getReserved()),
                            yearM);

                    // Saved before updateDailyTotal, which re-reads this date's stored segments to
                    // rebuild a past day's total.
                    SportDataManager.getInstance().saveSport(sportModel);
                    updateDailyTotal(sportModel, session);

                    // Listeners get code 1048625 with the date string and SportType.SPORT_STEPS.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("date", String.valueOf(yearM));
                    map.put("type", SportType.SPORT_STEPS);
                    Facede.getInstance().sendNotification(new Notification(
                            "CMD_PROJECT_PUBLIC", "",
                            1048625, map));
                }
            }
        }
    }

    /**
     * Saves sleep data received from the device.
     */
    public synchronized void saveSleepData(Result result) {
        if (result != null) {
            // The cast requires a sleep record; any other Result subtype throws
            // ClassCastException.
            TB_v3_sleep_data sleepData = (TB_v3_sleep_data) result;
            Logs.logPint("Jallatra---->", "睡眠数据:" + sleepData.toJson());

            if (sleepData.getYear() == 0xff
                    && sleepData.getMonth() == 0xff
                    && sleepData.getDay() == 0xff) {
                sleepData.setDay(DateUtil.getDateField(System.currentTimeMillis(), Calendar.DATE));
                sleepData.setMonth(DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH));
                sleepData.setYear(DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR));
            }

            long yearM = HeartUtils.parseLongOrDefault(
                    String.valueOf(sleepData.getYear()) +
                            HeartUtils.padTwoDigits(sleepData.getMonth()) +
                            HeartUtils.padTwoDigits(sleepData.getDay()),
                    0L);

            // The map is built before the device check, but it is only sent when a device is
            // bound.
            HashMap<String, Object> map = new HashMap<>();
            map.put("date", String.valueOf(yearM));
            map.put("type", SportType.SPORT_SLEEP_TIME);

            Session session = ZeronerMyApplication.getInstance().getSession();
            if (!HeartUtils.isEmptyString(session.getBluetoothDeviceId())) {
                TbV3SleepModel sleepModel = new TbV3SleepModel(
                        String.valueOf(session.getUid()),
                        sleepData.getSleep_type(),
                        session.getBluetoothDeviceId(),
                        sleepData.getActivity(),
                        sleepData.getData_from(),
                        sleepData.getYear(), sleepData.getMonth(), sleepData.getDay(),
                        sleepData.getWeek(),
                        sleepData.getStart_time(),
                        sleepData.getEnd_time(),
                        String.valueOf(sleepData.get_uploaded()),
                        String.valueOf(sleepData.getReserved()),
                        yearM);

                // Avoid duplicate entries for same date and times; quotes are escaped for the SQL literal
                if (ZeronerMyApplication.getInstance().getSportDb()
                        .findAllByWhere(TbV3SleepModel.class,
                                "uid='" + String.valueOf(sleepModel.getUid()).replace("'", "''")
                                        + "' and bluetoothDeviceId='"
                                        + String.valueOf(sleepModel.getBluetoothDeviceId()).replace("'", "''")
                                        + "' and year=" + sleepModel.getYear()
                                        + " and month=" + sleepModel.getMonth()
                                        + " and day=" + sleepModel.getDay()
                                        + " and start_time=" + sleepModel.getStart_time()
                                        + " and end_time=" + sleepModel.getEnd_time()).size() == 0) {
                    // A matching record is not saved again, but the notification below is still
                    // sent, so a repeated sync only refreshes listeners.
                    SleepDao.getInstance().saveSleep(sleepModel);
                }

                Facede.getInstance().sendNotification(new Notification(
                        "CMD_PROJECT_PUBLIC", "",
                        1048625, map));
            }
        }
    }
}
