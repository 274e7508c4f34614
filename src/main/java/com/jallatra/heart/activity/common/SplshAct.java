/*
 * Launch screen that checks the database, asks for SMS permission, may start the
 * notification-listener service, and checks for a newer app version before moving on. Every path
 * ends in goToNextPage: a cached or negative update answer, a dismissed update dialog, or a failed
 * command. The nextPageScheduled flag makes sure only the first call leads anywhere. After a 2000
 * ms delay it opens either NewFrameAct or GuideSexSettingAct and finishes itself.
 */
package com.jallatra.heart.activity.common;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.jallatra.heart.R;
import com.jallatra.heart.command.CheckDatabaseCmd;
import com.jallatra.heart.command.CheckUpdateCmd;
import com.jallatra.heart.activity.setting.GuideSexSettingAct;
import com.jallatra.heart.service.DownService;
import com.jallatra.heart.service.MyNotificationListenerService;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.LoadingDialog;

import java.util.HashMap;
import java.util.Locale;

import org.aiven.framework.controller.util.imp.DevicesUtils;
import org.aiven.framework.controller.util.imp.log.LogConfig;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**启动页
 */
@ELayout(Layout = R.layout.activity_splash)
public class SplshAct extends IWOWNBaseAct{

    private LoadingDialog updateDialog;
    private Context context;
    /**
     * 6 h * 60 min * 60 s * 1000 ms = 21,600,000 ms between server checks.
     */
    public static int checkIntervalMs = 6*60*60*1000; //6小时
    /** Set by the first goToNextPage, so a second caller (a failed command) schedules nothing. */
    private boolean nextPageScheduled = false;

    /**
     * SUCCESS false or STATUS false moves straight on. SUCCESS and STATUS both true show the update
     * dialog, whose dismissal moves on.
     */
    private void handleUpdateResult(INotification notification){

        // The result map from CMD_CHECK_UPDATE is read for its SUCCESS and STATUS flags.
        final HashMap<String, Object> paramsHashMap = ( HashMap<String, Object>)notification.getObj();
        Boolean success = (Boolean)paramsHashMap.get("SUCCESS");
        if(success){
            Boolean status = (Boolean)paramsHashMap.get("STATUS");
            if(status){
                //弹出框
                showUpdateDialog();
            }else{
                goToNextPage();
            }
        }else{
            goToNextPage();

        }
    }

    private void showUpdateDialog(){
        if(updateDialog == null){
            updateDialog = new LoadingDialog(this);
        }
        updateDialog.setMessage(getResources().getString(R.string.update_new_version_desc));
        // Confirming dismisses the dialog, which also fires the dismiss listener below, so the
        // download starts and the app still moves on.
        updateDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                updateDialog.dismiss();
                startDownloadService();
            }
        });
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                goToNextPage();
            }
        });

        // While the activity is finishing, the dialog is not shown and this path does not call
        // goToNextPage.
        if(!isFinishing()){
            updateDialog.show();
        }
    }

    @Deprecated
    private void startDownloadService(){
        Intent service = new Intent(this,DownService.class);
        // API 26 and later need startForegroundService to start a service from here.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }


    /** Asks the server for a newer version at most once every checkIntervalMs; its answer moves on. */
    private void checkUpdate(){
        long now = System.currentTimeMillis();
        // The last check time is stored as a string, and a value that fails to parse counts as 0.
        // For example, a check made 2 hours ago gives 7,200,000 < 21,600,000, so the request is
        // skipped.
        if (now - HeartUtils.parseLongOrDefault(PrefsUtil.getString(this, "LAST_UPDATE_CHECK", "0"), 0L) < checkIntervalMs) {
            goToNextPage();
            return;
        }
        // The time is stamped before the request is sent, so a failed request also holds off the
        // next check for the full interval.
        PrefsUtil.putString(this, "LAST_UPDATE_CHECK", String.valueOf(now));
        sendNotification(new Notification("CMD_CHECK_UPDATE", mediatorName,
                AppDataUtils.request("check_update", "version", DevicesUtils.getVersion(this))));
    }

    private void checkDatabase(){
        sendNotification(new Notification("CMD_CHECK_DATABASE",mediatorName,""));
    }

    /**跳转到下一个页面*/
    private void goToNextPage(){
        if (nextPageScheduled) {
            return;
        }
        nextPageScheduled = true;
        // Posting on the current thread's looper delays the switch by 2000 ms. The choice of
        // target is made when the runnable runs.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(PrefsUtil.getBoolean(SplshAct.this, "PARAM_GUIDE_SETTING_DONE", false)){
                    changeView(NewFrameAct.class);
                }else{
                    changeView(GuideSexSettingAct.class);
                }
                finish();
            }
        }, 2000);

    }

    /**
     * 启动NotificationService
     */
    public void startNotificationService(){
        // The service starts only once FIRST_USE has been stored as false; when the key is absent,
        // the default of true skips it.
        if(!PrefsUtil.getBoolean(this, "FIRST_USE", true)){
            Intent intent = new Intent(this, MyNotificationListenerService.class);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                // This uses the context field, which onCreate sets before any call to this method.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the base class sees it while building the window.
        fullScreen = true;

        super.onCreate(savedInstanceState);

        // A second launch into an existing task closes itself, leaving the running task as it is.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        LogConfig.Debug = false;
        LogConfig.recodeAble = false;
        com.d.a.b.c(this);
        checkDatabase();
        // Must be assigned before startNotificationService runs on the else branch below, or later
        // from the permission callback.
        context = this;
        // Without READ_SMS, the service start and the update check wait for
        // onRequestPermissionsResult under request code 996.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            ActivityCompat.requestPermissions(this, new String[]{permission.READ_SMS},
                    996);
        } else {
            startNotificationService();
            checkUpdate();
        }

        Locale temploc = ZeronerMyApplication.getInstance().getResources().getConfiguration().locale;
        System.out.println("locale.getCountry():" +temploc.getCountry() );


    }
    @Override
    public void initView(View contentView, Bundle savedInstanceState) {

    }

    @Override
    public String[] listNotificationInterests() {
        // RES_CHECK_DATABASE is subscribed to but not acted on in handNotification.
        return new String[]{"RES_CHECK_UPDATE","RES_CHECK_DATABASE"};
    }

    @Override
    public void handNotification(INotification notification) {
        if("RES_CHECK_UPDATE".equals(notification.getName())){
            handleUpdateResult(notification);
        }

    }

    @Override
    public void handleException(SoftException e) {
        // Any failing command moves on, and the nextPageScheduled flag keeps this from scheduling
        // a second switch.
        goToNextPage();
    }

    @Override
    public void registNotifications() {
        registNotification("CMD_CHECK_UPDATE", new CheckUpdateCmd());
        registNotification("CMD_CHECK_DATABASE", new CheckDatabaseCmd());
    }


    @Override
    public void removeNotifications() {
        removeNotification("CMD_CHECK_UPDATE");
        removeNotification("CMD_CHECK_DATABASE");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 996 starts the service; either answer goes on to the next page.
        if (requestCode == 996) {
            // An empty grantResults array, which comes from a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startNotificationService();
            }
            checkUpdate();
        }
    }
}
