/*
 * Height step of the first-run guide, shown after weight and before age. A wheel offers 130 to
 * 249, and the screen starts at 165 both on screen and in the session. Each confirmed wheel
 * selection updates the label and the session height on the main thread. Next opens
 * GuideAgeSettingAct, Back finishes, and notification type 1048619 closes the screen when the
 * guide completes.
 */
package com.jallatra.heart.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.ui.WheelView;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_guide_height_setting)
public class GuideHeightSettingAct extends IWOWNBaseAct implements View.OnClickListener
{
	@EWidget(id = R.id.tvHeight)
	private TextView tvHeight;

	@EWidget(id = R.id.preButton)
	private Button preButton;
	@EWidget(id = R.id.nextButton)
	private Button nextButton;

	@EWidget(id = R.id.iv_body)
	private ImageView ivBody;

	@EWidget(id = R.id.weelView)
	private WheelView weelView;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.preButton:
				finish();
				break;
			case R.id.nextButton:
				changeView(GuideAgeSettingAct.class);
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
		Session session=ZeronerMyApplication.getInstance().getSession();
		// Sex "1" shows the girl image; every other value shows the boy image.
		if(HeartUtils.parseNumber(session.getSex(), 0)==1){
			ivBody.setImageResource(R.drawable.girl_image);
		}else{
			ivBody.setImageResource(R.drawable.boy_image);
		}

		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		weelView = (WheelView) findViewById(R.id.weelView);
		ArrayList<String> data = new ArrayList<String>();
		// Wheel index equals height minus 130, giving 120 entries.
		for (int i = 130; i < 250; i++)
		{
			data.add(String.valueOf(i));

		}
		weelView.setData(data);
		// Index 35 is 130 + 35 = 165, matching the label and session value set below.
		weelView.setDefault(35);
		tvHeight.setText(getResources().getString(R.string.height_name,Integer.valueOf(165)));
		session.setHeight(String.valueOf(165));
		// Height is stored as the metric value, with the English height set to "0".
		session.setEnglishHeight(String.valueOf(0));
		ZeronerMyApplication.getInstance().setSession(session);
		weelView.setOnSelectListener(new WheelView.OnSelectListener()
		{
			@Override
			public void onSelected(final int id, final String value)
			{
				// Posted to the main looper so the label update runs on the UI thread whatever
				// thread calls onSelected.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						// The session is fetched again on every selection, so a value written by
						// another screen meanwhile is not overwritten with a stale copy.
						Session session = ZeronerMyApplication.getInstance().getSession();
						tvHeight.setText(getResources().getString(R.string.height_name,value));
						session.setHeight(value);
						ZeronerMyApplication.getInstance().setSession(session);
					}
				});

			}

			@Override
			public void onSelecting(int id, String value)
			{

			}
		});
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
				// Completion of the guide closes this step.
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
		// The window feature and fullscreen flag come before super.onCreate, which sets the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}


}
