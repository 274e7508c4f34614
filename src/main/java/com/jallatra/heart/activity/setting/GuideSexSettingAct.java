/*
 * First screen of the first-run guide, where the user picks a sex before any other step. Choosing
 * men or women stores "0" or "1" in the application session and opens GuideWeightSettingAct. Later
 * guide screens read this value to choose their body image. Back here ends all activities through
 * the application object, and notification type 1048619 closes the screen when the guide
 * completes.
 */
package com.jallatra.heart.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.CheckPermissionsActivity;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_guide_sex_setting)
public class GuideSexSettingAct extends CheckPermissionsActivity implements View.OnClickListener
{
	@EWidget(id = R.id.llayoutWomen)
	private LinearLayout llayoutWomen;

	@EWidget(id = R.id.llayoutMen)
	private LinearLayout llayoutMen;


	@Override
	public void onClick(View v)
	{
		// Whatever view is clicked, the session is written back after the switch, even when
		// nothing in it changed.
		Session session=ZeronerMyApplication.getInstance().getSession();
		Intent intent=null;
		switch (v.getId())
		{
			case R.id.llayoutMen:
				session.setSex(String.valueOf(0));
				intent = new Intent(GuideSexSettingAct.this, GuideWeightSettingAct.class);
				startActivity(intent);
				break;
			case R.id.llayoutWomen:
				session.setSex(String.valueOf(1));
				intent = new Intent(GuideSexSettingAct.this, GuideWeightSettingAct.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		// Stored after the switch, so the sex is saved even though the next screen has already
		// been requested.
		ZeronerMyApplication.getInstance().setSession(session);
		Log.i("ssssssssssssssssssss", "initView: "+session.getSex()+" :: "+String.valueOf(1));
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
		llayoutMen.setOnClickListener(this);
		llayoutWomen.setOnClickListener(this);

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
				// The done step sends this type on completion, which removes this first step too.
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
		// The window feature must be requested before super.onCreate adds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back on the first step closes every activity the application tracks and then this one,
		// leaving the guide instead of returning to an earlier screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ZeronerMyApplication.getInstance().finishAllActivities();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
