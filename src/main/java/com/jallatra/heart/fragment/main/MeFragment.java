/*
 * Runs the "me" screen: it shows the nickname, avatar, daily activity figures and a background
 * picked by the hour, changes the avatar through gallery or camera plus cropping, and shares a
 * screenshot. Stats follow a request/reply loop: onResume or un-hiding calls refreshData, which
 * sends "CMD_MY_DATA" to the MyDataCmd registered in registNotifications. The "RES_MY_DATA" reply
 * is routed by handNotification into showMyData. The avatar flow runs from a click, through
 * handlePermissionRequest or onRequestPermissionsResult, into onActivityResult with codes 160
 * (gallery), 161 (camera) and 162 (crop). The cameraUri, cropUri and cropFile fields carry state
 * between those steps.
 */
package com.jallatra.heart.fragment.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.command.MyDataCmd;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.activity.common.UserInfoAct;
import com.jallatra.heart.photo.PermissionListener;
import com.jallatra.heart.photo.PhotoHelper;
import com.jallatra.heart.photo.HeadPickerDialog;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.HeartUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_me_show)
public class MeFragment extends IWOWNBaseFragment implements View.OnClickListener, PermissionListener {

    @EWidget(id = R.id.ivHead)
    private CircleImageView headImage;// 头像

    @EWidget(id = R.id.me_btn_share)
	private Button shareButton;//分享

    @EWidget(id = R.id.tv_todayCal_me)
    private TextView calorieText;// 今日卡路里

    @EWidget(id = R.id.tvRealName)
    private TextView realNameText;// 昵称

    @EWidget(id = R.id.tvKouHao)
    private TextView sloganText;// 口号

    @EWidget(id = R.id.tvRight)
    private ImageView rightArrow;// 右箭头,编辑自己的资料

    @EWidget(id = R.id.tvTargetValue)
    private TextView targetText;

    @EWidget(id = R.id.tvDistanceValue)
    private TextView distanceText;// 用公里展示

    @EWidget(id = R.id.tvSleep)
    private TextView sleepText;

    @EWidget(id = R.id.tvAleadyTargetValue)
    private TextView finishedTargetText;

    @EWidget(id = R.id.tvLianXuValue)
    private TextView continuousText;

    @EWidget(id = R.id.me_bg)
    private RelativeLayout bgLayout;

    @EWidget(id = R.id.rl_root)
    private RelativeLayout rootLayout;

    /**
     * 拍照,相册,剪切图片的图片地址
     */
    private Uri cameraUri, cropUri;
    /**
     * 文件路径  拍照照的图片
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() +
            "/IMG_" + System.currentTimeMillis() + ".jpg");
    /**
     * 剪切后生成的文件路径图片
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() +
            "/IMG_" + System.currentTimeMillis() + "_crop.jpg");
    /**
     * 读取存储权限
     */
    private int storageRequestCode = 1024;
    /**
     * 读取存储和相机权限
     */
    private int cameraRequestCode = 1025;
    /**
     * 权限申请拍照和读取存储
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * 权限被拒绝存放的集合
     */
    private List<String> deniedPermissions = new ArrayList<>();
    /**
     * 申请拍照用户是否授予权限
     */
    private boolean permissionGranted = false;

