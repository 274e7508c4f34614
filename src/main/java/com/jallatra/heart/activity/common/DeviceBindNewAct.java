/*
 * Runs a wristband binding screen: it starts a scan, shows each newly reported band as a tappable
 * icon at a random free spot, and binds the band the user confirms. Scan reports arrive as
 * notifications and are deduplicated by id, then queued. A Timer thread drains the queue every
 * second and posts each add back to the main thread. Bands beyond eight go to a list opened by the
 * more button. Confirming a band sends a bind command and arms a 20 s timeout; a bind-success
 * notification cancels the timeout, schedules an alarm and no-disturb sync, and reports the band
 * to the server, whose answer closes the screen.
 */
package com.jallatra.heart.activity.common;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.command.UpdateIwownCommand;
import com.jallatra.heart.model.AlarmModel;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.service.BluetoothService;
import com.jallatra.heart.task.Task;
import com.jallatra.heart.ui.CircleWaveView;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ConfirmDialog;
import com.iwown.android_iwown_ble.model.WristBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 设备绑定
 */
@ELayout(Layout = R.layout.activity_device_bind_new)
public class DeviceBindNewAct extends IWOWNBaseAct implements View.OnClickListener {
    @EWidget(id = R.id.goBack)
    private ImageView backImage;//返回

    @EWidget(id = R.id.title)
    private TextView titleView;//标题

    @EWidget(id = R.id.circleWaveView)
    private CircleWaveView waveView;//波浪效果图

    /**
     * Its tag holds a Boolean: true while a search runs, false when idle. onClick casts the tag,
     * so showIdleView must set it before the first click.
     */
    @EWidget(id = R.id.imageView1)
    private ImageView bindButton;//进行搜索的按钮

    @EWidget(id = R.id.centerTextView)
    private TextView centerText;//绑定设备时，搜索设备时中间的文字

    /**
     * Its tag is set false when the bind progress appears and true once the bind succeeds.
     */
    @EWidget(id = R.id.progressLayout)
    private RelativeLayout progressLayout;//进度条布局

    @EWidget(id = R.id.progressImageView) //绑定设备时动画
    private ImageView progressImage;

    /**
     * Holds one inflated item per shown band, placed by absolute x,y. Its child count plus the
     * queue size decides when new bands overflow to the more list.
     */
    @EWidget(id = R.id.layout)
    private AbsoluteLayout deviceLayout;//搜索到的设备的View的布局容器

    @EWidget(id = R.id.tvRight)
    private TextView moreButton;//更多设备按钮

    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;

    private ConfirmDialog bindDialog;//绑定设备选择对话框

    private com.jallatra.heart.ui.LoadingDialog loadingDialog;//加载框


    /**
     * Holds only bands reported once eight are shown or queued. openDeviceList passes this list
     * whole to DeviceBindListAct.
     */
    private ArrayList<WristBand> foundBands; //一屏显示不下的手环列表
    /**
     * Bands waiting for the timer to add them to deviceLayout. Filled on the main thread and
     * drained on the Timer thread, hence a concurrent queue.
     */
    private ConcurrentLinkedQueue<WristBand> pendingBands;
    /**
     * Ids of bands shown, queued or listed as more devices. Used to drop repeat reports of the
     * same band.
     */
    private ArrayList<String> deviceIds;

    /**
     * Guards startBluetoothService so that later searches on this screen don't start it again. It
     * is never reset.
     */
    private boolean serviceStarted = false;//标识蓝牙服务是否开启

    /**
     * Side of the square used to pick and test positions. addDeviceView replaces 150 with 120 dp
     * in pixels before each pick, so 150 only lasts until the first add; at density 3 it becomes
     * 360.
     */
    public int itemSize = 150;//定义单个View所占的正方形区域边长
    /**
     * Set true on the main thread just before addDeviceView and false at its end. The Timer task
     * skips draining while it is true.
     */
    private boolean itemAdded = false; //是否正在添加item View
    private Timer searchTimer = null;
    private TimerTask searchTask = null;
    private Runnable scanCommand = null; //the search command startSearch sends 1 s late; stopSearch drops it

