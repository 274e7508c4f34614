/*
 * Singleton Android service that links a wristband's Bluetooth callbacks to the app's notification
 * bus. Scan results are published once per address, and if a result matches the stored device id,
 * a connect notification is sent that comes back into connectBand. After a connection, a
 * one-second watchdog timer waits until the connected flag is set by service discovery or by
 * incoming data. It then stores the session and device records and requests the first data, or
 * disconnects after twenty idle ticks. Incoming payloads go by type code, on one worker thread, to
 * HealthDataHandler. handleNotification maps type codes to builders that get a byte frame from
 * getBleManager(), wrap it in an e and pass it to c.a().a.
 */
package com.jallatra.heart.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.jallatra.heart.R;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.model.TbV3DrinkModel;
import com.jallatra.heart.model.TbV3HeartRateHourModel;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.iwown.android_iwown_ble.a.a.c;
import com.iwown.android_iwown_ble.a.a.e;
import com.iwown.android_iwown_ble.model.CurrData_0x29;
import com.iwown.android_iwown_ble.model.FMdeviceInfo;
import com.iwown.android_iwown_ble.model.HeartRateDetial;
import com.iwown.android_iwown_ble.model.HeartRateParams;
import com.iwown.android_iwown_ble.model.KeyModel;
import com.iwown.android_iwown_ble.model.Power;
import com.iwown.android_iwown_ble.model.Result;
import com.iwown.android_iwown_ble.model.SportType;
import com.iwown.android_iwown_ble.model.TB_v3_sleep_data;
import com.iwown.android_iwown_ble.model.TB_v3_sport_data;
import com.iwown.android_iwown_ble.model.WristBand;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * @category 手环连接服务
 */
public class BraceletService extends ServiceTask {

    /**
     * Private, so getInstance is the only way to create the service.
     */
    private BraceletService(Context context) {
        super(context);
    }

    private static BraceletService instance;

    /**
     * Creates the instance on the first call. Later calls return that same object and ignore their
     * context argument.
     */
    public static BraceletService getInstance(Context context) {
        if (instance == null) {
            instance = new BraceletService(context);
        }
        return instance;
    }

    /**
     * Filled lazily by getBluetoothAdapter.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Last band seen by onScanResult. handleDisconnect and connectBand set it back to null, so the
     * next scan result counts as new.
     */
    private WristBand currentBand;
    /**
     * Set by onServiceDiscovered and by every incoming payload, read by the watchdog task, and
     * cleared in handleDisconnect.
     */
    private boolean connected = false;
    private Vibrator vibrator;

    // One worker, so payloads are stored in the order the band sent them (SleepDao reads a
    // night's records in insertion order).
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Marking the link as connected here lets the next watchdog tick go on to the post-connection
     * setup.
     */
    @Override
    public void onServiceDiscovered(int status) {
        super.onServiceDiscovered(status);
        connected = true;
        // 记录发现服务后的状态
        Logs.logPint("Jallatra---->", "发现服务....");
    }

