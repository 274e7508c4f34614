/*
 * Shows and edits the settings of the Bluetooth device in the session, and pushes each change to
 * the device as a "CMD_PROJECT_PUBLIC" notification. refreshSettings runs from onResume and
 * whenever the fragment becomes visible again. It loads every stored value into the views and puts
 * each switch view's Boolean state in its tag. handleCheckBoxClick later reads that tag, stores
 * the inverse and writes it back, so a switch must be refreshed before it is clicked. Most values
 * are stored per device id, while the language is one global int. Incoming "RES_PROJECT_PUBLIC"
 * notifications of two types refresh the binding label.
 */
package com.jallatra.heart.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.DeviceBindNameAct;
import com.jallatra.heart.activity.common.DeviceBindNewAct;
import com.jallatra.heart.activity.common.DeviceInfoAct;
import com.jallatra.heart.activity.common.DrinkListAct;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.activity.common.PushMessageAct;
import com.jallatra.heart.activity.common.SedentaryAct;
import com.jallatra.heart.activity.setting.AlarmSettingAct;
import com.jallatra.heart.activity.setting.ShockAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.IosDialog;
import com.jallatra.heart.util.LoadingDialog;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONObject;

@ELayout(Layout = R.layout.fragment_setting)
public class SettingFragment extends IWOWNBaseFragment implements OnClickListener {

    /**
     * Root of the inflated layout; initView applies the app font to every view under it.
     */
    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;
    @EWidget(id = R.id.goBack)
    private ImageView backButton;// 返回按钮
    @EWidget(id = R.id.title)
    private TextView titleView;// 标题
    @EWidget(id = R.id.tvRight)
    private TextView rightButton;// 右上角按键

    /**
     * viewList
     */
    @EWidget(id = R.id.alarmLayout)
    private RelativeLayout alarmLayout;// 闹铃布局
    @EWidget(id = R.id.jiuZuoLayout)
    private RelativeLayout jiuZuoLayout;// 久坐布局
    @EWidget(id = R.id.bindLayout)
    private RelativeLayout bindLayout;// 已经绑定设备布局
    @EWidget(id = R.id.bluetoothMsgLayout)
    private RelativeLayout bluetoothMsgLayout;// 推送提醒布局
    @EWidget(id = R.id.ShockLayout)
    private RelativeLayout shockLayout;//震动和表体样式方式布局
    @EWidget(id = R.id.versionInfoLayout)
    private RelativeLayout versionInfoLayout;// 固件版本信息
    @EWidget(id = R.id.customPushMsgLayout)
    private RelativeLayout customPushMsgLayout;// 饮水提醒
    /**
     * Row that opens the time-sync confirmation; it only acts while the device is connected.
     */
    @EWidget(id = R.id.bluetoothTimeLayout)
    private RelativeLayout bluetoothTimeLayout;
    /**
     * Shows open or close according to isJiuZuoEnabled, reloaded on each refresh.
     */
    @EWidget(id = R.id.jiuZuoValueTextView)
    private TextView jiuZuoValueTextView;

    /**
     * CheckBoxList
     */
    @EWidget(id = R.id.fanzhuanCheckBox)
    private TextView fanzhuanCheckBox;
    @EWidget(id = R.id.sleepCheckBox)
    private TextView sleepCheckBox;
    /**
     * Shows the unit choice; its tag mirrors the per-device "target_yingzhi" flag.
     */
    @EWidget(id = R.id.unitValueTextView)
    private TextView unitValueTextView;
    /**
     * Shows the screen choice; its tag mirrors the per-device "target_colorscreen" flag.
     */
    @EWidget(id = R.id.changeColorTextView)
    private TextView changeColorTextView;
    /**
     * Shows the global language code as a label; codes 0, 1, 2 and 255 each have their own string.
     */
    @EWidget(id = R.id.changeLanguageTextView)
    private TextView changeLanguageTextView;
    /**
     * Shows the date format from "target_Date_Format", which defaults to true and then shows
     * DD_MM; refreshSettings sets its tag to the opposite of that flag.
     */
    @EWidget(id = R.id.dateFormatTextView)
    private TextView dateFormatTextView;