    /**
     * Last band polled by addPendingDevices. It ends null once the queue is empty, so each Task
     * keeps its own copy instead of reading this field.
     */
    private WristBand currentBand = null; //当前从队列取出的手环
    private boolean binding = false; //是否正在绑定另一个设备的过程中


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullScreen = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }

        // Clears the running-bind flag that initView set, so the session stops treating a bind as
        // running once this screen is gone.
        ZeronerMyApplication.getInstance().getSession().setRunBind(false);
        PrefsUtil.putInt(this, "from_where", 214375);
        // Stops the Timer thread so no more adds are posted after destroy, and drops the pending
        // search command and bind timeout.
        cancelTimers();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_UPDATE_IWOWN", "RES_PROJECT_PUBLIC"};
    }

    @Override
    public void handNotification(INotification notification) {
        // Dispatches first on the notification name, then, for project notifications, on the type.
        // Other types fall through and are ignored.
        if ("RES_UPDATE_IWOWN".equals(notification.getName())) {//升级结果反馈
            onUpdateResult(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                // Every scan report lands here with the band as the notification object. Reports
                // of bands already seen are dropped in onDeviceFound.
                case 1048596: //搜索到设备反馈
                    onDeviceFound(notification);
                    break;
                case 1048599: //绑定结果反馈
                    // The alarm sync runs 3 s later on the main looper, possibly after this
                    // screen has closed. Its notifications still use this mediatorName.
                    binding = true;
                    //绑定后延迟同步闹钟和勿扰设置
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncAlarms();
                        }
                    }, 3000);
                    // Runs at once and does not wait for the delayed alarm sync posted above.
                    onBindSuccess(notification);
                    break;
            }
        }
    }

    @Override
    public void registNotifications() {
        // Pairs with removeNotifications, which drops the same command name.
        registNotification("CMD_UPDATE_IWOWN", new UpdateIwownCommand());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_UPDATE_IWOWN");
    }

    @Override
    public void handleException(SoftException ex) {
        // Any framework error closes the screen. The loading dialog is dismissed first so it isn't
        // left on a finishing activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finish();
    }


    @Override
    public void initView(View actRoot, Bundle savedInstanceState) {
        showIdleView(); //始化进入界面时的状态
        backImage.setOnClickListener(this);
        titleView.setText(R.string.device_bind_title);

        foundBands = new ArrayList<>();
        deviceIds = new ArrayList<>();
        pendingBands = new ConcurrentLinkedQueue<>();

        // onDestroy sets this back to false.
        ZeronerMyApplication.getInstance().getSession().setRunBind(true); //标记正在执行绑定

        // Sets the Task pool size to one. addPendingDevices submits its adds through this pool.
        Task.setPoolSize(1);

        // Either starts searching now or asks the user to enable Bluetooth first.
        checkBluetoothAndStart();//检测蓝牙可用，开始搜索
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Clicks come from backImage, bindButton, moreButton and progressLayout. progressLayout
        // has no case, so its clicks end in default.
        switch (v.getId()) {
            case R.id.goBack: //暂停搜索
                stopSearch();
                finish();
                break;
            case R.id.imageView1: //点击开始搜索
                if(ZeronerMyApplication.getInstance().isBluetoothEnabled()){
                    // A true tag means a search is running, so the same button toggles between
                    // startSearch and stopSearch.
                    if ((Boolean) v.getTag()) {//已经开始搜索状态，点击停止搜索
                        stopSearch();
                    } else { //空闲状态时点击了，开始搜索
                        startSearch();
                    }
                }else {
                    // No search starts on this path; the user taps the button again once Bluetooth
                    // is on.
                    requestBluetoothEnable();
                }
                break;
            case R.id.tvRight: //选择其他设备
                openDeviceList();
                break;
            default:
                break;
        }
    }

    /**
     * 同步闹钟
     */
    private void syncAlarms() {
        //设置闹钟
        ArrayList<AlarmModel> items = PreferenceUtil.getAlarms(this, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
        // With no stored alarms, seven notifications of type 1048583 are sent, one for each id 0
        // to 6, each with week day, hour and minute 0.
        if (items == null || items.size() == 0) {
            for (int i = 0; i < 7; i++) {
                Map<String, Object> data = new HashMap<>();
                data.put("alermId", i);
                data.put("alerm_week_day", 0);
                data.put("ALERM_HOUR", 0);
                data.put("ALERM_MINUE", 0);
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048583, data));
            }
        } else {
            // Otherwise one notification is sent per stored alarm, carrying that alarm's own id,
            // week, hour and minute.
            for (int i = 0; items != null && i < items.size(); i++) {
                AlarmModel item = items.get(i);
                Map<String, Object> data = new HashMap<>();
                data.put("alermId", item.getAlarmId());
                data.put("alerm_week_day", item.getWeek());
                data.put("ALERM_HOUR", item.getHour());
                data.put("ALERM_MINUE", item.getMinute());
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048583, data));
            }
        }
        //设置不打扰
        AlarmModel item = PreferenceUtil.getNoDisturbAlarm(this, ZeronerMyApplication.getInstance()
                .getSession().getBluetoothDeviceId());
        // The no-disturb setting goes as a single 1048582 notification, with zeros when none is
        // stored for the device.
        if (item == null) {
            Map<String, Object> data = new HashMap<>();
            data.put("alerm_week_day", 0);
            data.put("START_HOUR", 0);
            data.put("END_HOUR", 0);
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048582, data));
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("alerm_week_day", item.getWeek());
            data.put("START_HOUR", item.getStartHour());
            data.put("END_HOUR", item.getEndHour());
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048582, data));
        }
    }

    /**
     * 绑定成功
     *
     * @param notification
     */
    private void onBindSuccess(INotification notification) {
        //显示绑定成功
        centerText.setVisibility(View.VISIBLE);
        centerText.setText(R.string.bind_success);
        showToast(R.string.bind_success);
        progressLayout.setTag(true);
        progressImage.clearAnimation(); //关闭开始转动动画
        // Removing the timeout here keeps the 20 s timeout dialog from appearing after a success.
        handler.removeCallbacks(timeoutRunnable);

        binding = false;
        // Tells the account server which band was bound; onUpdateResult or handleException closes
        // the screen when it has answered.
        Session session = ZeronerMyApplication.getInstance().getSession();
        // A new loading dialog is made on each success and replaces the earlier reference.
        // onUpdateResult and handleException dismiss it.
        loadingDialog = new com.jallatra.heart.ui.LoadingDialog(this);
        loadingDialog.show(R.string.bind_success);
        // The request carries the uid, the bound address and the device name, all read from the
        // session.
        sendNotification(new Notification("CMD_UPDATE_IWOWN", mediatorName, AppDataUtils.request("update_iwown",
                "uid", session.getUid(), "address", session.getBluetoothDeviceId(),
                "name", session.getBluetoothDeviceName())));
    }

    /**
     * 绑定设备
     *
     * @param device 设备
     */
    private void showBindDialog(final WristBand device) {
        // One ConfirmDialog is reused. Its message and confirm listener are replaced on each call,
        // so confirming always binds the band from the latest call.
        if (bindDialog == null) {
            bindDialog = new ConfirmDialog(this);
        }
        // A band with an empty name is shown with the unknow string.
        bindDialog.setMessage(getResources().getString(R.string.bind_device_by_address, HeartUtils.emptyToDefault(device.getDeviceName(),
                getResources().getString(R.string.unknow))));
        bindDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the Timer first so that no queued band is added to the hidden layout while
                // binding.
                cancelTimers();
                showProgressView(); //显示进度条布局

                startRotateAnimation(); //开始转动动画
                centerText.setVisibility(View.VISIBLE); //设置文字提示
                centerText.setText(R.string.binding_device);

                Map<String, Object> deviceMap = new HashMap<String, Object>();
                deviceMap.put("device_id", device.getDeviceId());
                deviceMap.put("device_name", device.getDeviceName());
                // The bind request, type 1048597, carries the id and name of the chosen band.
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048597, deviceMap));

                //20S后若没有绑定成功则提示超时
                handler.postDelayed(timeoutRunnable, 20 * 1000);
                bindDialog.dismiss();
            }
        });
        // Skips showing on a finishing activity, where adding a dialog window would fail.
        if (!isFinishing()) {
            bindDialog.show();
        }
    }

    /**
     * 发现设备
     *
     * @param notification
     */
    private void onDeviceFound(INotification notification) {
        if (notification.getObj() == null) { //对象为空的情况
            return;
        }
        if (!(notification.getObj() instanceof WristBand)) { //非手环对象
            return;
        }
        WristBand device = (WristBand) notification.getObj();
//        如果已经搜索到该设备，则直接返回
        if (deviceIds.contains(device.getDeviceId())) {
            return;
        }
//        一屏展示不下所有设备，提示更多设备
        if (deviceLayout.getChildCount() + pendingBands.size() >= 8) {
            foundBands.add(device);
            deviceIds.add(device.getDeviceId());
            if (moreButton.getVisibility() != View.VISIBLE) {
                moreButton.setText(R.string.more_device);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(this);
            }
            return;
        }
        // Queued on the main thread; the Timer picks it up within about a second.
        pendingBands.add(device);
        deviceIds.add(device.getDeviceId());
    }

    /**
     * 启动定时器开始搜索，添加手环到显示界面
     */
    private void startSearch() {
//初始化定时器，如果定时器不为空，取消定时器
        if (searchTimer == null) {
            searchTimer = new Timer();
        } else {
            searchTimer.cancel();
            searchTimer = null;
            searchTimer = new Timer();
        }

//    如果定时任务不为空，关闭定时器
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }

