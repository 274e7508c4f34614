/*
 * Runs a foreground service that keeps the wristband link going. Each start posts the ongoing
 * notification and restarts a 15-second timer. Each tick takes a partial wake lock, runs the drink
 * reminder and the registry tick, and, unless a bind is running, does one of two things: it
 * broadcasts COM.ACTION.TIMESERVICE when a device id is saved, or it refreshes the notification.
 * The service's own receiver catches that broadcast and restarts a BLE scan only when the band is
 * neither connected nor binding. Framework notifications named RES_PROJECT_PUBLIC are handed to
 * BraceletService, and onDestroy undoes the registrations and cancels the timer.
 */
package com.jallatra.heart.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.manager.ServiceRegistry;
import com.jallatra.heart.receiver.DrinkReminder;
import com.jallatra.heart.receiver.SmsContentObserver;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.interf.INotification;

public class BluetoothService extends BluetoothAbsService {
    /**
     * Created on the first start and reused; only the task is replaced on later starts.
     */
    private Timer timer;
    // 15秒钟扫描一次设备
    private TimerTask timerTask;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.logPint("Jallatra---->", "BlueoothService被创建了,并注册了广播....");
        context = this;
        // The receiver is registered before any timer tick can send the broadcast it listens for.
        registerZeronerReceiver();

