/*
 * Serves as the application object: on creation it runs app initialization, stores itself as a
 * static singleton and starts crash reporting and analytics. It holds state shared across the app,
 * namely a registry of open activities, the sport database, a Bluetooth state model and the user
 * session, most of them created on first get. The session is cached in memory and mirrored to
 * preferences under "PARAM_SESSION". The activity-list methods synchronize on the instance.
 */
package com.jallatra.heart.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import com.jallatra.heart.activity.common.IWOWNBaseAct;
import com.jallatra.heart.activity.common.NewFrameAct;
import com.jallatra.heart.model.BluetoothStateModel;
import com.jallatra.heart.model.Session;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.util.imp.FrameworkApplication;

public class ZeronerMyApplication extends FrameworkApplication {

    /**
     * Assigned in onCreate only after AppInitializer runs, so it is null before that point.
     */
    private static ZeronerMyApplication instance;
    // 应用程序布局管理参数
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    // 外部存储中的iwown目录
    public static final String iwownDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iwown";
    private BluetoothStateModel bluetoothStateModel;
    /**
     * Created on the first getActivities call; both finish methods do nothing while it is still
     * null.
     */
    private ArrayList<IWOWNBaseAct> activities; // 记录所有的activity
    private FinalDb sportDb;
    private Session session;

    public static ZeronerMyApplication getInstance() {
        return instance;
    }

    // 应用程序布局的管理参数
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowLayoutParams;
    }

    /**
     * 除非传入的是NewFrameAct，否则关闭所有未结束的Activity
     */
    public synchronized void finishActivities(IWOWNBaseAct selfAct) {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                IWOWNBaseAct activity = activities.get(i);
                // A NewFrameAct caller turns the whole loop into a no-op; any other caller
                // finishes every listed activity not already finishing, itself included if listed,
                // and the list keeps all its entries.
                if (selfAct instanceof NewFrameAct) {

                } else {
                    if (activity.isFinishing()) {
                        continue;
                    }
                    activity.finish();
                }
            }
        }
    }

    public void setSession(Session session) {
        this.session = session;
        // Mirrors the session to preferences under the same key that getSession reads whenever its
        // cache is empty.
        PrefsUtil.putObject(this, "PARAM_SESSION", session);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * 获取List<activity>
     */
    public synchronized ArrayList<IWOWNBaseAct> getActivities() {
        if (activities == null) {
            activities = new ArrayList<IWOWNBaseAct>();
        }
        return activities;
    }

    /**
     * 关闭所有的activity
     */
    public synchronized void finishAllActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                IWOWNBaseAct activity = activities.get(i);
                if (activity.isFinishing()) {
                    continue;
                }
                activity.finish();
            }
            // Cleared after the loop, so later calls see no activities until new ones are added.
            activities.clear();
        }
    }

    /**
     * 判断蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which is reported here as
        // disabled.
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    public FinalDb getSportDb() {
        if (sportDb == null) {
            // Opened on the first call and cached for all later calls.
            sportDb = FinalDb.create(this, "Sport.db", true);
        }
        return sportDb;
    }

    public Session getSession() {
        // The session is loaded from preferences when none is cached.
        // This method never returns null, because it falls back to an empty Session.
        if (session == null) {
            session = (Session) PrefsUtil.getObject(this, "PARAM_SESSION");
            if (session == null) {
                session = new Session();
            }
        }
        return session;
    }

    public BluetoothStateModel getBluetoothStateModel() {
        if (bluetoothStateModel == null) {
            bluetoothStateModel = new BluetoothStateModel();
        }
        return bluetoothStateModel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before instance is assigned, so getInstance() returns null while this init
        // executes.
        AppInitializer.getInstance().init(getApplicationContext());
        ZeronerMyApplication.instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        GrowingIO.startTracing(this, "YOUR_GROWINGIO_PROJECT_ID");
        GrowingIO.setScheme("growing.YOUR_GROWINGIO_URL_SCHEME");

        if (getSession() != null) {
            // Applied on each process start to whichever session getSession yields, whether loaded
            // from preferences or newly created.
            getSession().setRunBind(false);
        }
    }

}
