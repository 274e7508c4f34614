/*
 * Listens to posted status-bar notifications and forwards the text of a fixed set of messaging and
 * mail apps to the wristband. Each app can be switched off per device through preferences, and a
 * CLOSE_ALL preference switches all of them off. Each match is turned into "label|title:message",
 * status messages are filtered out, and the same text sent again within one second is dropped
 * before HeartUtils sends it on. On creation the service goes to the foreground, starts
 * BluetoothService, and launches a thread that disables and re-enables its own component every 60
 * s. onDestroy stops that thread and starts the service again.
 */
package com.jallatra.heart.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.imp.log.Logs;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyNotificationListenerService extends NotificationListenerService{
    /**
     * Loop flag for the rebind thread; it is cleared in onDestroy before the thread is
     * interrupted.
     */
    private boolean running = true;
    private Thread rebindThread;
    private Context context;
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Logs.logPint("Jallatra---->","+++++++++++++读取通知栏的服务已经启动+++++++++");
        startForegroundNotice();
        // The thread runs until onDestroy; each pass toggles the component and then sleeps for one
        // minute.
        rebindThread = new Thread(){
            @Override
            public void run() {
                while(running){
                    try {
                        System.out.println("MyNotificationListenerService run: rebind services");
                        PackageManager pm = getPackageManager();
                        // The component is disabled and then enabled again with DONT_KILL_APP, so
                        // the process stays alive while the system binds the listener again.
                        pm.setComponentEnabledSetting(new ComponentName(ZeronerMyApplication.getInstance().getApplicationContext(), MyNotificationListenerService.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        pm.setComponentEnabledSetting(new ComponentName(ZeronerMyApplication.getInstance().getApplicationContext(), MyNotificationListenerService.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                        // An interrupt during this sleep lands in the catch below; the loop then
                        // re-checks running, which onDestroy has already set to false, so the
                        // thread ends.
                        Thread.sleep(60*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        rebindThread.start();
    }

    private void startForegroundNotice() {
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
        // Starting the listener also starts BluetoothService; from API 26 it must be started as a
        // foreground service.
        Intent intent = new Intent(MyNotificationListenerService.this,BluetoothService.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // Uses the same channel and notification id as BluetoothService.
        startForeground(1193046, notification);
    }


    // 时间间隔
    long lastNotifyTime = 0;
    /**
     * Together with lastNotifyTime, this records the last forwarded message; both change only
     * after a send, so dropped duplicates do not extend the one-second window.
     */
    String lastNotifyText = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the interrupt so that the interrupted thread leaves its loop
        // instead of sleeping again.
        running = false;
        rebindThread.interrupt();
        Logs.logPint("Jallatra---->","++++++++读取通知栏的服务已经死亡+++++++");
        // The service asks to be started again as it is destroyed, in the same foreground or
        // background way as at creation.
        Intent intent = new Intent(this,MyNotificationListenerService.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // 获取通知对象
        Notification notification = sbn.getNotification();
        // 如果为空跳过
        if (notification == null) {
            return;
        }

        Session session = ZeronerMyApplication.getInstance().getSession();
        // The switches are read under the current Bluetooth device id, so each bound device keeps
        // its own settings.
        boolean isCloseAllProject = PreferenceUtil.getBoolean(this, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "CLOSE_ALL", false);
        if (isCloseAllProject) return;  //关闭的,直接跳过
        String projectName;
        // The branches are tested in order and the first match wins. Each app's switch defaults to
        // true, and package names are matched by substring. A package that matches no enabled
        // branch is ignored.
        if (PreferenceUtil.getBoolean(this, session.getBluetoothDeviceId(), "FACEBOOK", true) &&
                (sbn.getPackageName().contains("com.facebook.katana") || sbn.getPackageName().contains("com.facebook.orca"))) {
            projectName = "Facebook";
        }else if (PreferenceUtil.getBoolean(this, session.getBluetoothDeviceId(), "TWITTER", true) &&
                sbn.getPackageName().contains("com.twitter.android")) {
            projectName = "Twitter";
        }else if (PreferenceUtil.getBoolean(this, session.getBluetoothDeviceId(), "WHATAPP", true) &&
                sbn.getPackageName().contains("com.whatsapp")) {
            projectName = "WhatsApp";
        } else if (PreferenceUtil.getBoolean(this, session.getBluetoothDeviceId(), "SKYPE", true) &&
                (sbn.getPackageName().contains("com.skype.rover") || sbn.getPackageName().contains("com.skype.raider"))) {
            // For this call app only maximum-priority notifications pass; lower-priority ones are
            // dropped here.
            if (notification.priority != Notification.PRIORITY_MAX) {
                return;
            }
            projectName = "Skype";
        } else if (PreferenceUtil.getBoolean(this, session.getBluetoothDeviceId(), "QQ", true) &&
                (sbn.getPackageName().contains("com.tencent.mobileqq") || sbn.getPackageName().contains("com.tencent.qqlite"))) {
            projectName = "QQ";
        }else if (PreferenceUtil.getBoolean(this, session.getBluetoothDeviceId(), "WECHAT", true) &&
                sbn.getPackageName().contains("com.tencent.mm")) {
            projectName = "WeChat";
        }else if (PreferenceUtil.getBoolean(this, session.getBluetoothDeviceId(), "GMAIL", true) &&
                sbn.getPackageName().contains("com.google.android.gm")) {
            projectName = "G-mail";
        } else {
            return;
        }
        handleNotification(notification, projectName);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleNotification(Notification _n, String _appName) {
        Bundle extras = _n.extras;
        // A notification with no extras, or empty ones, carries no title or text to forward.
        if (extras == null || extras.isEmpty())
            return;
        String notTitle = extras.getString(Notification.EXTRA_TITLE);
        CharSequence notText = extras.getCharSequence(Notification.EXTRA_TEXT);
        // Text falls back to the summary text when the plain text is missing.
        if (notText == null) {
            notText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
        }
        // For the mail app the big text, when present, replaces the text, with each newline turned
        // into ":" so the message stays on one line.
        if (_appName.equals("G-mail")) {
            CharSequence notSubText = extras
                    .getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (notSubText != null)
                notText = notSubText.toString().replace("\n", ":");
        }
        // A missing text becomes "" and is then rejected as empty, so only notifications with
        // visible text are forwarded.
        String message = notText == null ? "" : notText.toString().trim();
        if (HeartUtils.isEmptyString(message)) {
            return;
        }

        if (isIgnoredStatus(_appName, message)) {
            return;
        }

        if (HeartUtils.isEmptyString(notTitle)) {
            notTitle = "";
        }
        Logs.logPint("通知的消息:", "标题:" + notTitle + ",内容:" + message);
        // For example, label "QQ", title "Tom" and text "hi" give "QQ|Tom:hi"; an empty title
        // gives "QQ|:hi".
        String notMessage = _appName + "|" + notTitle + ":" + message;

        if (isDuplicate(notMessage)) {
            return;
        }

        // The message is sent with type 2, and only then is it recorded for the duplicate check.
        HeartUtils.sendProjectNotification(this, notMessage, 2);
        lastNotifyTime = System.currentTimeMillis();
        lastNotifyText = notMessage;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    private boolean isIgnoredStatus(String _appName, String _message) {
        // The call app's presence texts are dropped: "available" and "not connected" are compared
        // in any case, and the Chinese "online" and "not connected" are compared exactly.
        if (_appName.equals("Skype") && (_message.toUpperCase().equals("AVAILABLE") ||
                _message.toUpperCase().equals("NOT CONNECTED"))) {
            return true;
        }

        if (_appName.equals("Skype") && (_message.equals("在线") ||
                _message.equals("未接通"))) {
            return true;
        }

        // The chat app's notices that it is still running are dropped when the text contains
        // "RUNNING" in any case, or the Chinese for "running".
        if (_appName.equals("WeChat") && _message.toUpperCase().contains("RUNNING"))
            return true;
        return _appName.equals("WeChat") && _message.contains("正在运行");

    }

    private boolean isDuplicate(String _notMessage) {
        // A message is a duplicate only when the text is the same and less than 1000 ms have
        // passed. For example, the same text at 0 ms and 800 ms is dropped, but at 1200 ms it is
        // sent.
        if (Math.abs(System.currentTimeMillis() - lastNotifyTime) < 1000
                && lastNotifyText.equals(_notMessage)) {
            return true;
        }

        return false;
    }
}