//        启动定时器添加手环到页面
        searchTask = new TimerTask() {
            // Runs on the Timer's own thread every 1000 ms, starting at once. It skips a tick
            // while an add is still in progress on the main thread.
            @Override
            public void run() {
                if (!itemAdded) {
                    addPendingDevices();
                }
            }
        };
        searchTimer.schedule(searchTask, 0, 1000);

        if (!serviceStarted) {
            serviceStarted = true;
            startBluetoothService(); //开启蓝牙服务
        }

        // Cancels any animation on ImageView children before all children are removed below.
        for (int i = 0; i < deviceLayout.getChildCount(); i++) {
            if ((deviceLayout.getChildAt(i)) instanceof ImageView) { //手环界面显示
                Animation an = deviceLayout.getChildAt(i).getAnimation(); //停止动画效果
                if (an != null) {
                    an.cancel();
                }
            }
        }

        waveView.setVisibility(View.VISIBLE); //进入搜索状态过程
        // Clears the icons left from an earlier search before the new one starts.
        deviceLayout.removeAllViews();
        centerText.setVisibility(View.VISIBLE);
        centerText.setText(R.string.searching);

        bindButton.setTag(true); //将手工按钮置为搜索状态
        showWaveView(); //显示扫描波纹效果


        // Kept in scanCommand so that stopSearch can remove it if the search stops within the
        // first second.
        handler.postDelayed(scanCommand = new Runnable() {
            @Override
            public void run() { //延迟1s开启搜索
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048576, null));
            }
        }, 1000);
    }

    /**
     * 从待绑定设备中取出设备添加到界面显示
     */
    private void addPendingDevices() {
        // Runs on the Timer thread and drains the whole queue in one pass, giving each band a Task
        // with rising order 0, 1, 2 and so on. Each Task only posts addDeviceView to the main
        // looper, because views must be changed on the main thread.
        int i = 0;
        while ((currentBand = pendingBands.poll()) != null) {
            // The Runnable reads this final local, because currentBand changes on the next poll
            // and ends null.
            final WristBand band = currentBand;
            new Task() {
                @Override
                public Object onExecute(Task curTask, Object preResult) {
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() { //向页面添加view,view是通过定时器进行添加的
                                    itemAdded = true;
                                    addDeviceView(band);
                                }
                            });
                    // Returns the Task's own result. The callback below does nothing with it.
                    return curTask.getResult();
                }
            }.setCallback(new Task.Callback() {
                @Override
                public void onComplete(Task task, Object result) {

                }
            }).setOrder(i++).execute();
        }
    }

    /**
     * 停止搜索
     */
    private void stopSearch() {
        cancelTimers();
        handler.removeCallbacks(scanCommand);

        bindButton.setTag(false);
        waveView.setVisibility(View.INVISIBLE); //隐藏波浪效果
        centerText.setVisibility(View.VISIBLE);
        centerText.setText(R.string.search);

        // Views, overflow list, ids and queue are cleared together, so the next search starts
        // empty and forgets earlier bands.
        deviceLayout.removeAllViews();
//        移除所有手环相关
        foundBands.clear();
        deviceIds.clear();
        pendingBands.clear();
        // Sends the 1048612 and 1048616 commands 200 ms later. This Handler is not the handler
        // field, so onDestroy's removeCallbacksAndMessages does not cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048612, null));
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048616, null));
            }
        }, 200);
    }

    /**
     * 重置绑定
     */
    private void resetBinding() {
        cancelTimers(); //取消定时器

        centerText.setVisibility(View.VISIBLE); //设置文字
        centerText.setText(R.string.unbind_device);

        // Uses the caller's looper; from the timeout dialog buttons that is the main looper. After
        // 200 ms it clears the same state as stopSearch, returns to the idle view and sends only
        // 1048612.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                progressImage.clearAnimation();
                centerText.setText(R.string.search);

                deviceLayout.removeAllViews();
                foundBands.clear();
                deviceIds.clear();
                pendingBands.clear();

                showIdleView(); //改变显示状态

                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName,
                        1048612, null));
            }
        }, 200);
    }

    /**
     * 取消所有计时
     */
    private void cancelTimers() {
        // Cancels the Timer and then the task, and nulls both so that startSearch builds fresh
        // ones. A second call finds both null and does nothing. Exceptions are printed and
        // swallowed.
        try {
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
            if (searchTask != null) {
                searchTask.cancel();
                searchTask = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检查蓝牙状态, 启动服务开始搜索手环
     */
    private void checkBluetoothAndStart() {
//        检查蓝牙是否开启
        if (!ZeronerMyApplication.getInstance().isBluetoothEnabled()) {
            showConfirmDialog(getResources().getString(R.string.open_bluetooth_device), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCommonDialog().dismiss();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                    // Search starts here only if Bluetooth already reports enabled at this point;
                    // otherwise the user starts it from bindButton.
                    if (ZeronerMyApplication.getInstance().isBluetoothEnabled()) {
                        startSearch();
                    }
                }
            });
        } else { //启动服务开始搜索手环
            startSearch();
        }
    }


    /**
     * 随机获取可用位置
     *
     * @return x，y
     */
    private int[] pickRandomPosition() {
        int[] bothPos = new int[2];

        // The area is deviceLayout's visible size on screen. The returned x,y are offsets from
        // deviceLayout's top-left corner.
        Rect rect = new Rect();
        deviceLayout.getGlobalVisibleRect(rect);
        int deviceWidth = Math.abs(rect.right - rect.left);
        int deviceHeight = Math.abs(rect.bottom - rect.top);
        Logs.logPint("坐标点---->1", "maxX:" + deviceWidth + ",maxY:" + deviceHeight);

        int pickCount = 0;
        // Picks are drawn so that the item fits, and at most 21 are tried. If all 21 overlap, the
        // last pick is returned and the view is placed over another one.
        while (pickCount <= 20) {
            // The bounds stay positive even while deviceLayout is hidden or smaller than one item.
            bothPos[0] = new Random().nextInt(Math.max(deviceWidth - itemSize, 0) + 1); //x坐标
            bothPos[1] = new Random().nextInt(Math.max(deviceHeight - itemSize, 0) + 1); //y坐标

            Rect tempRect = new Rect();
            centerText.getGlobalVisibleRect(tempRect);
//            判断设备宽高是否超过边界，超过则说明布局放不下一项，直接返回
            if ((bothPos[0] + itemSize) > deviceWidth
                    || (bothPos[1] + itemSize) > deviceHeight) {
                break;
            }
            // Checks the itemSize square against every existing child; the loop ends at the first
            // free pick.
            if (isPositionFree(bothPos[0], bothPos[1], tempRect)) {
                Logs.logPint("坐标点---->2", "x:" + bothPos[0] + ",y:" + bothPos[1]);
                break;
            }
            pickCount++;
        }
        return bothPos;
    }

    /**
     * 检查当前坐标，是否可用
     *
     * @param x        x坐标
     * @param y        y坐标
     * @param outRect  仅用于日志输出的区域
     * @return true->可用；false->不可用
     */
    private boolean isPositionFree(int x, int y, Rect outRect) {
        // An empty layout has no children, so any position is free.
        for (int i = 0; i < deviceLayout.getChildCount(); i++) {
            View view = deviceLayout.getChildAt(i);
            Rect tempRect = new Rect();
            if (view != null) {
                view.getHitRect(tempRect);
                // Both rects are in deviceLayout's coordinates. The candidate square uses
                // itemSize. outRect is only logged.
                Rect rect = new Rect(x, y, x + itemSize, y + itemSize);
                if (Rect.intersects(tempRect, rect)) {
                    // The child's tag is the WristBand set in addDeviceView and is logged via its
                    // toString.
                    Logs.logPint("坐标点---->" + view.getTag().toString(), ",tempRect:" + tempRect.toString() +
                            ",outRect:" + outRect.toString());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 启动扫描蓝牙手环服务
     */
    private void startBluetoothService() {
        // Starts the service only if it isn't running. From Android O, startForegroundService
        // obliges the service to call startForeground within a few seconds.
        if (!HeartUtils.isBluetoothServiceRunning(this)) {
            Intent service = new Intent(this, BluetoothService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service); //开启后台服务
            } else {
                startService(service);
            }
        }
    }

    private void openDeviceList() {
        Intent intent = new Intent(this, DeviceBindListAct.class);
        // Bands shown on screen are not in this list. The list goes through the Serializable
        // overload, since ArrayList is Serializable.
        intent.putExtra("list", foundBands);
        startActivity(intent);
    }


    /**
     * 添加设备View
     *
     * @param band 设备
     */
    private void addDeviceView(final WristBand band) {
        if (null == band) {
            return;
        }


        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.ui_imageview, null); //添加页面设备

        layout.bringToFront(); //移动到View层级最前端，不被遮挡

        ImageView imageView = (ImageView) layout
                .findViewById(R.id.imageView);
        imageView.bringToFront(); //界面展示图片

        // The band is stored as the item's tag. The click listener below and the log in
        // isPositionFree read it back.
        layout.setTag(band);

        TextView device = (TextView) layout.findViewById(R.id.tvBluetoothDeviceName);
        device.setText(HeartUtils.emptyToDefault(band.getDeviceName(),
                getResources().getString(R.string.unknow)));

        // Set to the pixel size of 120 dp before the pick, so the position check and the item size
        // use the current density.
        itemSize = HeartUtils.dpToPx(this, 120.0F);
        int[] location = pickRandomPosition(); //x,y坐标，是view的左上角
        // The item is a square of 0.7 times itemSize, for example 252 px when itemSize is 360,
        // with its top-left at the picked point.
        layout.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (itemSize * 0.7), (int) (itemSize * 0.7)
                , location[0], location[1]));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WristBand band = (WristBand) v.getTag();
                if (band != null) {
                    showBindDialog(band);
                }
            }
        });

        // The cast expects the inflated image's drawable to be an AnimationDrawable.
        AnimationDrawable animation =
                (AnimationDrawable) imageView.getDrawable();
        if (animation != null) {
            animation.start();
        }

        deviceLayout.addView(layout);
        // Lets the Timer drain the queue again now that this add is done.
        itemAdded = false; //添加完成
    }


    /**
     * Created with the activity on the main thread, so its posts run on the main looper. It
     * carries the bind timeout and scanCommand.
     */
    Handler handler = new Handler();

    int counter = 0;
    /**
     * Posted 20 s after a bind is confirmed. Both buttons stop the search and reset the binding;
     * OK also launches a fresh copy of this screen before finishing.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceBindNewAct.this);
            builder.setMessage(getResources().getString(R.string.connect_time_out));
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopSearch();
                    resetBinding();
                    finish();
                }
            });
            //确定后重新打开绑定页面
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopSearch();
                    resetBinding();
                    Intent intent=new Intent(DeviceBindNewAct.this,DeviceBindNewAct.class);
                    startActivity(intent);
                    finish();
                }
            });
            // The bind timeout is removed on success. This check keeps the dialog from showing on
            // a screen that is already finishing.
            if (!isFinishing())
                builder.create().show();
        }
    };


    /**
     * 升级结果处理
     *
     * @param notification
     */
    private void onUpdateResult(INotification notification) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Expects the object to be a HashMap holding a Boolean under SUCCESS. The toast shows only
        // on success, but the screen finishes either way.
        HashMap<String, Object> param = (HashMap<String, Object>) notification.getObj();
        boolean success = (Boolean) param.get("SUCCESS");
        if (success) {
            showToast(R.string.update_success);
        }
        finish();
    }

    /**
     * 开始转动动画
     */
    private void startRotateAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate2);
        if (anim != null) {
            progressImage.startAnimation(anim);
        }
    }

    /**
     * 显示进度条布局
     */
    private void showProgressView() {
        // Swaps the search views for the progress view while a bind runs.
        bindButton.setVisibility(View.GONE);
        deviceLayout.setVisibility(View.GONE);
        waveView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setOnClickListener(this);
        progressLayout.setTag(false);
    }

    /**
     * 展示蓝色波浪圈
     */
    private void showWaveView() {
        waveView.setVisibility(View.VISIBLE);
    }

    /**
     * 进入扫描页时的界面显示，显示点击开始手环扫描的界面
     */
    private void showIdleView() {
        // Puts the screen in the idle state; called from initView and after resetBinding. The font
        // is applied again to the whole root tree on each call.
        HeartUtils.applyFontRecursively(rootLayout);
        bindButton.setVisibility(View.VISIBLE);
        bindButton.setOnClickListener(this);
        bindButton.setTag(false);

        waveView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }
}
