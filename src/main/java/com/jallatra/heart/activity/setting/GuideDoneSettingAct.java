/*
 * Last step of the first-run guide, where the user sets a daily step target that starts at 10000.
 * Tapping the target or its tip opens SportTypeNumAct under request code 292, and onActivityResult
 * copies the chosen number back into the text. Next saves the target to the session and to
 * preferences, sends notification type 1048619 so the earlier guide screens finish, opens
 * NewFrameAct and marks the guide done. On its first ever creation it also starts the notification
 * listener service.
 */
package com.jallatra.heart.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseAct;
import com.jallatra.heart.activity.common.NewFrameAct;
import com.jallatra.heart.activity.common.SportTypeNumAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.service.MyNotificationListenerService;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_guide_done)
public class GuideDoneSettingAct extends IWOWNBaseAct implements View.OnClickListener
{
	@EWidget(id = R.id.tv_target)
	private TextView tvStepsTarget;

	@EWidget(id = R.id.tv_target_tip)
	private TextView  target_tip;
	@EWidget(id = R.id.btnPre)
	private Button btnPre;
	@EWidget(id = R.id.btnNext)
	private Button btnNext;




	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnPre:
				finish();
				break;
			case R.id.tv_target:
			case R.id.tv_target_tip:
				openSportTypePicker();
				break;
			case R.id.btnNext:
				Session session=ZeronerMyApplication.getInstance().getSession();
				// Falls back to 10000 if the text is not a number.
				session.setTargetSteps(HeartUtils.parseIntOrDefault(tvStepsTarget.getText().toString(),10000));
				ZeronerMyApplication.getInstance().setSession(session);

				PrefsUtil.putString(GuideDoneSettingAct.this, "target_steps", tvStepsTarget.getText().toString());
				// The sex, weight, height and age screens finish on this type, so the guide stack
				// empties.
				sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048619, true));
				changeView(NewFrameAct.class);
				// Once set, this flag records that the guide has been completed.
				PrefsUtil.putBoolean(GuideDoneSettingAct.this, "PARAM_GUIDE_SETTING_DONE", true);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void registNotifications()
	{

	}

	@Override
	public void removeNotifications()
	{


	}

	@Override
	public void initView(View layoutView, Bundle savedInstanceState)
	{
		btnPre.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		target_tip.setOnClickListener(this);
		tvStepsTarget.setOnClickListener(this);
		tvStepsTarget.setText(String.valueOf(10000));

	}

	@Override
	public String[] listNotificationInterests()
	{
		// Registers no interests, so it ignores its own completion notification and finishes
		// itself after Next.
		return new String[0];
	}

	@Override
	public void handNotification(INotification iNotification)
	{


	}

	@Override
	public void handleException(SoftException softException)
	{


	}

	private void openSportTypePicker(){

		Intent intent=new Intent(GuideDoneSettingAct.this,SportTypeNumAct.class);
		intent.putExtra("key",SportTypeNumAct.SportNumType.SPORT_NUM_STEPS);
		startActivityForResult(intent,292);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the picker returns without a result, for example on Back.
		if(data==null){
			return;
		}
		if(resultCode==RESULT_OK&&requestCode==292){
			// A missing "key" extra shows 0.
			int value=data.getIntExtra("key",0);
			tvStepsTarget.setText(String.valueOf(value));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		fullScreen = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		boolean firstUse = PrefsUtil.getBoolean(GuideDoneSettingAct.this, "FIRST_USE", true);
		if (firstUse)
		{
			Intent inService = new Intent(GuideDoneSettingAct.this, MyNotificationListenerService.class);
			// From Android O on, a service started while the app may be in the background has to
			// be started as a foreground service.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				GuideDoneSettingAct.this.startForegroundService(inService);
			} else
			{
				GuideDoneSettingAct.this.startService(inService);
			}
			// Cleared so later creations skip starting the service.
			PrefsUtil.putBoolean(GuideDoneSettingAct.this, "FIRST_USE", false);
		}
	}


}
