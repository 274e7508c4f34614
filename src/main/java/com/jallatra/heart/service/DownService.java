/*
 * Downloads an update APK in a foreground service and reports progress in a status-bar
 * notification. onCreate posts the foreground notification and starts the download at once. The
 * target file is recreated empty in external storage when it is available, or in the app's files
 * directory otherwise. Download callbacks update the progress notification, or cancel it and stop
 * on failure. On success the installer is opened only if the archive has the same package name and
 * signatures as the installed app; otherwise the file is deleted and the service stops.
 */
package com.jallatra.heart.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.util.ServerUrl;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.aiven.framework.controller.net.file.filedown.FileDownLoad;
import org.aiven.framework.controller.net.file.http.AjaxCallBack;
import org.aiven.framework.controller.util.imp.SDCardUtils;

public class DownService extends Service {

    /**
     * Set by startDownload and read again by the success handler and by the notification built at
     * 100 %, so it must be assigned before either runs.
     */
    private String downloadPath = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification must name an existing channel, so the shared channel is
        // created before startForeground.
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

        Bitmap icon = BitmapFactory.decodeResource(ZeronerMyApplication
                .getInstance().getResources(), R.drawable.ic_launcher);
        Notification notification = new NotificationCompat.Builder(this)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.app_name))
                .setContentTitle(getResources().getString(R.string.server_name))
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .setChannelId("hinteen_noti").build();


        // The service goes to the foreground before the download starts.
        startForeground(1193046, notification);

        startDownload();
    }

    private void startDownload() {
        // External storage is used only when it is mounted and its root exists; otherwise the
        // app-private files directory is used.
        if (SDCardUtils.sdIsAvailable()
                && Environment.getExternalStorageDirectory().exists()) {
            downloadPath = ZeronerMyApplication.iwownDirPath + File.separator
                    + "update.apk";
        } else
            downloadPath = getApplicationContext().getFilesDir()
                    .getAbsolutePath() + File.separator
                    + "update.apk";

        final File file = new File(downloadPath);
        try {
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            // Any earlier update.apk is removed so each download starts from an empty file. An
            // IOException here is only printed, and the download still starts.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The progress notification is shown at 0 % before the first byte arrives; it uses id
        // 120001, which every later update replaces.
        showProgressNotification("正在下载", 0);

        // 开始下载
        FileDownLoad downLoad = new FileDownLoad();
        downLoad.download(ServerUrl.of("http://file.download.example/apk/app.apk"), // 安卓应用软件
                downloadPath, true, new AjaxCallBack() {

                    // On failure the progress notification is cancelled and the service stops; no
                    // retry is made.
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(120001);
                                stopSelf();
                            }
                        });

                    }

                    @Override
                    public AjaxCallBack<File> progress(boolean progress, int rate) {
                        return super.progress(progress, rate);
                    }

                    @Override
                    public void onLoading(long count, final long current) {
                        super.onLoading(count, current);

                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                // Percentage as float division truncated to int. For example, 512
                                // of 1024 bytes gives 50, and 1023 of 1024 gives 99; only a
                                // complete download reaches 100.
                                showProgressNotification(
                                        "正下下载",
                                        (int) (current * 1.0f / count * 100));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // The result object is cast to File and passed to onDownloaded, which also
                        // calls the base success handler.
                        onDownloaded((File) t);
                    }

                    public void onDownloaded(File file) {
                        super.onSuccess(file);
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                File apk = new File(downloadPath);
                                // The archive is read again from downloadPath; an APK that fails
                                // the signature check is deleted before stopping.
                                if (!isSignedLikeThisApp(apk)) {
                                    apk.delete();
                                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(120001);
                                    stopSelf();
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(
                                        Uri.fromFile(apk),
                                        "application/vnd.android.package-archive");
                                // NEW_TASK is needed because the installer activity is started
                                // from a service context, not from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                stopSelf();
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Returns true only if the archive parses, has at least one signature, declares this app's
     * package name, and its signature array equals the installed one element by element and in the
     * same order. If the installed package is not found, it returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 状态栏通知
     */
    private void showProgressNotification(String message, int gress) {
        int l_res_ntf = R.drawable.ic_launcher;
        String l_txt_ntf = message;
        Notification l_notification = null;
        long l_when = System.currentTimeMillis();
        // Built with the legacy constructor and a custom RemoteViews layout that holds a text
        // line, an "n/100" label and a 0–100 progress bar.
        l_notification = new Notification(l_res_ntf, l_txt_ntf, l_when);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.ui_notivication_view);
        contentView.setTextViewText(R.id.tv, l_txt_ntf);
        contentView.setTextViewText(R.id.tvGress, gress + "/100");
        contentView.setProgressBar(R.id.gress, 100, gress, false);

        // FLAG_NO_CLEAR keeps the user from swiping the notification away while the download runs.
        l_notification.flags |= Notification.FLAG_NO_CLEAR;// 不可以手动删除
        // At exactly 100 the bar container is hidden, the notification clears itself when tapped,
        // and tapping opens the installer on the downloaded file.
        if (gress == 100) {
            l_notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动删除

            contentView.setViewVisibility(R.id.container, View.GONE);
            contentView.setTextViewText(R.id.tv, "下载完毕,点击安装");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(downloadPath)),
                    "application/vnd.android.package-archive");
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, 0);
            l_notification.contentIntent = contentIntent;
        }
        l_notification.contentView = contentView;

        NotificationManager l_deviceNtfMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting with the fixed id 120001 updates the existing entry in place instead of adding a
        // new one.
        l_deviceNtfMgr.notify(120001, l_notification);
    }
}
