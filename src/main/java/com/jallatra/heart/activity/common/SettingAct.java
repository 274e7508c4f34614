/*
 * Hosts SettingFragment in R.id.layout and passes activity results on to it. It registers no
 * commands and ignores notifications.
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jallatra.heart.R;
import com.jallatra.heart.fragment.main.SettingFragment;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**设置
 */
@ELayout(Layout=R.layout.activity_setting)
public class SettingAct extends IWOWNBaseAct {
	
	private SettingFragment settingFragment;
	
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result that reaches this activity is forwarded to the fragment once initView has
		// created it; before that, the result is only passed to super.
		if(settingFragment!=null){
			settingFragment.onActivityResult(requestCode, resultCode, data);
		}
	}







	@Override
	public void registNotifications() {
		
	}

	@Override
	public void removeNotifications() {
		
	}

	@Override
	public void initView(View contentView, Bundle savedInstanceState) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// An existing instance is reused, and replace swaps out whatever fragment is in
		// R.id.layout, tagging this one "setting".
		if(settingFragment == null){
			settingFragment = new SettingFragment();
		}
		transaction.replace(R.id.layout, settingFragment, "setting");
		transaction.commit();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{};
	}

	@Override
	public void handNotification(INotification notification) {
		
	}

	@Override
	public void handleException(SoftException e) {
		
	}

}