    /**
     * Visible only when HeartUtils.isI6Model() is true, set in initView.
     */
    @EWidget(id = R.id.dateFormatLayout)
    private RelativeLayout dateFormatLayout;

    @EWidget(id = R.id.yingzhiLayout)
    private RelativeLayout yingzhiLayout;

    @EWidget(id = R.id.heibaiqiehuanLayout)
    private RelativeLayout heibaiqiehuanLayout;

    /**
     * Hidden only when HeartUtils.isI55Model() is true, set in initView.
     */
    @EWidget(id = R.id.zhongyingqiehuanlayout)
    private RelativeLayout zhongyingqiehuanLayout;

    /**
     * Like fanzhuanCheckBox, sleepCheckBox and drinkCheckBox, this TextView acts as a switch: its
     * tag holds a Boolean state and its background switches between ic_switch_on and
     * ic_switch_off.
     */
    @EWidget(id = R.id.hourCheckBox)
    private TextView hourCheckBox;
    @EWidget(id = R.id.drinkCheckBox)
    private TextView drinkCheckBox;

    /**
     * Shows the session's device name, or the not_deivice_name string when the name is empty.
     */
    @EWidget(id = R.id.tvBind)
    private TextView bindTextView;

    /**
     * Shows whether the bound device is connected; updateBindName rewrites it.
     */
    @EWidget(id = R.id.tvBindName)
    private TextView bindNameTextView;


    /**
     * Shared by the rebind and time-sync prompts; each open replaces its message and confirm
     * listener, so only the listener set last runs.
     */
    private LoadingDialog progressDialog;
    /**
     * These three choice dialogs and dateFormatDialog are created on first open and reused
     * afterwards.
     */
    private IosDialog unitDialog;
    private IosDialog screenDialog;
    private IosDialog languageDialog;
    private IosDialog dateFormatDialog;


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Every listener is this fragment, so all taps reach onClick, which dispatches on the view
        // id.
        fanzhuanCheckBox.setOnClickListener(this);
        sleepCheckBox.setOnClickListener(this);
        yingzhiLayout.setOnClickListener(this);
        heibaiqiehuanLayout.setOnClickListener(this);
        zhongyingqiehuanLayout.setOnClickListener(this);
        hourCheckBox.setOnClickListener(this);

        alarmLayout.setOnClickListener(this);
        jiuZuoLayout.setOnClickListener(this);
        customPushMsgLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        bluetoothTimeLayout.setOnClickListener(this);//同步时间
        bluetoothMsgLayout.setOnClickListener(this);// 推送提示
        versionInfoLayout.setOnClickListener(this);// 固件版本信息
        drinkCheckBox.setOnClickListener(this);

        /**
         * 头部
         */
        backButton.setOnClickListener(this);
        // The header reuses the back and right-corner views: back closes the host activity, and
        // the right button starts the rebind prompt.
        titleView.setText(R.string.tv_setting);// 头部title
        rightButton.setText(R.string.replace_device);// 头部右上角
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        shockLayout.setOnClickListener(this);
        // The font is applied to the whole tree before rows are hidden, so rows hidden for the
        // current model still get it.
        HeartUtils.applyFontRecursively(rootLayout);
        // The Shock row is shown only for the I6 model; the date format row below follows the same
        // rule.
        shockLayout.setVisibility(HeartUtils.isI6Model() ? View.VISIBLE : View.GONE);

