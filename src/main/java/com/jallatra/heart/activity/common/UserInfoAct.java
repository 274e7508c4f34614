/*
 * Edits the user's profile: nickname, sex, birthday, height and weight, in metric or imperial
 * units according to the per-device "target_yingzhi" preference. initView fills the form from the
 * session. The save button runs validateInput and then saveUserInfo, which stores the session
 * locally and sends CMD_UPDATE_USER_INFO. When a device is connected, it also sends body data to
 * that device before finishing. registNotifications binds that command to UpdateUserInfoCommand,
 * and the RES_UPDATE_USER_INFO reply reaches onUpdateResult through handNotification.
 */
package com.jallatra.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.command.UpdateUserInfoCommand;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.AppDataUtils;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.util.imp.DevicesUtils;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 修改用户信息的Activity
 */
@ELayout(Layout = R.layout.activity_user_info)
public class UserInfoAct extends IWOWNBaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	@EWidget(id = R.id.goBack)
	private ImageView mBack;
	@EWidget(id = R.id.title)
	private TextView mTitle;
	@EWidget(id = R.id.tvRight)
	private TextView mRight;
	@EWidget(id = R.id.rdGroup)
	private RadioGroup rdGroup;
	@EWidget(id = R.id.rbMan)
	private RadioButton rbMan;
	@EWidget(id = R.id.rbWoMan)
	private RadioButton rbWoman;
	@EWidget(id = R.id.birthdayLayout)
	private RelativeLayout birthdayLayout;// 生日选择layout
	@EWidget(id = R.id.tvBirthday)
	private TextView tvBirthday;
	@EWidget(id = R.id.etWeightName)
	private EditText etWeightName;
	@EWidget(id = R.id.etNickName)
	private EditText etNickName;
	@EWidget(id = R.id.etHeightName)
	private EditText etHeightName;// 身高
	@EWidget(id = R.id.appVersionTextView)
	private TextView mVersionNumTextView;
	@EWidget(id = R.id.ll_root)
	private LinearLayout mRootView;

	// 性别选择
	private int checkId = 0;

	private void onUpdateResult(INotification notification){
		HashMap<String, Object> result = (HashMap<String, Object>) notification
				.getObj();
		// On success the form values are copied into the session again, with "170" and "70"
		// standing in for an empty height or weight, then persisted before the screen closes;
		// otherwise the reply's STATUS text is shown as a toast.
		Boolean success = (Boolean) result.get("SUCCESS");
		if (success) {
			// 更新成功后将个人信息同步到本地数据
			Session session = ZeronerMyApplication.getInstance().getSession();
			session.setBirth(tvBirthday.getText().toString());
			session.setHeight(HeartUtils.emptyToDefault(etHeightName.getText().toString().trim(), "170"));
			session.setNick_name(etNickName.getText().toString().trim());
			session.setSex(checkId+"");
			session.setWeight(HeartUtils.emptyToDefault(etWeightName.getText().toString().trim(),"70"));
			PrefsUtil.putObject(this, "PARAM_SESSION",session);
			ZeronerMyApplication.getInstance().setSession(session);
			finish();
		} else {
			String strErrorMessage = result.get("STATUS").toString();
			showToast(strErrorMessage);
		}
	}

	/**
	 * 校验用户输入
	 */
	private boolean validateInput(){
		// Checks run in order and only the first failure is reported: nickname, then a birthday
		// still showing the placeholder, then weight and height for the active unit system.
		int warmTipId = 0;
		boolean showWarm = true;
		// 数据合法性校验
		boolean englishUnit = PreferenceUtil.getBoolean(this,ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId() ,"target_yingzhi");//是否使用英制单位
		if (HeartUtils.isEmptyString(etNickName.getText().toString().trim())) {
			warmTipId = R.string.input_nick_name;

		} else if (tvBirthday.getText().toString().equals(getResources().getString(R.string.plsase_choosen))) {
			warmTipId = R.string.input_birthday;

		}else {
			if(englishUnit){
				if (HeartUtils.isEmptyString(etWeightName.getText().toString().trim())) {
					warmTipId = R.string.input_weight_english;

				} else if (HeartUtils.parseNumber(etWeightName.getText().toString().trim(), 66.0) < 66.0
						|| HeartUtils.parseNumber(etWeightName.getText().toString().trim(), 66.0) > 550.0) {
					warmTipId = R.string.input_weight_tip_english;

				} else if (HeartUtils.isEmptyString(etHeightName.getText().toString().trim())) {
					warmTipId = R.string.input_height_english;

				} else if (HeartUtils.parseNumber(etHeightName.getText().toString().trim(), 51.0)  < 51.0
						||HeartUtils.parseNumber(etHeightName.getText().toString().trim(), 51.0)  > 98.0) {
					warmTipId = R.string.input_height_tip_english;

				}else {
					showWarm = false;
				}
			} else{
				if(englishUnit){
					showWarm = false;
				} else {
					if (HeartUtils.isEmptyString(etWeightName.getText().toString().trim())) {
						warmTipId = R.string.input_weight;

					} else if (HeartUtils.parseNumber(etWeightName.getText().toString().trim(), 30.0)  < 30.0
							|| HeartUtils.parseNumber(etWeightName.getText().toString().trim(), 30.0)  > 250.0) {
						warmTipId = R.string.input_weight_tip;

					} else if (HeartUtils.isEmptyString(etHeightName.getText().toString().trim())) {
						warmTipId = R.string.input_height;

					} else if (HeartUtils.parseNumber(etHeightName.getText().toString().trim(), 100.0)  < 100.0
							|| HeartUtils.parseNumber(etHeightName.getText().toString().trim(), 100.0)  > 250.0) {
						warmTipId = R.string.input_height_tip;

					} else {
						showWarm = false;
					}
				}
			}
		}
		// warmTipId is nonzero on this path, because every branch that leaves showWarm true also
		// sets it.
		if (showWarm) {
			showToast(warmTipId);
			return false;
		}
		return  true;
	}

	/**
	 * 保存用户信息
	 */
	private void saveUserInfo(){
		Session session = ZeronerMyApplication.getInstance().getSession();
		// Birthday, nickname and sex are stored the same way in both unit systems; only height and
		// weight go to separate imperial or metric fields.
		session.setBirth(tvBirthday.getText().toString());
		session.setNick_name(etNickName.getText().toString().trim());
		session.setSex(checkId+"");
		boolean englishUnit = PreferenceUtil.getBoolean(this,ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId() ,"target_yingzhi");//是否使用英制单位

		if(englishUnit){
			session.setEnglishHeight(etHeightName.getText().toString().trim());
			session.setEnglishWeight(etWeightName.getText().toString().trim());
		}else{
			session.setHeight(etHeightName.getText().toString().trim());
			session.setWeight(etWeightName.getText().toString().trim());
		}
		PrefsUtil.putObject(this, "PARAM_SESSION",session);
		ZeronerMyApplication.getInstance().setSession(session);
		// The saved profile goes to the server too (RES_UPDATE_USER_INFO answers).
		sendNotification(new Notification("CMD_UPDATE_USER_INFO", mediatorName, AppDataUtils.profileRequest(session)));

		// 个人信息更新计算卡路里
		if(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()){
			Map<String,Object> map = new HashMap<>();
			int height;
			double weight;
			if(englishUnit){
				// Imperial entries go through HeartUtils conversions before parsing, while metric
				// entries are parsed with 170 and 60 as the defaults passed to parseNumber.
				height = (int)HeartUtils.parseNumber(HeartUtils.toScaledValue(etHeightName.getText().toString().trim()),0.0);
				weight = HeartUtils.parseNumber(HeartUtils.toKilograms(etWeightName.getText().toString().trim()),0.0);
			}else{
				height = (int)HeartUtils.parseNumber(etHeightName.getText().toString().trim(),170.0);
				weight = HeartUtils.parseNumber(etWeightName.getText().toString().trim(),60.0);
			}
			// Weight is truncated, so 65.8 becomes 65.
			int intWeight = (int)weight;
			map.put("height",height);
			map.put("weight",intWeight);
			// true means man, matching checkId 0.
			map.put("sex",checkId==0 );
			// The age field carries the birth string, or a fixed default string when the session
			// has none; goal is the stored step target as a string, "10000" by default.
			map.put("age",HeartUtils.isEmptyString(ZeronerMyApplication.getInstance().getSession().getBirth()) ? "1987-08-30"
					: ZeronerMyApplication.getInstance().getSession().getBirth());
			map.put("goal", PrefsUtil.getString(this,"target_steps","10000"));

			sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048580, map));
		}
		// The toast, cache clear and finish follow the sends directly, so saving does not wait for
		// the server reply.
		showToast(R.string.save_success);
		AppDataUtils.clearCache();
		finish();
	}

	/**
	 * 显示生日选择器
	 */
	private void showBirthdayPicker(){
		int year;
		int monthOfYear;
		int dayOfMonth;
		//解析存储spf中的日期
		if (tvBirthday.getText().toString().equals(getResources().getString(R.string.plsase_choosen))) {
			year = DateUtil.getDateField(System.currentTimeMillis(),Calendar.YEAR);
			monthOfYear = DateUtil.getDateField(System.currentTimeMillis(),Calendar.MONTH)-1;
			dayOfMonth = DateUtil.getDateField(System.currentTimeMillis(),Calendar.DATE);

		}
		else {
			long birthdayMillis = DateUtil.parseDate(tvBirthday.getText().toString(),"yyyy-MM-dd");
			year = DateUtil.getDateField(birthdayMillis, Calendar.YEAR);
			monthOfYear = DateUtil.getDateField(birthdayMillis, Calendar.MONTH)-1;
			dayOfMonth = DateUtil.getDateField(birthdayMillis, Calendar.DATE);
		}
		// 年份最小为1920
		if(year < 1920){
			year = 1920;
		}
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
				datePickerDialog.dismiss();
				// The month is incremented and both parts are padded, so month 4 and day 7 give
				// "-05-07" after the year.
				String text = year+"-"+HeartUtils.padTwoDigits(monthOfYear+1)+"-"+HeartUtils.padTwoDigits(dayOfMonth);
				tvBirthday.setText(text);
			}
		}, year,monthOfYear , dayOfMonth);
		// The dialog fragment is not shown once the activity is finishing.
		if (!isFinishing()) {
			datePickerDialog.show(getSupportFragmentManager(), "pickerDialog");
		}
	}

	@Override
	public void handNotification(INotification notification) {
		String cmdName = notification.getName();
		if ("RES_UPDATE_USER_INFO".equals(cmdName)) {
			onUpdateResult(notification);
		}
	}

	@Override
	public void handleException(SoftException e) {

	}

	@Override
	public void initView(View rootView,Bundle savedInstanceState) {
		HeartUtils.applyFontRecursively(mRootView);
		mBack.setOnClickListener(this);
		mTitle.setText(R.string.update_user_info);
		birthdayLayout.setOnClickListener(this);
		// This listener is attached before the radio buttons are set below, so setChecked there
		// also updates checkId through onCheckedChanged.
		rdGroup.setOnCheckedChangeListener(this);
		mRight.setText(R.string.save);
		mRight.setOnClickListener(this);
		mRight.setVisibility(View.VISIBLE);
		Session session = ZeronerMyApplication.getInstance().getSession();
		etNickName.setText(HeartUtils.emptyToDefault(session.getNick_name(), ""));
		etNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Each editable field is cleared when it gains focus, so a value is always
					// retyped in full.
					etNickName.setText("");
				}
			}
		});
		tvBirthday.setText(HeartUtils.emptyToDefault(session.getBirth(),getResources().getString(R.string.plsase_choosen)));	
		
		boolean target_yingzhi = PreferenceUtil.getBoolean(this,session.getBluetoothDeviceId(),"target_yingzhi");//是否使用英制单位
		// The unit choice only adds the imperial hints here; both branches make the same
		// updateUnitText calls and attach the same clearing focus listeners.
		if(target_yingzhi){
			etWeightName.setHint(R.string.input_weight_english);
			etHeightName.setHint(R.string.input_height_english);
			HeartUtils.updateUnitText(etWeightName,10001);
			HeartUtils.updateUnitText(etHeightName,10000);
			etWeightName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						etWeightName.setText("");
					}
				}
			});

			etHeightName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						etHeightName.setText("");
					}
				}
			});
		}
		else {
			HeartUtils.updateUnitText(etWeightName,10001);
			HeartUtils.updateUnitText(etHeightName,10000);
			etHeightName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						etHeightName.setText("");
					}
				}
			});
			etWeightName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						etWeightName.setText("");
					}
				}
			});

		}

		// A sex value that parses to 0, or the default 0, selects man; any other value selects
		// woman.
		if(HeartUtils.parseIntOrDefault(session.getSex(), 0) == 0){
			rbMan.setChecked(true);
			rbWoman.setChecked(false);
		}else{
			rbMan.setChecked(false);
			rbWoman.setChecked(true);
		}	
		mVersionNumTextView.setText(DevicesUtils.getVersion(this));
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "RES_UPDATE_USER_INFO" };
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rbMan:// 男
				checkId = 0;
				break;
			case R.id.rbWoMan:// 女
				checkId = 1;
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		 if(nId == R.id.birthdayLayout ){
			 showBirthdayPicker();
		}   else if( nId == R.id.tvRight ){
			// Nothing is saved unless every check passes, and validateInput has already shown the
			// reason for a failure.
			if (validateInput()){
				saveUserInfo();
			}
		}else if(nId == R.id.goBack ){
			finish();
		}
	}


	@Override
	public void removeNotifications() {
		// This removal mirrors the registration in registNotifications, so the command binding
		// lasts only as long as this screen is registered.
		removeNotification("CMD_UPDATE_USER_INFO");
	}

	@Override
	public void registNotifications() {
		registNotification("CMD_UPDATE_USER_INFO", new UpdateUserInfoCommand());
	}
}
