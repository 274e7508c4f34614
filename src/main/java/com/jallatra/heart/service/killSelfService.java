/*
 * A foreground service that, after a delay taken from its start intent, opens the launch activity
 * of a named package and then stops itself. onCreate registers a notification channel on API 26
 * and above and posts a notification that opens SplshAct, so the service runs in the foreground
 * while it waits. onStartCommand reads "Delayed" and "PackageName" from the intent and schedules
 * the launch on a Handler.
 */
package com.jallatra.heart.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.util.ZeronerMyApplication;

public class killSelfService extends Service {
    /**
     * Each start replaces it with the "Delayed" extra; being static, the last value is shared by
     * every instance.
     */
    private static long DELAYTIME = 2000;
    /**
     * Built with the constructing thread's looper, the main thread for a service, so the delayed
     * launch runs there.
     */
    private Handler mHandler = new Handler();
    private String packageName;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start requests.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; the builder below names the same "hinteen_noti" id on
        // every version.
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "hinteen_noti";
            String name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLightColor(getResources().getColor(R.color.color_gray_base));
            String description = getString(R.string.server_name);
            mChannel.setDescription(description);
            manager.createNotificationChannel(mChannel);
        }
        Intent intent = new Intent(this, SplshAct.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Resources res = ZeronerMyApplication.getInstance().getResources();
        Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
        Notification notifications = new NotificationCompat.Builder(this)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.app_name))
                .setContentTitle(getResources().getString(R.string.server_name))
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .setChannelId("hinteen_noti")
                .build();
        // The service enters the foreground as soon as it is created, before any start command
        // arrives.
        startForeground(1193046, notifications);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings a null intent and nothing to launch, so the service stops.
        // "Delayed" falls back to 1000 ms when absent.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        DELAYTIME = intent.getLongExtra("Delayed", 1000L);
        packageName = intent.getStringExtra("PackageName");
        // After DELAYTIME ms, starts the named package's launch intent from this service, then
        // stops the service.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = killSelfService.this.getPackageManager();
                Intent mainIntent = packageManager.getLaunchIntentForPackage(packageName);
                killSelfService.this.startActivity(mainIntent);
                killSelfService.this.stopSelf();
            }
        }, DELAYTIME);
        return super.onStartCommand(intent, flags, startId);
    }
}