        // Observer callbacks are delivered through a handler on the main looper, whatever thread
        // the content change happens on.
        smsObserver = new SmsContentObserver(this, new Handler(Looper.getMainLooper()));
        // The SMS observer is registered 500 ms after creation, and it is unregistered again in
        // onDestroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Uri mSmsUri = Uri.parse("content://sms");
                getContentResolver().registerContentObserver(mSmsUri, true, smsObserver);
            }
        }, 500);

    }

    /**
     * 显示前台服务的通知
     */
    private void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("hinteen_noti", getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(getResources().getColor(R.color.color_gray_base));
                channel.setDescription(getString(R.string.server_name));
                notificationManager.createNotificationChannel(channel);
            }

        Intent notificationIntent = new Intent(this, SplshAct.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(
                ZeronerMyApplication.getInstance().getResources(),
                R.drawable.ic_launcher);
        Notification notification = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.app_name))
                .setContentTitle(getResources().getString(R.string.server_name))
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .setChannelId("hinteen_noti").build();

        // The stored value defaults to the same constant it is compared with, so a missing
        // preference also lets the framework notification go out.
        int fromWhere = PrefsUtil
                .getInt(this, "from_where", 214375);
        String deviceId = ZeronerMyApplication.getInstance().getSession()
                .getBluetoothDeviceId();
        // The device id and name are sent to the framework only when a device id is saved. When
        // scanOrConnect calls this method, the id is empty, so that call only refreshes the
        // foreground notification.
        if (!HeartUtils.isEmptyString(deviceId)
                && fromWhere == 214375) {
            HashMap<String, String> map = new HashMap<>();
            map.put("device_id", deviceId);
            map.put("device_name", ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName());
            sendNotification(new org.aiven.framework.model.controlMode.imp.Notification(
                    "CMD_PROJECT_PUBLIC", mediatorName,
                    1048597,
                    map));
        }
        // The same notification id is used by the other foreground services here, so they share
        // one status-bar entry id.
        startForeground(1193046, notification);
    }

    /**
     * 注册心跳计时器
     */
    private void startScanTimer() {
        if (timer == null)
            timer = new Timer();

        // Cancelling the previous task keeps repeated onStartCommand calls from stacking several
        // 15-second tasks on the one timer.
        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's background thread; the lock is taken only if none is
                // held, so overlapping ticks share one lock.
                acquireWakeLock();
                if (drinkReminder == null) {
                    drinkReminder = new DrinkReminder();
                }
                drinkReminder.remindIfDue(BluetoothService.this);

                ServiceRegistry.getInstance().onTimerTick(BluetoothService.this);

                // While a bind is in progress the tick skips scanning so that it does not disturb
                // the pairing.
                if (!ZeronerMyApplication.getInstance().getSession().isRunBind()) {
                    scanOrConnect();
                    System.out.println("************15秒一次的扫描***************");
                }
                // The lock is released 10 s later on the main thread. Because the period is 15 s,
                // the lock is normally gone before the next tick takes it again.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releaseWakeLock();
                    }
                }, 10 * 1000);
            }
        };
        // The first run is immediate (delay 0), then one run every 15 000 ms.
        timer.schedule(timerTask, 0, 15 * 1000);// 15秒钟扫描一次设备
    }

    private void scanOrConnect() {
       // With a saved device id, the broadcast loops back to ZeronerReceiver in this service,
       // which decides whether to scan.
       if (!HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId())) {
            Intent intent = new Intent("COM.ACTION.TIMESERVICE");
            sendBroadcast(intent);
            Logs.logPint("Jallatra---->", "15秒后发出扫描连接...");
        } else if (HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId())) {
            if (!ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
                showForegroundNotification();
            }
        }
    }

    /**
     * 注册蓝牙连接广播
     */
    private void registerZeronerReceiver() {
        // The null check keeps the receiver from being registered twice; onDestroy unregisters it
        // only if it was created.
        if (zeronerReceiver == null) {
            zeronerReceiver = new ZeronerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.WRISTBAND_CONNECT");
            filter.addAction("com.WRISTBAND_DISCONNECT");
            filter.addAction("COM.ACTION.TIMESERVICE");
            registerReceiver(zeronerReceiver, filter);
        }
    }

    /**
     * 收到15秒一次的定时广播时,检查是否需要扫描设备
     */
    public class ZeronerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The connect and disconnect actions are registered but fall through here with no
            // effect.
            if ("COM.ACTION.TIMESERVICE".equals(action)) {
                //如果已经连接了设备,不做任何操作
                //如果没有连接,蓝牙设备没有都是空的,则获取周边的设别
                startScanIfIdle();
            }
        }
    }

    /**
     * A scan is restarted only when the band is not connected, not binding, and the "I6Update"
     * preference is false or missing.
     */
    private void startScanIfIdle() {
        //如果已经连接了设备,不做任何操作
        if (!ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect() && !ZeronerMyApplication.getInstance().getBluetoothStateModel().isBinding() &&
                !PrefsUtil.getBoolean(ZeronerMyApplication.getInstance().getApplicationContext(), "I6Update", false)) {
            //如果没有连接,蓝牙设备没有都是空的,则获取周边的设别
            Logs.logPint("Jallatra---->", "检测到手环未连接,正在扫描可用设备...");
            // Stopping the scan first means a scan that is still running is restarted rather than
            // duplicated.
            BraceletService.getInstance(BluetoothService.this).getBleManager().stopScan();
            BraceletService.getInstance(BluetoothService.this).getBleManager().startScan();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        // Acquiring only when the field is null keeps at most one held lock, which is matched by
        // the single release below.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "ATSS");
            wakeLock.acquire();
        }
        Logs.logPint(getClass().getSimpleName(), "----->已经申请锁....");
    }

    /**
     * 释放锁
     */
    public void releaseWakeLock() {
        // The field is cleared after release so the next tick creates and acquires a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        Logs.logPint(getClass().getSimpleName(), "----->锁已经释放....");
    }

    /**
     * 信息分发
     */
    @Override
    public void handNotification(INotification _noti) {
        // Any other notification name is ignored; this matches the single interest returned by
        // listNotificationInterests.
        if ("RES_PROJECT_PUBLIC".equals(_noti.getName())) {
            BraceletService.getInstance(BluetoothService.this).handleNotification(_noti);
            return;
        }
    }

    /**
     * 要关注的信号
     */
    @Override
    public String[] listNotificationInterests() {
        String[] strs = {"RES_PROJECT_PUBLIC"};
        return strs;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        Logs.logPint("Jallatra---->", "onStartCommand被执行了....");
        startScanTimer();// 扫描周边可用设备,定时15一次
        // Started in the foreground on each start command; the super call decides the restart
        // behaviour.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Cleanup releases the wake lock, the observer, the foreground state and the receiver,
        // then lets BraceletService release its resources and cancel this service's timer and
        // task.
        releaseWakeLock();// 释放锁
        getContentResolver().unregisterContentObserver(smsObserver);

        stopForeground(true);
        if (zeronerReceiver != null)
            unregisterReceiver(zeronerReceiver);
        BraceletService.getInstance(BluetoothService.this).release();
        BraceletService.getInstance(BluetoothService.this).cancelTimers(timer,
                timerTask);
        Logs.logPint("Jallatra---->", "BlueoothService被销毁了....");
        super.onDestroy();
    }

    /**
     * The lock is held from a tick until the delayed release, or until onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private SmsContentObserver smsObserver;
    /**
     * Created lazily on the timer thread at the first tick and kept across ticks.
     */
    private DrinkReminder drinkReminder;
    private ZeronerReceiver zeronerReceiver;
}