        dateFormatLayout.setVisibility(HeartUtils.isI6Model() ? View.VISIBLE : View.GONE);
        dateFormatLayout.setOnClickListener(this);
        zhongyingqiehuanLayout.setVisibility(HeartUtils.isI55Model() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Stays null unless a case picks a screen, which is then opened by changeView after the
        // switch; cases that act directly leave it null.
        Class<?> clazz = null;
        switch (v.getId()) {
            case R.id.goBack:// 返回
                this.getActivity().finish();
                break;
            /**
             * 换绑手环
             */
            case R.id.tvRight:
                showBindDialog();
                break;
            case R.id.alarmLayout:// 闹铃设置
                // Rows that talk to the device show a toast instead while isDeviceConnected() is
                // false. The unit, screen, language and date format rows skip this check and send
                // their commands regardless.
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                } else {
                    openAlarmSetting();
                }
                break;
            case R.id.jiuZuoLayout:// 久坐提醒
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                } else {
                    openSedentary();
                }
                break;
            case R.id.bluetoothTimeLayout:// 同步时间
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                } else {
                    showSyncTimeDialog();
                }
                break;
            case R.id.yingzhiLayout:// 英制转换
                showUnitDialog();
                break;
            case R.id.heibaiqiehuanLayout:// 黑白切换
                showScreenDialog();
                break;
            case R.id.zhongyingqiehuanlayout:// 中英文切换
                showLanguageDialog();
                break;
            case R.id.versionInfoLayout:
                clazz = DeviceInfoAct.class;
                break;
            case R.id.bindLayout:
                clazz = DeviceBindNameAct.class;
                break;
            case R.id.bluetoothMsgLayout:
                clazz = PushMessageAct.class;
                break;
            case R.id.ShockLayout:
                openShockSetting();
                break;
            // The four switch views share one connection-guarded path; handleCheckBoxClick tells
            // them apart by id.
            case R.id.drinkCheckBox:
            case R.id.fanzhuanCheckBox:// 翻转亮屏
            case R.id.hourCheckBox:
            case R.id.sleepCheckBox:// 睡眠
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                } else {
                    handleCheckBoxClick(v);
                }
                break;
            case R.id.customPushMsgLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                } else {
                    // DrinkListAct is the only screen opened through clazz that requires a
                    // connection first.
                    clazz = DrinkListAct.class;
                }
                break;
            case R.id.dateFormatLayout:
                showDateFormatDialog();
                break;
            default:
                break;
        }
        if (clazz != null) {
            changeView(clazz);
        }
    }

    /**
     * 处理复选框的点击事件
     */
    private void handleCheckBoxClick(View v) {
        // Per-device keys come from the session's Bluetooth device id, so each bound device keeps
        // its own switch states.
        Session session = ZeronerMyApplication.getInstance().getSession();
        // The tag must already hold a Boolean from refreshSettings; its inverse becomes the new
        // state.
        Boolean isChecked = (Boolean) v.getTag();
        Log.d("isChecked", "checkBoxClick: " + isChecked);
        switch (v.getId()) {
            case R.id.hourCheckBox:
                // The new state is stored first and then read back to pick the drawable, so the
                // image matches what was saved.
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_hour", !isChecked);
                if (PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_hour")) {
                    hourCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    hourCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
                }
                // The hour, light and sleep switches all send type 1048581 with the new state. The
                // drink switch only stores its flag and changes its drawable.
                sendProjectCommand(1048581, !isChecked);
                break;
            case R.id.fanzhuanCheckBox:
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_light", !isChecked);
                if (PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_light")) {
                    fanzhuanCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    fanzhuanCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
                }
                sendProjectCommand(1048581, !isChecked);
                break;
            case R.id.sleepCheckBox:
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_sleep", !isChecked);
                // Sleep and drink read back with a default of true, as refreshSettings does; hour
                // and light default to false.
                if (PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_sleep", true)) {
                    sleepCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    sleepCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
                }
                sendProjectCommand(1048581, !isChecked);
                break;
            case R.id.drinkCheckBox:
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "DRINK", !isChecked);
                if (PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "DRINK", true)) {
                    drinkCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    drinkCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
                }
                break;
        }
        // The tag is flipped last so the next click toggles back. Example: tag true gives stored
        // false, the off drawable, type 1048581 sent with false, and tag false.
        v.setTag(!isChecked);
    }

    /**
     * Saves the language code globally, colors the matching option red and the other three
     * blue_font, then sends type 1048581 with true. Codes 0, 1, 2 and 255 map to Tv0, Tv1, Tv2 and
     * Tv4. Any other code is still saved and sent but leaves every color unchanged.
     * showLanguageDialog also calls it on each open with the stored code, so opening that dialog
     * re-saves the code and sends the command even if nothing is chosen.
     */
    private void setLanguageColors(int language, TextView Tv0, TextView Tv1, TextView Tv2, TextView Tv4) {
        PrefsUtil.putInt(ZeronerMyApplication.getInstance(), "target_language", language);
        switch (language) {
            case 0:
                Tv0.setTextColor(getResources().getColor(R.color.red));
                Tv1.setTextColor(getResources().getColor(R.color.blue_font));
                Tv2.setTextColor(getResources().getColor(R.color.blue_font));
                Tv4.setTextColor(getResources().getColor(R.color.blue_font));
                break;
            case 1:
                Tv0.setTextColor(getResources().getColor(R.color.blue_font));
                Tv1.setTextColor(getResources().getColor(R.color.red));
                Tv2.setTextColor(getResources().getColor(R.color.blue_font));
                Tv4.setTextColor(getResources().getColor(R.color.blue_font));
                break;
            case 2:
                Tv0.setTextColor(getResources().getColor(R.color.blue_font));
                Tv1.setTextColor(getResources().getColor(R.color.blue_font));
                Tv2.setTextColor(getResources().getColor(R.color.red));
                Tv4.setTextColor(getResources().getColor(R.color.blue_font));
                break;
            case 255:
                Tv0.setTextColor(getResources().getColor(R.color.blue_font));
                Tv1.setTextColor(getResources().getColor(R.color.blue_font));
                Tv2.setTextColor(getResources().getColor(R.color.blue_font));
                Tv4.setTextColor(getResources().getColor(R.color.red));
                break;
        }

        sendProjectCommand(1048581, true);
    }

    /**
     * Wraps a type and a Boolean in a "CMD_PROJECT_PUBLIC" notification from this mediator. The
     * other device commands here use the same name with a null value.
     */
    private void sendProjectCommand(int type, boolean value) {
        Notification notification = new Notification("CMD_PROJECT_PUBLIC", mediatorName, type, value);
        this.sendNotification(notification);
    }

    @Override
    public String[] listNotificationInterests() {
        // Only this notification name is delivered to handNotification.
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    @Override
    public void handNotification(INotification notification) {
        String pName = notification.getName();
        if ("RES_PROJECT_PUBLIC".equals(pName)) {
            int type = notification.getType();
            switch (type) {
                // Both types only refresh the binding label from the current connection flag; all
                // other types are ignored.
                case 1048599:
                case 1048626:
                    updateBindName();
                    break;
            }
        }
    }

    @Override
    public void handleException(SoftException arg0) {

    }

    /**
     * Recolors two dialog options from a stored per-device flag and sends type 1048581 with that
     * flag. When the flag is false, tv1 is blue_font and tv2 gets the dialog text color; when it
     * is true the colors swap. Callers pass the chosen_photo option as tv1. For example, with
     * "target_yingzhi" true the make_photo option turns blue_font and the command carries true. A
     * type other than 1, 2 or 3 keeps the flag false.
     */
    private void updateOptionState(Session session, TextView tv1, TextView tv2, int type) {
        tv1.setTextColor(getResources().getColor(R.color.blue_font));
        tv2.setTextColor(getResources().getColor(R.color.buttom_dialog_text_color));
        boolean isChanged = false;
        switch (type) {
            case 1:
                isChanged = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_yingzhi");
                break;
            case 2:
                isChanged = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_colorscreen");
                break;
            case 3:
                isChanged = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_language");
                break;
        }

        if (isChanged) {
            tv1.setTextColor(getResources().getColor(R.color.buttom_dialog_text_color));
            tv2.setTextColor(getResources().getColor(R.color.blue_font));
            sendProjectCommand(1048581, true);
        } else {
            sendProjectCommand(1048581, false);
        }
    }

    /**
     * Uses the application's Bluetooth state model instead of isDeviceConnected, so the label
     * follows that model's connect flag.
     */
    private void updateBindName() {
        if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
            bindNameTextView.setText(R.string.already_bind_connect);
        } else {
            bindNameTextView.setText(R.string.already_bind_not_connect);
        }
    }

    /**
     * The global "param_jiuzuo_json" string is a JSON object keyed by device id, and each value is
     * itself a JSON string. The entry for the session's device supplies "alerm_week_day", and the
     * answer is HeartUtils.isBitSet(7, weekDay). An empty preference, a missing or empty device
     * entry, or unparsable JSON all yield false; parse errors are printed and swallowed.
     */
    private boolean isJiuZuoEnabled() {
        String jiuzuoJson = PrefsUtil.getString(getActivity(), "param_jiuzuo_json", "");
        if (HeartUtils.isEmptyString(jiuzuoJson)) {
            return false;
        }
        try {
            if (!HeartUtils.isEmptyString(jiuzuoJson)) {
                JSONObject o = new JSONObject(jiuzuoJson);
                String deviceJson = o.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
                if (!HeartUtils.isEmptyString(deviceJson)) {
                    JSONObject jsonObject = new JSONObject(deviceJson);
                    int weekDay = jsonObject.optInt("alerm_week_day");
                    return HeartUtils.isBitSet(7, weekDay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reloads every displayed setting from storage and re-seeds each switch tag. It runs on resume
     * and whenever the fragment becomes visible, so values changed on other screens show when the
     * user returns.
     */
    private void refreshSettings() {
        Session session = ZeronerMyApplication.getInstance().getSession();
        if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
            // Type 1048618 is sent only while the state model reports a connection; otherwise the
            // screen shows stored values only.
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048618, null));
        }
        updateBindName();
        bindTextView.setText(HeartUtils.emptyToDefault(session.getBluetoothDeviceName(), getResources().getString(R.string.not_deivice_name)));
        bindTextView.setVisibility(View.VISIBLE);

        if (!isJiuZuoEnabled()) {
            jiuZuoValueTextView.setText(R.string.close);
        } else {
            jiuZuoValueTextView.setText(R.string.open);
        }


        boolean isFanzhuan = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_light");
        if (isFanzhuan) {
            fanzhuanCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            fanzhuanCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        // Seeding the tag here is what handleCheckBoxClick depends on; without it the cast there
        // would see no Boolean.
        fanzhuanCheckBox.setTag(isFanzhuan);

        boolean isSleep = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_sleep", true);
        if (isSleep) {
            sleepCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            sleepCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        sleepCheckBox.setTag(isSleep);

        // The default label is set first and replaced only when the flag is true, so every refresh
        // leaves a definite label.
        unitValueTextView.setText(R.string.chinese_unit);

        boolean isYing = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_yingzhi");
        if (isYing) {
            unitValueTextView.setText(R.string.english_unit);
        }
        unitValueTextView.setTag(isYing);

        // Same pattern as the unit label: the black-screen text is the default, replaced when
        // "target_colorscreen" is true.
        changeColorTextView.setText(R.string.blcak_screen);

        boolean isColorScreen = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_colorscreen");
        if (isColorScreen) {
            changeColorTextView.setText(R.string.white_screen);
        }
        changeColorTextView.setTag(isColorScreen);

        // The language is a global int defaulting to 2, not stored per device. On non-I6 models a
        // 2 is shown as 1; a fresh install on such a model shows the Language_english label. Only
        // the local copy changes, not the stored value. A code outside 0, 1, 2 and 255 leaves the
        // label's text as it was.
        int language = PrefsUtil.getInt(ZeronerMyApplication.getInstance(), "target_language", 0x02);
        //如果当前设备不是i6，简体中文改为英文
        if (!HeartUtils.isI6Model() && language == 0x02) {
            language = 0x01;
        }

        switch (language) {
            case 0:
                changeLanguageTextView.setText(getResources().getString(R.string.Language_chinese));
                break;
            case 1:
                changeLanguageTextView.setText(getResources().getString(R.string.Language_english));
                break;
            case 2:
                changeLanguageTextView.setText(getResources().getString(R.string.simplestyle));//简体中文
                break;
            case 0xFF://意大利语
               changeLanguageTextView.setText(getResources().getString(R.string.language_italian));
                break;
        }

        boolean isHourChanged = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_hour");
        if (isHourChanged) {
            hourCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            hourCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        hourCheckBox.setTag(isHourChanged);

        boolean isDrinkChanged = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "DRINK", true);
        if (isDrinkChanged) {
            drinkCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            drinkCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        drinkCheckBox.setTag(isDrinkChanged);

        // Defaults to true, so a device with no stored date format shows DD_MM.
        boolean isDateFormat = PreferenceUtil.getBoolean(getActivity(), session.getBluetoothDeviceId(), "target_Date_Format", true);
        if (isDateFormat) {
            dateFormatTextView.setText(getString(R.string.DD_MM));
            dateFormatTextView.setTag(false);
        } else {
            dateFormatTextView.setText(getString(R.string.MM_DD));
            dateFormatTextView.setTag(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here means every return to this screen shows the current stored values.
        refreshSettings();
    }

    private void openAlarmSetting() {//闹铃设置
        // Unlike openSedentary and openShockSetting, this goes through changeView rather than a
        // plain Intent.
        changeView(AlarmSettingAct.class);
    }


    private void openSedentary() {// 久坐
        Intent intent = new Intent(getActivity(), SedentaryAct.class);
        startActivity(intent);
    }

    /**
     * Asks before rebinding. On confirm, a connected device is first marked disconnected and type
     * 1048612 is sent. Then "from_where" is stored as 284280, and DeviceBindNewAct opens 200 ms
     * later through a Handler on the calling thread's looper. The prompt is shown only while the
     * host activity exists and is not finishing.
     */
    private void showBindDialog() {// 换绑手环对话框显示
        if (progressDialog == null) {
            if (getActivity() != null) {
                progressDialog = new LoadingDialog(getActivity());
            }
        }
        progressDialog.setMessage(getResources().getString(R.string.is_aglin_bind_device));
        progressDialog.setOnConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progressDialog.dismiss();
                if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
                    ZeronerMyApplication.getInstance().getBluetoothStateModel().setConnect(false);
                    sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048612, null));
                }
                if (getActivity() != null) {
                    PrefsUtil.putInt(getActivity(), "from_where", 284280);
                }
                Handler mHandler = new Handler(Looper.myLooper());
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        changeView(DeviceBindNewAct.class);
                    }
                }, 200);
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Reuses progressDialog with a new message and listener. On confirm, type 1048579 is sent and
     * the success toast appears at once, without waiting for a reply. If the connection dropped
     * before confirm, nothing is sent and no toast appears.
     */
    private void showSyncTimeDialog() {// 同步时间显示
        if (progressDialog == null) {
            if (getActivity() != null) {
                progressDialog = new LoadingDialog(getActivity());
            }
        }
        progressDialog.setMessage(getResources().getString(R.string.is_asyc_bluetooth_device_and_mobile_time));
        progressDialog.setOnConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progressDialog.dismiss();
                if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
                    sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048579, null));
                    showToast(R.string.time_async_success);
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Each open looks up the dialog's two option views again, rebinds their listeners and labels,
     * and recolors them from "target_yingzhi". Picking an option stores the flag, updates
     * unitValueTextView and calls updateOptionState, which sends the new flag. Because
     * updateOptionState also runs before showDialog, just opening the dialog sends the stored
     * flag.
     */
    private void showUnitDialog() {// 英制转换装换
        if (unitDialog == null) {
            unitDialog = new IosDialog(getActivity(), R.layout.ui_ios_dialog);
        }
        final Session session = ZeronerMyApplication.getInstance().getSession();
        Window window = unitDialog.getWindow();
        final TextView makePhoteTextView = (TextView) window.findViewById(R.id.make_photo);
        final TextView choosePhotoTextView = (TextView) window.findViewById(R.id.chosen_photo);
        makePhoteTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(unitDialog);
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_yingzhi", false);
                unitValueTextView.setText(R.string.chinese_unit);
                updateOptionState(session, choosePhotoTextView, makePhoteTextView, 1);
            }
        });
        makePhoteTextView.setText(R.string.chinese_unit);
        choosePhotoTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(unitDialog);
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_yingzhi", true);
                unitValueTextView.setText(R.string.english_unit);
                updateOptionState(session, choosePhotoTextView, makePhoteTextView, 1);
            }
        });
        choosePhotoTextView.setText(R.string.english_unit);
        TextView cancleButton = (TextView) window.findViewById(R.id.cancel);

        updateOptionState(session, choosePhotoTextView, makePhoteTextView, 1);
        cancleButton.setTextColor(getResources().getColor(R.color.blue_font));

        showDialog(unitDialog);
    }

    /**
     * Follows the unit dialog's pattern but never calls updateOptionState, so opening it sends
     * nothing and the option colors are not changed. Either choice stores the flag, updates the
     * label and sends type 1048581 with true whatever the format. The label's tag is not updated
     * until the next refresh.
     */
    private void showDateFormatDialog() {// 表盘时间日期格式装换
        if (dateFormatDialog == null) {
            dateFormatDialog = new IosDialog(getActivity(), R.layout.ui_ios_dialog);
        }
        final Session session = ZeronerMyApplication.getInstance().getSession();
        Window window = dateFormatDialog.getWindow();
        final TextView makePhoteTextView = (TextView) window.findViewById(R.id.make_photo);
        final TextView choosePhotoTextView = (TextView) window.findViewById(R.id.chosen_photo);
        makePhoteTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(dateFormatDialog);
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_Date_Format", false);
                dateFormatTextView.setText(getString(R.string.MM_DD));
                sendProjectCommand(1048581, true);
            }
        });
        makePhoteTextView.setText(getString(R.string.MM_DD));
        choosePhotoTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(dateFormatDialog);
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_Date_Format", true);
                dateFormatTextView.setText(getString(R.string.DD_MM));
                sendProjectCommand(1048581, true);
            }
        });
        choosePhotoTextView.setText(getString(R.string.DD_MM));
        TextView cancleButton = (TextView) window.findViewById(R.id.cancel);
        cancleButton.setTextColor(getResources().getColor(R.color.blue_font));
        showDialog(dateFormatDialog);
    }


    /**
     * Opened for the Shock row, which initView shows only on the I6 model.
     */
    private void openShockSetting() {// 震动设置
        Intent intent = new Intent(getActivity(), ShockAct.class);
        startActivity(intent);
    }

    /**
     * Same open-and-choose flow as showUnitDialog, applied to "target_colorscreen" and
     * changeColorTextView, including sending the stored flag on open.
     */
    private void showScreenDialog() {// 黑白切换
        if (screenDialog == null) {
            screenDialog = new IosDialog(getActivity(), R.layout.ui_ios_dialog);
        }

        final Session session = ZeronerMyApplication.getInstance().getSession();
        Window window = screenDialog.getWindow();
        final TextView makePhoteTextView = (TextView) window.findViewById(R.id.make_photo);
        final TextView choosePhotoTextView = (TextView) window.findViewById(R.id.chosen_photo);
        makePhoteTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(screenDialog);
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_colorscreen", false);
                changeColorTextView.setText(R.string.blcak_screen);
                updateOptionState(session, choosePhotoTextView, makePhoteTextView, 2);
            }
        });
        makePhoteTextView.setText(R.string.blcak_screen);

        choosePhotoTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(screenDialog);
                PreferenceUtil.putBoolean(getActivity(), session.getBluetoothDeviceId(), "target_colorscreen", true);
                changeColorTextView.setText(R.string.white_screen);
                updateOptionState(session, choosePhotoTextView, makePhoteTextView, 2);
            }
        });
        choosePhotoTextView.setText(R.string.white_screen);
        TextView cancleButton = (TextView) window.findViewById(R.id.cancel);

        updateOptionState(session, choosePhotoTextView, makePhoteTextView, 2);
        cancleButton.setTextColor(getResources().getColor(R.color.blue_font));
        showDialog(screenDialog);
    }

    /**
     * On the I6 model the simplified and Italian options are shown and make_photo is hidden. On
     * other models make_photo, simplified and Italian all end up hidden, leaving chosen_photo.
     * Each option sets the label and passes its code to setLanguageColors, which saves and sends
     * it.
     */
    private void showLanguageDialog() {// 语言切换
        if (languageDialog == null) {
            languageDialog = new IosDialog(getActivity(), R.layout.ui_ios_dialog);
        }
        Window window = languageDialog.getWindow();
        final TextView makePhoteTextView = (TextView) window.findViewById(R.id.make_photo);
        final TextView choosePhotoTextView = (TextView) window.findViewById(R.id.chosen_photo);
        final TextView simpleTv = (TextView) window.findViewById(R.id.simpleStyle);
        final TextView lineTv = (TextView) window.findViewById(R.id.line_simple);

        final TextView italianLine = (TextView) window.findViewById(R.id.italian_line);
        final TextView italianTv = (TextView) window.findViewById(R.id.italian_text);

        if (HeartUtils.isI6Model()) {
            //i6手环将语言列表中的中文删除
            italianLine.setVisibility(View.VISIBLE);
            italianTv.setVisibility(View.VISIBLE);
            makePhoteTextView.setVisibility(View.GONE);
            simpleTv.setVisibility(View.VISIBLE);
            lineTv.setVisibility(View.VISIBLE);
        } else {
            //i5手环将语言列表中的简体中文删除
            makePhoteTextView.setVisibility(View.VISIBLE);
            italianLine.setVisibility(View.GONE);
            italianTv.setVisibility(View.GONE);

            makePhoteTextView.setVisibility(View.GONE);
            simpleTv.setVisibility(View.GONE);
            lineTv.setVisibility(View.GONE);
        }
        simpleTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog(languageDialog);
                changeLanguageTextView.setText(R.string.simplestyle);
                setLanguageColors(2, makePhoteTextView, choosePhotoTextView, simpleTv, italianTv);
            }
        });

        simpleTv.setText(R.string.simplestyle);

        makePhoteTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(languageDialog);
                changeLanguageTextView.setText(R.string.Language_chinese);
                setLanguageColors(0, makePhoteTextView, choosePhotoTextView, simpleTv, italianTv);
            }
        });


        makePhoteTextView.setText(R.string.Language_chinese);

        choosePhotoTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(languageDialog);
                changeLanguageTextView.setText(R.string.Language_english);
                setLanguageColors(1, makePhoteTextView, choosePhotoTextView, simpleTv, italianTv);
            }
        });

        //意大利语
        italianTv.setText(getString(R.string.language_italian));
        italianTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissDialog(languageDialog);
                changeLanguageTextView.setText(R.string.language_italian);
                setLanguageColors(0xFF, makePhoteTextView, choosePhotoTextView, simpleTv, italianTv);
            }
        });

        // Highlights the stored code, default 2, before showing; this call also saves the code
        // again and sends type 1048581.
        int language = PrefsUtil.getInt(ZeronerMyApplication.getInstance(), "target_language", 0x02);
        setLanguageColors(language, makePhoteTextView, choosePhotoTextView, simpleTv, italianTv);

        choosePhotoTextView.setText(R.string.Language_english);
        TextView cancleButton = (TextView) window.findViewById(R.id.cancel);
        cancleButton.setTextColor(getResources().getColor(R.color.blue_font));
        showDialog(languageDialog);
    }

    @Override
    public void removeNotifications() {

    }

    @Override
    public void registNotifications() {

    }

    /**
     * 页面从可见变成不可见时触发
     * 页面从不可见变成可见时触发
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment becomes visible; being hidden leaves the views as they
        // are.
        if (!hidden) {//从不可见变成可见
            refreshSettings();
        }
    }
}
