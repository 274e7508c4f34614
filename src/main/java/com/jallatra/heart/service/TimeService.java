/*
 * Runs a background thread that, every 15 seconds and only while a Bluetooth device id is saved,
 * sends the COM.ACTION.TIMESERVICE broadcast that BluetoothService uses to decide whether to scan.
 */
package com.jallatra.heart.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.imp.log.Logs;

public class TimeService extends Service {
    private boolean running = true;
    private Thread scanThread;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scanThread = new Thread(){
            @Override
            public void run() {
                while(running){
                    try {
                        // The thread sleeps first, so the first broadcast comes 15 s after
                        // creation and later ones about 15 s apart.
                        Thread.sleep(15000L);
                        if(!HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().
                                getBluetoothDeviceId())) {
                            Intent intent = new Intent("COM.ACTION.TIMESERVICE");
                            sendBroadcast(intent);
                            Logs.logPint("Jallatra---->","15秒后发出扫描连接...");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        scanThread.start();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // The thread is not interrupted, so it ends only after its current sleep, once it sees the
        // cleared flag.
        running = false;
        Logs.logPint("Jallatra---->","15秒钟扫描服务已被销魂了");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