    @Override
    public void onDataReceived(final int dataType, final Result obj) {
        Log.d("hinteen", "getData: " + dataType);
        super.onDataReceived(dataType, obj);
        // Payloads are handled on the worker so this callback returns at once, one after another
        // in arrival order. A payload whose class does not match its type code throws
        // ClassCastException on the worker thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any payload counts as proof of a working link, even one whose type code has no
                // case, because this line runs before the switch.
                connected = true;
                // Codes not listed fall to default and are dropped after setting the connected
                // flag.
                switch (dataType) {
                    case 0: // 设备信息
                        FMdeviceInfo info = (FMdeviceInfo) obj;
                        HealthDataHandler.getInstance().saveFirmwareInfo(info);
                        break;
                    case 1: // 电量
                        Power powerModel = (Power) obj;
                        HealthDataHandler.getInstance().notifyPower(powerModel);
                        break;
                    case 26: // 运动类型
                        SportType sport = (SportType) obj;
                        break;
                    // Code 40 can carry either class. Sleep is checked first and breaks; a payload
                    // of neither class reaches the final break with nothing stored.
                    case 40: // 睡眠或运动数据
                        if (obj instanceof TB_v3_sleep_data) {
                            HealthDataHandler.getInstance().saveSleepData(obj);
                            break;
                        }
                        if (obj instanceof TB_v3_sport_data) {
                            HealthDataHandler.getInstance().saveSportData(obj);
                        }
                        break;
                    case 41:
                        CurrData_0x29 dailyData = (CurrData_0x29) obj;
                        HealthDataHandler.getInstance().saveDailyData(dailyData);
                        break;
                    case 64: // 按键事件
                        KeyModel model = (KeyModel) obj;
                        HealthDataHandler.getInstance().handleKeyEvent(model);
                        break;
                    case 80: // 心率参数
                        HeartRateParams param = (HeartRateParams) obj;
                        HealthDataHandler.getInstance().logHeartRateParams(param);
                        break;
                    case 81: // 心率详情
                        HeartRateDetial detial = (HeartRateDetial) obj;
                        HealthDataHandler.getInstance().saveHeartRateDetail(detial);
                        break;
                    case 83: // 每小时心率
                        TbV3HeartRateHourModel hourHeartModel = (TbV3HeartRateHourModel) obj;
                        HealthDataHandler.getInstance().saveHourlyHeartRate(hourHeartModel);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onScanResult(WristBand band) {
        super.onScanResult(band);
        if (band != null) {
            System.out.println("TEST 扫描到设备dev：" + band.b() + "; RSSI:" + band.a() + "; Address:" + band.c());
            // When currentBand is null the band is always published. Otherwise it is published
            // only if its address differs from the previous band and is not yet in the list.
            // Trace: A published, A again skipped, B published, then A skipped because A is
            // already listed.
            if (currentBand == null || (currentBand != null && !currentBand.c().equals(band.c()) && !getScannedAddresses().contains(band.c()))) {//添加当前连接的设备到集合
                Logs.logPint("Jallatra---->", "扫描成功了...." + band.b());
                getScannedAddresses().add(band.c());
                Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "",
                        1048596, band));
            }

            // Updated for every result, published or not, so the next comparison is always against
            // the latest band.
            currentBand = band;
            String bluetoothDeviceId = ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId();
            // applyDeviceSession writes 214375 under from_where, and a missing key also yields
            // 214375. So auto-connect is on unless some other value has been stored there.
            int from_where = PrefsUtil.getInt(ZeronerMyApplication.getInstance(),
                    "from_where", 214375);
            if (!HeartUtils.isEmptyString(bluetoothDeviceId) && from_where == 214375) {
                Logs.logPint("Jallatra---->", "扫描成功后,正在开始自动连接" + band.b());
                // 如果当前存在蓝牙设备
                System.out.println("bluetoothDeviceId == " + bluetoothDeviceId);
                System.out.println("address == " + band.c());
                System.out.println(bluetoothDeviceId.equals(band.c()));
                // Only the band whose address equals the stored device id goes on to the connect
                // request; any other result ends here.
                if (!bluetoothDeviceId.equals(band.c())) {
                    return;
                }

                // 连接蓝牙
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("device_id", bluetoothDeviceId);
                map.put("device_name", ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName());
                Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "",
                        1048597, map));
            }

        }

    }

    /**
     * Map given to connectBand; the watchdog and applyDeviceSession read its device_id and
     * device_name entries.
     */
    private HashMap<String, String> deviceInfo;
    /**
     * The timer and task below are replaced on each startConnectionWatchdog call and cancelled
     * through cancelTimers.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Count of watchdog ticks that found the link not yet connected.
     */
    private int retryCount = 0;

    /**
     * 连接状态变化的回调
     */
    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        super.onConnectionStateChanged(isConnected);
        if (isConnected) {
            onConnected();
        } else {
            handleDisconnect();
        }
    }

    /**
     * 连接成功时的操作
     */
    private void onConnected() {
        // 停止扫描
        if (getBleManager().c()) {
            // When c() reports true, b() is called. The binding flag is then cleared, so
            // connectBand accepts a new request without waiting for its 10-second reset, and the
            // watchdog starts.
            getBleManager().b();
        }
        // 停止连接状态
        ZeronerMyApplication.getInstance().getBluetoothStateModel().setIsBinding(false);
        // 启动连接监听
        startConnectionWatchdog();
    }

    /**
     * Also reached from notification 1048612 and from a watchdog timeout. Any exception in the try
     * block is only printed.
     */
    private void handleDisconnect() {
        try {
            ZeronerMyApplication.getInstance().getBluetoothStateModel().setConnect(false);
            // Runs before the disconnect notification, so the framework is told only after the
            // pending calls are made.
            flushPendingCommands();
            Logs.logPint("Jallatra---->", "已和手环断开...");
            Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "",
                    1048626, ""));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block always resets currentBand and connected and calls b(), even if the
            // notification step threw.
            currentBand = null;
            connected = false;
            getBleManager().b();
        }
    }

    /**
     * Calls getBleManager().e() ten times in a row; the null check skips all ten calls.
     */
    private void flushPendingCommands() {
        if (getBleManager() != null) {
            for (int i = 0; i < 10; i++) {
                getBleManager().e();
            }
        }
    }

    /**
     * Builds the map in the shape writePersonalInfo reads: height, weight, sex as Boolean, age as
     * a birth string, goal as a string.
     */
    private void pushSessionInfo(Session session) {
        try {
            Logs.logPint("Jallatra---->", "手环切换了....重新设置体重等信息");

            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("height", HeartUtils.getTargetValue(ZeronerMyApplication.getInstance(), session,
                    10000));// 身高
            info.put("weight",
                    HeartUtils.getTargetValue(ZeronerMyApplication.getInstance(), session, 10001));// 体重
            // Sex code 0 becomes true, which writePersonalInfo sends as male. For example "1"
            // gives false (female), and a non-numeric value falls back to 0 and gives true.
            info.put("sex", HeartUtils.parseIntOrDefault(session.getSex(), 0) == 0);
            // An empty birth falls back to a fixed default date string, the same default that
            // writePersonalInfo uses.
            info.put("age", HeartUtils.emptyToDefault(session.getBirth(), "1987-08-30"));// 生日
            // The step goal stays a string here; writePersonalInfo parses it, with 10000 as the
            // fallback.
            info.put("goal", PrefsUtil.getString(ZeronerMyApplication.getInstance(), "target_steps", "10000"));
            // Type 1048580 comes back through handleNotification into writePersonalInfo.
            Facede.getInstance().sendNotification(
                    new Notification("CMD_PROJECT_PUBLIC", "", 1048580, info));

            // Type 1048581 leads to applyGeneralSettings, which only needs a non-null object, so
            // the true value is a trigger and is not read.
            Facede.getInstance().sendNotification(
                    new Notification("CMD_PROJECT_PUBLIC", "", 1048581, true));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playSong() {
        try {
            // The handler is bound to the calling thread's Looper. The load is posted, not run
            // inline, so this method returns before the sound is ready.
            Handler handler = new Handler(Looper.myLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    getSoundPool().load(ZeronerMyApplication.getInstance(), R.raw.song, 1);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After 500 ms, sound id 1 is played at volume 1 on both channels, with priority 0, no
        // loop and rate 1.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getSoundPool().play(1, 1, 1, 0, 0, 1);
            }
        }, 500);
    }

    private void vibrateAlert() {
        // The phone vibrates for a fixed 5000 ms; release() cancels it early.
        getVibrator().vibrate(5000L);
    }

    /**
     * Addresses already published in the current scan. toggleScan and clearScannedDevices empty
     * it, so those bands can be published again.
     */
    private ArrayList<String> scannedAddresses;

    private ArrayList<String> getScannedAddresses() {
        if (scannedAddresses == null) {
            scannedAddresses = new ArrayList<String>();
        }
        return scannedAddresses;
    }

    private SoundPool soundPool;

    public SoundPool getSoundPool() {
        if (soundPool == null) {
            // Created on first use with at most 5 streams on STREAM_SYSTEM; release() frees it and
            // the next call creates a new one.
            soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        }
        return soundPool;
    }

    public Vibrator getVibrator() {
        if (vibrator == null) {
            // Fetched once from the application context; release() cancels it and clears the field
            // so the next call fetches it again.
            vibrator = (Vibrator) ZeronerMyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    // ******************************************************************
    // *****************************通知接收***************************
    // ******************************************************************

    public void handleNotification(INotification notication) {
        // Types with no case are ignored. Some handlers serve more than one code: 1048578 and
        // 1048620 both read daily data, and 1048593, 1048622 and 1048623 all push a message.
        switch (notication.getType()) {
            case 1048576: // 扫描设备
                toggleScan(notication);
                break;
            case 1048597:// 连接手环
                connectBand(notication);
                break;
            case 1048612: // 断开连接
                handleDisconnect();
                break;
            case 1048611: // 停止扫描
                stopScan(notication);
                break;
            case 1048616: // 清除集合
                clearScannedDevices(notication);
                break;
            case 1048593: // 推送消息
                pushMessage(notication);
                break;
            case 1048580: // 个人信息同步(身高，体重，性别，年龄，目标运动)
                writePersonalInfo(notication);
                break;
            case 1048595: // 查找手机
                findPhone(notication);
                break;
            case 1048617: // 获取sdk版本号
                readSdkVersion();
                break;
            case 1048618: // 获取手环基本信息
                readBasicInfo();
                break;
            case 1048579: // 时间同步
                syncTime(notication);
                break;
            case 1048578:
            case 1048620:// 读取日数据手环数据
                readDailyData(notication);
                break;
            case 1048577://分段手环数据同步
                readSegmentData(notication);
                break;
            case 1048632: // 获取手环当前电量
                readBattery();
                break;
            case 1048633: // 获取某项单个目标运动
                readSportGoal();
                break;
            case 1048629: // 下发多个目标运动项
                setSportTargets(notication);
                break;
            case 1048628: // 获取手环支持的运动项(如 : 跑步，羽毛球...)
                readSupportedSportTypes(notication);
                break;
            case 1048581: // 通用控制设置
                applyGeneralSettings(notication);
                break;
            case 1048583: // 闹钟设置
                setAlarm(notication);
                break;
            case 1048584: // 日程设置
                setSchedule(notication);
                break;
            case 1048592: // 触发拍照模式开启
                toggleCameraMode(notication);
                break;
            case 1048621: // 固件升级
                sendFirmwareUpgrade();
                break;
            case 1048630: // 心率同步
                syncHeartRate(notication);
                break;
            case 1048631: // 心率参数设置
                setHeartRateParams(notication);
                break;
            case 1048582: // 久坐提醒
                setSedentaryReminder(notication);
                break;
            case 10000: // 喝水提醒
                setDrinkReminder(notication);
                break;
            case 1048622:
            case 1048623: // 推送消息
                pushMessage(notication);
                break;
            case 1048647: // 发送int命令
                sendIntCommand(notication);
                break;
            case 1048646:// 发送list命令
                sendListCommand(notication);
                break;
        }

    }

    /**
     * 发送list类型的命令
     *
     * @param notication
     */
    private void sendListCommand(INotification notication) {
        // The object must be an ArrayList of Byte; the list goes to a(3, 0, 0, bytes) and the
        // frame it returns is queued.
        if (notication.getObj() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Byte> bytes = (ArrayList<Byte>) notication.getObj();
            byte[] data = getBleManager().a(3, 0, 0, bytes);
            e task = new e(ZeronerMyApplication.getInstance(), data);
            c.a().a(task);
        }
    }

    /**
     * 发送int类型的命令
     *
     * @param notication
     */
    private void sendIntCommand(INotification notication) {
        if (notication.getObj() != null) {
            // The object must be an Integer. It is unboxed and passed with the fixed arguments
            // 0x02 and 6.
            int key = (Integer) notication.getObj();
            byte[] data = getBleManager().a(0x02, key, 6, null);
            e task = new e(ZeronerMyApplication.getInstance(), data);
            c.a().a(task);
        }
    }

    /**
     * 推送消息
     *
     * @param notication
     */
    public void pushMessage(INotification notication) {
        Logs.logPint("Jallatra---->", "带字库版本...发送通知...");
        if (notication.getObj() instanceof HashMap<?, ?>) {
            HashMap<String, Object> push = (HashMap<String, Object>) notication.getObj();
            // A non-numeric key falls back to 1.
            int phoneKey = HeartUtils.parseIntOrDefault(push.get("key").toString(), 1);
            String phoneData = HeartUtils.emptyToDefault(push.get("data_value").toString(), "");

            // A message that contains the push_shield string resource is dropped before it reaches
            // the band.
            if (phoneData.contains(ZeronerMyApplication.getInstance().getResources()
                    .getString(R.string.push_shield))) {// 屏蔽包含的关键字
                return;
            }

            // This path passes the context, key and text to a(...) directly and does not build a
            // frame or queue an e task.
            getBleManager().a(ZeronerMyApplication.getInstance(), phoneKey, phoneData);
        }
    }

    /**
     * 启动定时器，等待手环服务发现，超时则断开
     */
    private void startConnectionWatchdog() {
        try {
            // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is made on every
            // call and the old one is cancelled.
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.cancel();
                timer = new Timer();
            }
            // A task left from an earlier connection is cancelled so it cannot keep ticking.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            // Each new connection gets the full twenty-tick wait.
            retryCount = 0;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    System.out.println("++++++++++++++++++++++++" + connected + "++++++++++++++++++++++++"
                            + retryCount);
                    // Stays false until onServiceDiscovered or onDataReceived sets it, so early
                    // ticks take the retry branch.
                    if (connected) {
                        // 如果第一次进入
                        System.out.println("--------------------------------------------1");
                        Session session = ZeronerMyApplication.getInstance().getSession();
                        // Personal info is pushed only when the stored device id differs from the
                        // one being connected. This has to run before applyDeviceSession, which
                        // overwrites that id with the new one.
                        if (!session.getBluetoothDeviceId().equals(
                                HeartUtils
                                        .emptyToDefault(deviceInfo.get("device_id").toString(),
                                                ""))) {
                            pushSessionInfo(session);
                        }
                        // ensureSportGroups and updateBraceletRecord read the session's device id,
                        // so they must run after this call has stored it.
                        applyDeviceSession();
                        ZeronerMyApplication.getInstance().getBluetoothStateModel().setConnect(true);
                        ensureSportGroups();
                        // Sends the time-sync, daily-data and segment-data requests, each as a
                        // notification that comes back through handleNotification.
                        requestInitialData();
                        Facede.getInstance().sendNotification(
                                new Notification("CMD_PROJECT_PUBLIC", null,
                                        1048599, null));
                        // Type 1048592 with false goes to toggleCameraMode, which always sends a
                        // false state, so the band ends this step with camera mode off.
                        Facede.getInstance().sendNotification(
                                new Notification("CMD_PROJECT_PUBLIC", "",
                                        1048592, false));
                        updateBraceletRecord();
                        // The task cancels itself and its timer after one successful setup, so the
                        // setup runs once per connection.
                        cancelTimers(timer, timerTask);

                    } else {
                        // The count starts at 0 and grows after the check. Tick 1 sees 0, and tick
                        // 21 sees 20, disconnects and cancels, about 20 seconds after the first
                        // run. The increment that follows leaves the count at 1.
                        if (retryCount == 20) {
                            handleDisconnect();
                            retryCount = 0;
                            cancelTimers(timer, timerTask);
                        }
                        retryCount++;
                    }
                }
            };
            // First run at delay 0, then every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the objects passed in and leaves the fields pointing at them. Cancelling a Timer or
     * TimerTask more than once has no further effect.
     */
    public void cancelTimers(Timer timer, TimerTask task) {
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (task != null) {
                task.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without change when deviceInfo or the session is missing. Any exception is printed,
     * and the session is then only partly updated.
     */
    private void applyDeviceSession() {
        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            if (HeartUtils.isNull(deviceInfo) || session == null) {
                return;
            }

            // A missing device_name falls back to the unknow string resource.
            String deviceName = !HeartUtils.isNull(deviceInfo.get("device_name")) ? HeartUtils.emptyToDefault(deviceInfo.get("device_name"), "") :
                    ZeronerMyApplication.getInstance().getApplicationContext().getResources().getString(R.string.unknow);
            Logs.logPint("Jallatra---->", "设备已连接,正在设置蓝牙参数:" + deviceName + ",地址:" + HeartUtils.emptyToDefault(deviceInfo.get("device_id").toString(), ""));
            session.setBluetoothDeviceId(HeartUtils.emptyToDefault(deviceInfo.get("device_id"), ""));
            session.setBluetoothDeviceName(HeartUtils.emptyToDefault(deviceName, ""));

            // The session is persisted under PARAM_SESSION and then set back on the application
            // object, so both copies hold the new device.
            PrefsUtil.putObject(ZeronerMyApplication.getInstance(), "PARAM_SESSION", session);
            // Writing 214375 keeps auto-connect on in onScanResult for later scans.
            PrefsUtil.putInt(ZeronerMyApplication.getInstance(), "from_where", 214375);
            ZeronerMyApplication.getInstance().setSession(session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新手环使用表
     */
    private void updateBraceletRecord() {
        // Keeps one enabled row, the current band, among the rows findAll returns. Enable is
        // stored as the string "1" or "0".
        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            if (!HeartUtils.isEmptyString(session.getBluetoothDeviceId())) {
                // Looks up the current user's row for the session's device id.
                TbV3BraceletDeviceModel model = BraceletDeviceDao
                        .getInstance().findDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
                if (model == null) {
                    List<TbV3BraceletDeviceModel> list = BraceletDeviceDao.getInstance()
                            .findAll();
                    // With no row for this device, every row findAll returns that has enable 1 is
                    // set to 0 and updated under that row's own uid.
                    for (TbV3BraceletDeviceModel mode : list) {
                        if (HeartUtils.parseIntOrDefault(mode.getEnable(), 0) == 1) {
                            mode.setEnable(String.valueOf(0));
                            // 更新记录
                            BraceletDeviceDao.getInstance().update(
                                    mode.getUid(), mode.getBluetoothDeviceId(), mode);
                        }
                    }
                    // 保存新的记录
                    model = new TbV3BraceletDeviceModel(session.getBluetoothDeviceName(),
                            session.getBluetoothDeviceId(), "", "", DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd")
                            , String.valueOf(session.getUid()), String
                            .valueOf(1));
                    // The new row gets the device name and id, two empty strings, today's date as
                    // yyyy-MM-dd, the user id and enable "1".
                    BraceletDeviceDao.getInstance().insert(model);
                } else {
                    // 更新旧的记录
                    List<TbV3BraceletDeviceModel> list = BraceletDeviceDao.getInstance()
                            .findAll();
                    // With an existing row, each row from findAll gets enable 1 if its id matches
                    // and 0 otherwise, updated under the current session uid.
                    for (TbV3BraceletDeviceModel mode : list) {
                        if (mode.getBluetoothDeviceId().equals(
                                model.getBluetoothDeviceId())) {
                            mode.setEnable(String.valueOf(1));
                            BraceletDeviceDao.getInstance().update(String.valueOf(session.getUid()),
                                    mode.getBluetoothDeviceId(), mode);
                        } else {
                            mode.setEnable(String.valueOf(0));
                            BraceletDeviceDao.getInstance().update(String.valueOf(session.getUid()),
                                    mode.getBluetoothDeviceId(), mode);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认运动组
     */
    private void ensureSportGroups() {
        // When the user has no sport groups for this device, the DAO's default groups are created
        // and announced.
        Session session = ZeronerMyApplication.getInstance().getSession();
        List<TbV3SportGroupModel> list = SportGroupDao
                .getInstance().findAllByUser(String.valueOf(session.getUid()),
                        session.getBluetoothDeviceId());
        if (list == null || list.size() == 0) {
            // 保存新的运动组
            SportGroupDao.getInstance().initDefaultAndNotify();
        }
    }

    /**
     * 连接成功后的数据请求
     */
    private void requestInitialData() {
        // 同步时间
        Facede.getInstance().sendNotification(
                new Notification("CMD_PROJECT_PUBLIC", "", 1048579, null));

        // 读取日数据
        Facede.getInstance().sendNotification(
                new Notification("CMD_PROJECT_PUBLIC", "", 1048620, true));

        // 读取分段数据
        Facede.getInstance().sendNotification(
                new Notification("CMD_PROJECT_PUBLIC", "", 1048577, true));
    }

    /**
     * 扫描设备
     *
     * @param notication
     */
    public void toggleScan(INotification notication) {
        // Whatever c() returns, a() is called. When c() is true, b() runs first.
        if (getBleManager().c()) {
            getBleManager().b();
            Logs.logPint("Jallatra---->", "停止扫描了....马上开始");
            getBleManager().a();
        } else {
            getBleManager().a();
            Logs.logPint("Jallatra---->", "开始扫描了....");
        }
        // The list is cleared after the call, so every address seen in the new scan can be
        // published again.
        getScannedAddresses().clear();// 同时清空集合
    }

    /**
     * 数据通道建立的回调
     */
    @Override
    public void onDataChannelReady() {
        // Only logs; the superclass gets the callback first.
        super.onDataChannelReady();
        // 可以下发数据到手环了
        Logs.logPint("Jallatra---->", "数据通道建立成功,准备下发数据....");
    }

    /**
     * 停止扫描
     *
     * @param notication
     */
    public void stopScan(INotification notication) {
        // The notification argument is never read, which lets connectBand call this with null.
        if (getBleManager().c()) {
            getBleManager().b();
            Logs.logPint("Jallatra---->", "停止扫描了....");
        }
    }

    /**
     * 清空已扫描到的设备地址
     *
     * @param notication
     */
    public void clearScannedDevices(INotification notication) {
        // 停止扫描
        if (getBleManager().c()) {
            // Calls b() only when c() returns true; the address list is cleared either way.
            getBleManager().b();
        }
        getScannedAddresses().clear();
    }

    /**
     * 发现指定手机，提示声音
     *
     * @param notication
     */
    public void findPhone(INotification notication) {
        // playSong posts its work and returns, so the sound and the 5-second vibration start close
        // together.
        Logs.logPint("Jallatra---->", "触发找手机功能....");
        playSong();
        vibrateAlert();
    }

    /**
     * 读取版本号
     */
    public void readSdkVersion() {
        Logs.logPint("Jallatra---->", "获取sdk版本号...");
        // A static call on com.iwown.android_iwown_ble.c.c; nothing here builds or queues a frame.
        com.iwown.android_iwown_ble.c.c.a();
    }

    /**
     * 时间同步
     *
     * @param notication
     */
    public void syncTime(INotification notication) {
        Logs.logPint("Jallatra---->", "触发同步手环和设备的时间命令....");
        // The frame from j() is wrapped in an e with the application context and handed to
        // c.a().a, the path most commands here take.
        byte[] data = getBleManager().j();
        e task = new e(ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 读取手环基本信息
     */
    public void readBasicInfo() {
        Logs.logPint("Jallatra---->", "获取手环基本信息...");
        // Same path, with the frame taken from i().
        byte[] data = getBleManager().i();
        e task = new e(ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 读取手环日数据
     *
     * @param notication
     */
    public void readDailyData(INotification notication) {
        Logs.logPint("Jallatra---->", "触发读取日数据手环数据....");
        // Same path with a(1). Types 1048578 and 1048620 both land here, and the notification
        // object is not read.
        byte[] data = getBleManager().a(1);
        e task = new e(ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 固件升级
     */
    public void sendFirmwareUpgrade() {
        Logs.logPint("Jallatra---->", "下发固件升级命令...");
        // Same path with the frame from m().
        byte[] data = getBleManager().m();
        e task = new e(ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 分时读取手环数据
     *
     * @param notication
     */
    public void readSegmentData(INotification notication) {
        Logs.logPint("Jallatra---->", "触发读取分段手环数据....");
        // Same path with a(1, true, 0); the notification object is not read.
        byte[] data = getBleManager().a(1, true, 0);
        e task = new e(ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 获取手环电量信息
     */
    public void readBattery() {
        Logs.logPint("Jallatra---->", "获取手环电量信息...");
        // Same path with the frame from h().
        byte[] data = getBleManager().h();
        e task = new e(ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 读取某一个目标运动
     */
    public void readSportGoal() {
        try {
            Logs.logPint("Jallatra---->", "获取某一个运动目标...");
            // The list holds the fixed values shown, in that order. add(0, ...) on an empty list
            // is the same as appending.
            ArrayList<Byte> bytes = new ArrayList<Byte>();
            bytes.add(0, (byte) 1);
            bytes.add((byte) 16);
            bytes.add((byte) 39);
            bytes.add((byte) 1);
            c.a().a(new e(ZeronerMyApplication.getInstance(), getBleManager().a(bytes)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置通用控制功能
     *
     * @param notication
     */
    @SuppressWarnings("unchecked")
    public void applyGeneralSettings(INotification notication) {
        // Only a non-null object is required; every setting is read from preferences, not from the
        // notification.
        if (notication.getObj() != null) {
            Logs.logPint("Jallatra---->", "触发设置通用控制....");
            Session session = ZeronerMyApplication.getInstance().getSession();
            // The per-device flags are keyed by the session's device id, or by an empty string
            // when there is none. They default to false except autoSleep and dateFormat, which
            // default to true.
            boolean wristState = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                    HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""),
                    "target_light");// 提腕亮屏
            boolean gesture = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                    HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""),
                    "target_gesture");// 手势
            boolean autoSleep = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                    HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""),
                    "target_sleep", true);// 自动睡眠
            boolean hrState = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                    HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""),
                    "target_hour");
            boolean diushi = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                    HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""),
                    "target_yingzhi");
            boolean bkColor = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                    HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""),
                    "target_colorscreen");// 彩屏
            boolean dateFormat = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
                    HeartUtils.emptyToDefault(session.getBluetoothDeviceId(), ""),
                    "target_Date_Format", true);// 日期格式
            // The band language code (0, 1, 2 or 255) that SettingFragment stores app-wide.
            int language = PrefsUtil.getInt(ZeronerMyApplication.getInstance(),
                    "target_language", 2);

            // Slots 0 to 8 are each set once. The array is keyed by slot, so the order of the puts
            // does not matter.
            SparseBooleanArray params = new SparseBooleanArray();
            params.put(2, diushi);
            params.put(0, wristState);
            params.put(1, gesture);
            params.put(3, hrState);
            params.put(5, bkColor);
            params.put(7, false);
            params.put(4, autoSleep);// 自动睡眠
            params.put(8, dateFormat);// 日期显示格式

            e task = null;
            // Slot 6 is true only when the language code is 0. On the I6 model the code itself
            // is passed as well.
            if (HeartUtils.isI6Model()) {
                params.put(6, language == 0);
                // The I6 builder also takes the raw code. For example, code 255 sends slot 6 false
                // plus 255.
                byte[] data = getBleManager()
                        .a(params, 0, 0, language);
                task = new e(ZeronerMyApplication.getInstance(), data);
            } else {
                params.put(6, language == 0);
                byte[] data = getBleManager().a(params, 0, 0);
                task = new e(ZeronerMyApplication.getInstance(), data);
            }

            // Both branches assign task, so the queue never gets null here.
            c.a().a(task);

        }
    }

    /**
     * 设置闹钟
     *
     * @param notication
     */
    public void setAlarm(INotification notication) {
        if (notication.getObj() != null) {
            Calendar c = Calendar.getInstance();
            HashMap<String, Object> map = (HashMap<String, Object>) notication.getObj();
            // All four keys must be present, because toString is called on each. A missing hour
            // value falls back to the current hour of the day.
            int alermId = HeartUtils.parseIntKeepZero(map.get("alermId").toString(), 0);
            int week = HeartUtils.parseIntKeepZero(map.get("alerm_week_day").toString(), 0);
            int hour = HeartUtils.parseIntKeepZero(map.get("ALERM_HOUR").toString(), c.get(Calendar.HOUR_OF_DAY));
            int minue = HeartUtils.parseIntKeepZero(map.get("ALERM_MINUE").toString(), 0);

            Log.d("hinteen", "触发闹钟设置....alermId:" + alermId + ",week:" + week + ",time:" + hour + ":" + minue);
            // 发送指令
            byte[] data = getBleManager()
                    .a(alermId, week, hour, minue, (hour < 10 ? "0" + hour : hour) + ":"
                            + (minue < 10 ? "0" + minue : minue));
            com.iwown.android_iwown_ble.a.a.c.a().a(new e(ZeronerMyApplication.getInstance(), data));
        }
    }

    /**
     * 设置久坐提醒
     *
     * @param notication
     */
    public void setSedentaryReminder(INotification notication) {
        if (notication.getObj() != null) {
            HashMap<String, Object> map = (HashMap<String, Object>) notication.getObj();
            // Each key must be present. The fallbacks are week 0, start hour 8 and end hour 23.
            int week = HeartUtils.parseIntOrDefault(map.get("alerm_week_day")
                    .toString(), 0);
            int startHour = HeartUtils.parseIntOrDefault(map.get("START_HOUR")
                    .toString(), 8);
            int endHour = HeartUtils.parseIntOrDefault(map.get("END_HOUR").toString(), 23);

            Logs.logPint("Jallatra---->", "触发就坐闹钟提醒...."
                    + "week:" + week + ",startHour:" + startHour + ",endHour:" + endHour);
            byte[] data = getBleManager()
                    .a(week, startHour, endHour);
            // No local c is declared in this method, so the short class name reaches the queue.
            c.a().a(new e(ZeronerMyApplication.getInstance(), data));
        }
    }

    /**
     * 设置喝水提醒
     *
     * @param notication
     */
    public void setDrinkReminder(INotification notication) {
        if (notication.getObj() != null) {
            Calendar c = Calendar.getInstance();
            TbV3DrinkModel model = (TbV3DrinkModel) notication.getObj();
            int hour = model.getHour();// 喝水提醒必须用到的
            int minue = model.getMinute();// 喝水提醒必须用到的
            int year = model.getYear();// 喝水提醒必须用到的
            int month = model.getMonth();// 喝水提醒必须用到的
            int day = model.getDay();// 喝水提醒必须用到的
            String content = model.getPushContent();

            Logs.logPint("Jallatra---->", "触发日程设置...."
                    + "alermId:" + "" + ",year:" + year + ",time:" + hour + ":" + minue);
            // 发送指令
            byte[] data = getBleManager()
                    .a(year, month, day, hour, minue);
            com.iwown.android_iwown_ble.a.a.c.a().a(new e(ZeronerMyApplication.getInstance(), data));
        }
    }

    /**
     * 设置日程
     *
     * @param notication
     */
    @SuppressWarnings("unchecked")
    public void setSchedule(INotification notication) {
        if (notication.getObj() != null) {
            Calendar c = Calendar.getInstance();
            // Every ALERM_ key must be present. The hour falls back to the current hour; minute,
            // year, month and day fall back to 0.
            HashMap<String, Object> map = (HashMap<String, Object>) notication.getObj();
            //下面都是日常闹钟设置必须用到的
            int hour = HeartUtils.parseIntKeepZero(map.get("ALERM_HOUR").toString(), c.get(Calendar.HOUR_OF_DAY));
            int minue = HeartUtils.parseIntKeepZero(map.get("ALERM_MINUE").toString(), 0);
            int year = HeartUtils.parseIntKeepZero(map.get("ALERM_YEAR").toString(), 0);
            int month = HeartUtils.parseIntKeepZero(map.get("ALERM_MONTH").toString(), 0);
            int day = HeartUtils.parseIntKeepZero(map.get("ALERM_DAY").toString(), 0);
            String content = map.get("ALERM_CONTENT").toString();
            Logs.logPint("Jallatra---->", "触发日程设置...."
                    + "alermId:" + ",year:" + year + ",time:" + hour + ":" + minue);

            // 发送指令
            byte[] data = getBleManager()
                    .a(year, month, day, hour, minue, content);
            // The full class name is needed because the local Calendar c hides the imported class
            // c.
            com.iwown.android_iwown_ble.a.a.c.a().a(new e(ZeronerMyApplication.getInstance(), data));
        }
    }

    /**
     * 写入个人身高等信息
     *
     * @param notication
     */
    @SuppressWarnings("unchecked")
    public void writePersonalInfo(INotification notication) {
        HashMap<String, Object> map = (HashMap<String, Object>) notication.getObj();
        // An empty or missing map skips the write. Each of the five keys must be present, because
        // toString is called on it.
        if (!HeartUtils.isNull(map)) {
            Logs.logPint("Jallatra---->", "触发向手环写入个人信息....");
            // 个人信息变化设置
            int height = (int) HeartUtils.parseNumber(map.get("height").toString(), 150.0);
            int weight = (int) HeartUtils.parseNumber(map.get("weight").toString(), 60.0);
            // Senders put a Boolean: true is male, false female.
            boolean sex = Boolean.TRUE.equals(map.get("sex"));
            String birth = HeartUtils.emptyToDefault(map.get("age").toString(), "1987-08-30");
            // A goal that does not parse as an int falls back to 10000.
            int target = HeartUtils.parseIntOrDefault(map.get("goal").toString(), 10000);

            byte[] data = getBleManager()
                    .a(height, weight, sex ? "male" : "female", birth, target);
            Logs.logPint("身高和体重设置---->", "height:" + height + ",weight:" + weight + ",sex:"
                    + (sex ? "male" : "female") + ",age:" + birth + ",goal:" + target);
            e task = new e(ZeronerMyApplication.getInstance(), data);
            c.a().a(task);
        }
    }

    /**
     * 主动连接手环
     *
     * @param notication
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void connectBand(final INotification notication) {
        // stopScan ignores its argument, so null is passed.
        stopScan(null);// 停止扫描
        Logs.logPint("Jallatra---->", "主动发起连接手环:" + notication.getObj());
        if (notication.getObj() != null) {
            Logs.logPint("Jallatra---->", "==============连接手环中1==============");
            if (!HeartUtils.isNull(notication.getObj())) {
                Logs.logPint("Jallatra---->", "==============连接手环中2==============");
                // Stored before the binding check, so a request that is refused because binding is
                // in progress still replaces the deviceInfo the watchdog reads.
                deviceInfo = (HashMap<String, String>) notication.getObj();
                Logs.logPint("Jallatra---->", "==============连接手环中3==============");
                String address = deviceInfo.get("device_id").toString();
                String name = deviceInfo.get("device_name").toString();
                if (address != null) {
                    Logs.logPint("Jallatra---->", "==============连接手环中4==============");
                    // The binding flag lets only one attempt run at a time. onConnected clears it,
                    // or the delayed task below clears it after 10 seconds.
                    if (!ZeronerMyApplication.getInstance().getBluetoothStateModel().isBinding()) {
                        ZeronerMyApplication.getInstance().getBluetoothStateModel().setIsBinding(true);
                        // When the adapter is not on, no band is built, but the 10-second reset is
                        // still scheduled.
                        if (getBluetoothAdapter().getState() == BluetoothAdapter.STATE_ON) {
                            WristBand band = new WristBand();
                            band.b(address);
                            band.a(name);
                            if (getBleManager() != null) {
                                // When d() is true, e() is called and the calling thread then
                                // blocks for 2000 ms before a(band).
                                if (getBleManager().d()) {
                                    getBleManager().e();

                                    try {
                                        Thread.sleep(2000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 绑定
                                getBleManager().a(band);

                                // sdk_version is reset to 0 each time a band is handed to a(band).
                                PrefsUtil.putInt(
                                        ZeronerMyApplication.getInstance()
                                                .getApplicationContext(),
                                        "sdk_version",
                                        0);
                            }
                            // 连接
                            com.iwown.android_iwown_ble.a.b bleMngr = getBleManager();
                            // b(band) is called only if d() reports false after the steps above.
                            if (!bleMngr.d()) {
                                bleMngr.b(band);
                            }
                        }
                        // new Handler() takes the calling thread's Looper. After 10,000 ms the
                        // flag is cleared whether or not a connection came up.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 停止连接状态
                                ZeronerMyApplication.getInstance().getBluetoothStateModel()
                                        .setIsBinding(false);

                            }
                        }, 10 * 1000);// 10秒后可再次点击
                    } else {
                        Logs.logPint("Jallatra---->",
                                "============正在绑定中，停止再次连接===========");
                    }
                    // Runs even when the request was refused, so the next scan result is treated
                    // as a new band.
                    currentBand = null;
                    Logs.logPint("Jallatra---->", "==============连接手环中5=======状态======="
                            + getBluetoothAdapter().getState());
                }
            }
        }
    }

    /**
     * Sends one frame per map key. The key is parsed to a byte, falling back to 0, and each sport
     * group after it adds three bytes.
     */
    public void setSportTargets(INotification notication) {
        if (notication.getObj() instanceof HashMap<?, ?>) {
            HashMap<String, java.util.List<TbV3SportGroupModel>> targetsMap = (HashMap<String, java.util.List<TbV3SportGroupModel>>) notication
                    .getObj();
            if (targetsMap != null && !targetsMap.isEmpty()) {
                Set<String> keySet = targetsMap.keySet();
                Iterator<String> iterator = keySet.iterator();
                e task = null;
                String key = null;
                byte[] data;
                // HashMap key order is not defined, so the order of the frames is not fixed.
                while (iterator.hasNext()) {
                    key = iterator.next();
                    ArrayList<Byte> list = new ArrayList<Byte>();
                    list.add(0, (byte) HeartUtils.parseIntOrDefault(key, 0));

                    int target = 0;
                    if (targetsMap.get(key) != null) {
                        for (TbV3SportGroupModel sportGroup : targetsMap.get(key)) {
                            // Type 1 sends its step count; any other type sends getMonGoalCal()
                            // cut to int.
                            if (sportGroup.getSportType() == 1) {
                                target = sportGroup.getSportSteps();
                            } else {
                                target = (int) sportGroup.getMonGoalCal();
                            }
                            // The low byte comes first, then bits 8 to 15. Target 10000 (0x2710)
                            // gives 0x10 then 0x27. Bits above 15 are not sent, so 70000 goes out
                            // as 4464.
                            list.add((byte) (target & 0xFF));
                            list.add((byte) (target >>> 8));
                            list.add((byte) sportGroup.getSportType());
                            System.out.println("sportType:" + sportGroup.getSportType()
                                    + ",target:" + target);
                        }
                    }
                    // A key whose list is null still sends a frame holding only the key byte.
                    data = getBleManager().a(list);
                    task = new e(ZeronerMyApplication.getInstance(), data);
                    c.a().a(task);

                }
            }
        }

    }

    /**
     * 读取手环支持的运动类型
     *
     * @param notication
     */
    public void readSupportedSportTypes(INotification notication) {
        Logs.logPint("Jallatra---->", "获取手环支持的运动类型...");
        // Same path with the frame from g(); the notification object is not read.
        byte[] data = getBleManager().g();
        e task = new e(ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 同步心率
     *
     * @param notication
     */
    public void syncHeartRate(INotification notication) {
        Logs.logPint("Jallatra---->", "心率同步了哦...............");

        // Same path with b(1).
        byte[] data = getBleManager().b(1);
        e task = new e(
                ZeronerMyApplication.getInstance(), data);
        c.a().a(task);
    }

    /**
     * 设置心率参数
     *
     * @param notication
     */
    public void setHeartRateParams(INotification notication) {
        Logs.logPint("Jallatra---->", "心率参数设置了哦...............");
        // Same path with the fixed arguments 0, 0 and 1; the notification object is not read.
        byte[] data = getBleManager()
                .b(0, 0, 1);
        e task = new e(
                ZeronerMyApplication.getInstance(), data);
        c.a().a(task);

    }

    /**
     * Every call fetches the manager for the application context and passes it this singleton
     * again before returning it.
     */
    public com.iwown.android_iwown_ble.a.b getBleManager() {
        com.iwown.android_iwown_ble.a.b mngr = com.iwown.android_iwown_ble.a.b.a(ZeronerMyApplication.getInstance());
        mngr.a(getInstance(ZeronerMyApplication.getInstance()));
        return mngr;
    }

    /**
     * Last camera state sent, read by toggleCameraMode.
     */
    boolean cameraMode = false;

    @SuppressWarnings("unchecked")
    public void toggleCameraMode(INotification notication) {
        if (notication.getObj() != null) {
            // The object must be a Boolean; it is unboxed directly.
            boolean state = (Boolean) notication.getObj();
            // 状态变化或关闭时才下发
            if (cameraMode != state || !state) {
                cameraMode = state;
                Logs.logPint("Jallatra---->", "触发拍照模式开启...." + state);

                byte[] info = getBleManager().a(state);

                e task = new e(ZeronerMyApplication.getInstance(), info);
                c.a().a(task);
                Log.d("hnteen1234", "cameraSelf: " + state);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The lazy getters rebuild the vibrator and sound pool if they are used after this.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // Cancels the current watchdog timer and task, if any.
        cancelTimers(timer, timerTask);
    }

    /**
     * 获取蓝牙适配器
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public BluetoothAdapter getBluetoothAdapter() {
        // getDefaultAdapter returns null on a device with no Bluetooth. The field then stays null
        // and the lookup is tried again on the next call.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }
}
