/*
 * Shows the age step of the first-run guide, which runs sex, weight, height, age, then done. The
 * body image follows the sex saved in the session, and the picker view fills in the age text. Next
 * opens GuideDoneSettingAct and Back finishes this screen. Every earlier guide screen, and this
 * one, finishes when notification type 1048619 arrives, which the done step sends on completion.
 */
package com.jallatra.heart.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.ui.TimePickerView;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_guide_age_setting)
public class GuideAgeSettingAct extends IWOWNBaseAct implements View.OnClickListener
{
	@EWidget(id = R.id.timePickerView)
	private TimePickerView timePickerView;
	@EWidget(id = R.id.tvAge)
	private TextView tvAge;

	@EWidget(id = R.id.preButton)
	private Button preButton;
	@EWidget(id = R.id.nextButton)
	private Button nextButton;
	@EWidget(id = R.id.iv_body)
	private ImageView ivBody;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.preButton:
				finish();
				break;
			case R.id.nextButton:
				changeView(GuideDoneSettingAct.class);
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
		Session session = ZeronerMyApplication.getInstance().getSession();
		// A sex of "1" picks the girl image; any other value, unparsable ones included, picks the
		// boy image.
		if (HeartUtils.parseNumber(session.getSex(), 0) == 1)
		{
			ivBody.setImageResource(R.drawable.girl_image);
		}else{
			ivBody.setImageResource(R.drawable.boy_image);
		}

		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// The picker writes the chosen age into tvAge itself and stores the birth date in the session.
		timePickerView.setTextAge(tvAge);
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[]{"RES_PROJECT_PUBLIC"};
	}

	@Override
	public void handNotification(INotification iNotification)
	{
		String cmd = iNotification.getName();
		if ("RES_PROJECT_PUBLIC".equals(cmd))
		{
			switch (iNotification.getType())
			{
				// Closes this step once the done step reports the guide finished, so it is not
				// left in the back stack.
				case 1048619:
					finish();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void handleException(SoftException softException)
	{


	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		fullScreen = true;
		// The title feature and fullscreen flag are set before super.onCreate, because the window
		// feature must be requested before the layout is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}


}