    /**
     * 图片的大小,文件不存在时创建空文件
     */
    private static long getFileSize(File f) throws IOException {
        // The size is the available() count of a freshly opened stream. A missing file is created
        // empty and reported as 0, so the call can leave an empty file behind; case 162 saves the
        // avatar path only when this is non-zero.
        long size;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            size = 0;
        }
        return size;
    }

    /**
     * 显示相册后的图片
     */
    private void showHeadImage(Bitmap bitmap) {
        // Sets the bitmap as the image content, which draws over any default drawable that
        // updateDefaultHead set as the background.
        headImage.setImageBitmap(bitmap);
    }

    @SuppressLint("StringFormatMatches")
    private void showMyData(INotification notify) {
        // The reply object must be a map holding totalDistance, todayKcal, sleepTime, doneCount
        // and lianXuCount; each value is read through toString and parsed with a fallback of 0, so
        // an unparsable value shows as 0.
        if (notify.getObj() != null) {
            HashMap<String, Object> map = (HashMap<String, Object>) notify.getObj();
            if (map == null) return;

            // The yingzhi flag is stored per Bluetooth device id, so switching devices can switch the
            // distance branch.
            boolean yingzhi = PreferenceUtil.getBoolean(getActivity(), ZeronerMyApplication.getInstance().getSession()
                    .getBluetoothDeviceId(), "target_yingzhi");
            // Target steps come from the session, not from the reply map.
            targetText.setText(getString(R.string.steps, ZeronerMyApplication.getInstance().getSession().getTargetSteps()));
            double totalDistance = HeartUtils.parseNumber(map.get("totalDistance").toString(), 0.0);
            double todayKcal = HeartUtils.parseNumber(map.get("todayKcal").toString(), 0.0);
            double sleepTime = HeartUtils.parseNumber(map.get("sleepTime").toString(), 0.0);
            int doneCount = HeartUtils.parseIntOrDefault(map.get("doneCount").toString(), 0);
            int lianXuCount = HeartUtils.parseIntOrDefault(map.get("lianXuCount").toString(), 0);
            // Both branches first divide by 1000; for example totalDistance 2500 gives 2.5. When
            // the flag is set, that figure is also passed through HeartUtils.toMiles as a string
            // and parsed back before rounding.
            if (yingzhi) {
                double km;
                // 公里值
                km = totalDistance / 1000;
                km = HeartUtils.parseNumber(HeartUtils.toMiles(String.valueOf(km)), 0.0);
                distanceText.setText(HeartUtils.roundFloat((float) km, 0.0)
                        + " " + getString(R.string.unit_distance_km));
            } else {
                // Without the flag the kilometre value is rounded directly, so 2500 shows as 2.5
                // followed by the distance_km label.
                distanceText.setText(HeartUtils.roundFloat((float) (totalDistance / 1000), 0.0)
                        + " " + getString(R.string.distance_km));
            }
            // sleepTime is divided by 60 into hours at scale 2; for example 450 becomes 7.5 in the
            // hour_value format.
            sleepText.setText(getString(R.string.hour_value, HeartUtils.roundToScale((float) (sleepTime / 60), 2, 0.0)));
            finishedTargetText.setText(doneCount + getString(R.string.ci));
            continuousText.setText(lianXuCount + getString(R.string.ci));
            // A positive kcal value is truncated, not rounded (123.9 shows "123 Kcal"); zero or
            // negative shows "0 Kcal".
            if (todayKcal > 0) {
                calorieText.setText((int) todayKcal + " Kcal");
            } else {
                calorieText.setText("0 Kcal");
            }
            updateDefaultHead((int) todayKcal);
        }
    }

    /**
     * Picks the default avatar only while the session has no stored avatar path.
     */
    private void updateDefaultHead(int todaykcal) {
        Session session = ZeronerMyApplication.getInstance().getSession();

        String sex = session.getSex();
        if (sex != null) {
            // Sex "0" gives the boy picture; any other non-null value gives the girl picture. A
            // null sex or a non-empty url leaves the background unchanged. Only the background is
            // set, so a loaded bitmap still shows over it.
            if (sex.equals("0") && HeartUtils.isEmptyString(session.getUrl())) {
                headImage.setBackgroundResource(R.drawable.me_head_boy);
            } else if (HeartUtils.isEmptyString(session.getUrl())) {
                headImage.setBackgroundResource(R.drawable.me_head_girl);
            }
        }
    }

    /**
     * 判断Sdcard是否安装
     */
    public static boolean isSdCardMounted() {
        // Only a fully mounted state counts; for example, a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 通过时间改变背景图片
     */
    private void updateBgByTime() {
        // 获得当前时间戳
        long currentTime = System.currentTimeMillis();
        // 获得一个日历的实例
        Calendar calendar = Calendar.getInstance();
        // The hour is taken in the device's default time zone and ranges 0 to 23.
        calendar.setTimeInMillis(currentTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The buckets cover every hour: 0–6 sleep, 7–12 yoga, 13–15 workout, 16–17 cycling, and
        // 18–23 fall to running. For example, 14:30 gives hour 14 and img_corpo. This runs only
        // from onResume, so the picture does not change while the screen stays open.
        if (hour >= 0 && hour <= 6) {// 睡眠模式
            bgLayout.setBackgroundResource(R.drawable.img_sleep);
        } else if (hour >= 7 && hour <= 12) {// 瑜伽模式
            bgLayout.setBackgroundResource(R.drawable.img_yoga);
        } else if (hour >= 13 && hour <= 15) {// 健身-腹肌
            bgLayout.setBackgroundResource(R.drawable.img_corpo);
        } else if (hour >= 16 && hour <= 17) {// 骑行
            bgLayout.setBackgroundResource(R.drawable.img_bike);
        } else {// 跑步
            bgLayout.setBackgroundResource(R.drawable.img_ruuing);
        }
    }

    private void refreshData() {
        Session session = ZeronerMyApplication.getInstance().getSession();
        // Fonts are reapplied on each refresh, before the nickname text is set.
        HeartUtils.setAmaticFont(new TextView[]{realNameText});
        HeartUtils.setDancingScriptFont(new TextView[]{sloganText});
        if (HeartUtils.isEmptyString(session
                .getNick_name())) {
            realNameText.setText(R.string.please_input_nick_name);
        } else {
            realNameText.setText(session
                    .getNick_name());
        }
        // The command carries mediatorName and a null payload. The stats update only when the
        // "RES_MY_DATA" reply reaches handNotification, so text views keep their old or
        // placeholder values until then.
        sendNotification(new Notification("CMD_MY_DATA", mediatorName, getActivity(), null));
    }

    /**
     * 截取屏幕截图并且分享
     */
    private void shareScreenshot() {
        // The decor view's drawing cache captures the whole window, including the status area; if
        // it is null, nothing is saved or shared.
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap savedBitmap = decorView.getDrawingCache();
        if (savedBitmap != null) {
            String path = null;
            try {
                // 获取根目录
                path = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot.png";
                File f = new File(path);
                System.out.println(path);
                FileOutputStream out = new FileOutputStream(f);
                savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // Clearing path on any write failure steers the finally block to a text-only
                // share.
                path = null;
            } finally {
                // The chooser opens even if writing the screenshot failed; the image is attached
                // only when it was written, else the text goes as plain text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (f.exists() && f.isFile()) {
                        shareIntent.setType("image/png");
                        // From Android N on, a content URI is built through FileProvider with a
                        // fixed authority; older versions attach a plain file URI.
                        Uri u = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileProvider.getUriForFile(getActivity(), "com.jallatra.heart.fileprovider", f) : Uri.fromFile(f);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                    }
                } else {
                    shareIntent.setType("text/plain");
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.my_share));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.my_sports));
                // The new-task flag is set on the inner send intent, which the chooser then wraps.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent,
                        getActivity().getResources().getString(R.string.share)));
            }

        }
    }


    /**
     * 打开相册或相机前申请所需的权限,已授予时直接打开
     *
     * @param requestCode 160 相册 161 拍照
     */
    @Override
    public void handlePermissionRequest(int requestCode) {
        // Code 160 needs only READ_EXTERNAL_STORAGE; if it is missing, the request goes out with
        // 1024 and the gallery opens later from onRequestPermissionsResult.
        switch (requestCode) {
            case 160:
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            storageRequestCode);
                } else {
                    PhotoHelper.openGallery(this, 160);
                }
                break;
            case 161:
                //重置集合
                deniedPermissions.clear();
                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permissions[i])
                            != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                // Only the missing permissions are requested, under 1025; when none are missing,
                // the camera opens at once.
                if (!deniedPermissions.isEmpty()) {
                    String[] deniedPermissionsArray =
                            deniedPermissions.toArray(new String[deniedPermissions.size()]);
                    ActivityCompat.requestPermissions(getActivity(),
                            deniedPermissionsArray, cameraRequestCode);
                } else {
                    // When external storage is not mounted, nothing opens and no message is shown.
                    if (isSdCardMounted()) {
                        // cameraUri is kept in a field because onActivityResult case 161 passes it
                        // to the cropper; the camera writes its photo to photoFile.
                        cameraUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //通过FileProvider创建一个content类型的Uri
                            cameraUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider", photoFile);
                        }
                        PhotoHelper.openCamera(this, cameraUri, 161);
                    }
                }
                break;
        }

    }

    /**
     * 接收那些命令的通知
     */
    @Override
    public String[] listNotificationInterests() {
        // Only these two names are delivered to handNotification.
        return new String[]{
                "RES_MY_DATA",
                "RES_PROJECT_PUBLIC"
        };
    }

    /**
     * 处理收到的通知
     */
    @Override
    public void handNotification(INotification notify) {
        // Names are compared with the constant first, so a null name falls through without
        // throwing.
        if ("RES_MY_DATA".equals(notify.getName())) {
            showMyData(notify);
        } else if ("RES_PROJECT_PUBLIC".equals(notify.getName())) {
            notify.getType();
        }
    }

    /**
     * 处理异常
     */
    @Override
    public void handleException(SoftException e) {

    }

    /**
     * 注册所有的指令(命令模式)
     */
    @Override
    public void registNotifications() {
        // This must stay paired with removeNotifications, which drops the same command name.
        registNotification("CMD_MY_DATA", new MyDataCmd());
    }

    /**
     * 移除所有的指令
     */
    @Override
    public void removeNotifications() {
        removeNotification("CMD_MY_DATA");
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView(View v, Bundle savedInstanceState) {
        // All three listeners go to onClick, which dispatches by view id.
        headImage.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The session url holds the cropped file path saved in case 162; if the bitmap cannot be
        // loaded, the default avatar from updateDefaultHead stays.
        String url = ZeronerMyApplication.getInstance().getSession().getUrl();
        if (!HeartUtils.isEmptyString(url)) {
            Bitmap bitmap = PhotoHelper.loadBitmap(url, getActivity());
            if (bitmap != null) {
                showHeadImage(bitmap);
            }
        }
        // Placeholder counts show until showMyData overwrites them with the reply values.
        if (finishedTargetText != null && continuousText != null) {
            finishedTargetText.setText("0 " + getResources().getString(R.string.ci));
            continuousText.setText("0 " + getResources().getString(R.string.ci));
        }
        HeartUtils.applyFontRecursively(rootLayout);
        // The kcal argument is 0 here because stats have not arrived yet; only the session's sex
        // and url decide the drawable.
        updateDefaultHead(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored, so the
        // avatar stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            String pickUrl;
            switch (requestCode) {
                case 160:
                    try {
                        // 从相册选择照片后剪切
                        if (isSdCardMounted()) {
                            cropUri = Uri.fromFile(cropFile);
                            // The picked content URI is turned into a file path and parsed back
                            // into a Uri; from N on, it is rewrapped through FileProvider as a
                            // File. Any exception is only printed, so a failed pick simply stops
                            // the flow.
                            pickUrl = PhotoHelper.getPathFromUri(getActivity(), data.getData());
                            Uri pickUri = Uri.parse(pickUrl);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //通过FileProvider创建一个content类型的Uri
                                pickUri = FileProvider.getUriForFile(getActivity(), "com.jallatra.heart.fileprovider",
                                        new File(pickUri.getPath()));
                                Log.e("相册取完照地址", "" + new File(pickUri.getPath()));
                            }
                            // The crop requests a 1:1 aspect ratio and 480×480 output into
                            // cropUri; its result comes back as 162.
                            PhotoHelper.cropImage(this,
                                    pickUri, cropUri, 1, 1, 480, 480, 162);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 161:
                    // 拍照后剪切图片
                    cropUri = Uri.fromFile(cropFile);
                    PhotoHelper.cropImage(this, cameraUri,
                            cropUri, 1, 1, 480, 480, 162);
                    Log.e("拍照图片地址", ""+cropUri);
                    break;
                case 162:
                    //剪切后显示生成后的文件的文件路径
                    Bitmap bitmap = PhotoHelper.loadBitmap(cropFile.getAbsolutePath(), getActivity());
                    if (bitmap != null) {
                        showHeadImage(bitmap);
                    }
                    Session session = ZeronerMyApplication.getInstance().getSession();
                    try {
                        // The path is saved, and the session written back, only for a non-empty
                        // file; a missing crop file is created empty, reports 0 and leaves the old
                        // url in place.
                        if(getFileSize(cropFile) != 0){
                            // 保存图片的路劲
                            session.setUrl(cropFile.getAbsolutePath());
                            ZeronerMyApplication.getInstance().setSession(session);
                            Log.e("图片大小", "" + getFileSize(cropFile));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //通知手机媒体扫描器更新多媒体数据
                    Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBc.setData(cropUri);
                    getActivity().sendBroadcast(intentBc);
                    break;
            }// switch
        }// if
    }// onActivityResult

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHead:
                // The dialog receives this fragment as its PermissionListener.
                new HeadPickerDialog(getActivity(), R.style.Dialog, this).show();
                break;
            case R.id.me_btn_share:
                shareScreenshot();
                break;
            case R.id.tvRight:
                // The arrow opens the profile editor through changeView.
                changeView(UserInfoAct.class);
                break;
            default:
                break;
        }
    }


    /**
     * 处理权限回调
     *
     * @param requestCode  1024 读取SD卡  1025 相机和读取SD卡
     * @param grantResults 权限是否允许
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1024:
                // A single permission was requested under 1024, so only the first result is
                // checked; an empty array, as when the request is interrupted, opens nothing.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {//权限回调允许
                    // 启动系统相册
                    PhotoHelper.openGallery(this, 160);
                }
                break;
            case 1025:
                //依次判断拍照和读写权限是否申请成功
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    } else {
                        permissionGranted = false;
                        break;
                    }
                }
                if (permissionGranted) {
                    // This repeats the camera launch from handlePermissionRequest, including
                    // storing cameraUri for case 161.
                    if (isSdCardMounted()) {
                        cameraUri = Uri.fromFile(photoFile);
                        //判断版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //通过FileProvider创建一个content类型的Uri
                            cameraUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider",
                                    photoFile);
                            Log.e("图片地址", "" + cameraUri);
                        }
                        PhotoHelper.openCamera(this, cameraUri, 161);
                    }
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so the stats are refreshed here as
        // well; the background is not updated on this path.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for fresh stats and picks the background for the current hour.
        refreshData();
        updateBgByTime();
    }

}
