/*
 * Lists sport types for the user to pick from and returns the choice to the caller as an activity
 * result. setupList builds the array once from SportNewType.values(), dropping three entries for
 * some device models found through BraceletDeviceDao. onSaveInstanceState and initView keep the
 * built array across recreation, so a restored screen shows the same list without filtering again.
 * Tapping a row finishes with RESULT_OK and the chosen SportNewType under the extra "key".
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.adapter.SportTypeAdapter;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.util.SportNewType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/**运动类型选择
 */
@ELayout(Layout = R.layout.activity_sport_type)
public class SportTypeActivity extends IWOWNBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
	@EWidget(id = R.id.goBack)
	private ImageView goBackButton;
	@EWidget(id = R.id.title)
	private TextView titleView;
	
	@EWidget(id = R.id.listView)
	private ListView listView;
	
	private BaseAdapter adapter;
	
	/**
	 * List positions map directly to indices of this array, which onItemClick relies on.
	 */
	private SportNewType[] sportTypes = null;
	
	
	/**初始化运动类型列表，部分设备型号去掉第1、2、4项*/
    private void setupList(){
    	 Session session =  ZeronerMyApplication.getInstance().getSession();
         // The device is looked up on every call, but it is used only while sportTypes is still
         // null.
         TbV3BraceletDeviceModel braceletDeviceModel = BraceletDeviceDao.getInstance().findDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
    	 if(sportTypes == null){
        	 sportTypes = SportNewType.values();
             if(braceletDeviceModel!=null){
                 // For these three models, the list has three fewer entries, and the rest keep
                 // their declaration order.
                 if(braceletDeviceModel.getBluetoothDeviceModel().equals("I6HR")
                         ||braceletDeviceModel.getBluetoothDeviceModel().equals("I6NH")||braceletDeviceModel.getBluetoothDeviceModel().equals("I6NI")){
                     List<SportNewType> sportNewTypes = new ArrayList<>();
                     for (int i = 0 ; i<sportTypes.length;i++){
                         // Indices follow SportNewType.values() declaration order: 1, 2 and 4 are
                         // sit-ups, push-ups and pull-ups.
                         if(i==4||i==1||i==2){
                             continue;
                         }
                         sportNewTypes.add(sportTypes[i]);
                     }
                    sportTypes = sportNewTypes.toArray(new SportNewType[sportNewTypes.size()]);
                 }
             }
         }
         titleView.setText(R.string.tv_sport_type);
         // A new adapter is built on every call from whichever array is current.
         adapter = new SportTypeAdapter(this, sportTypes);
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(this);
		 goBackButton.setOnClickListener(this);
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once setupList has built the array; initView reads it back under the same
		// key.
		if(sportTypes != null){
			outState.putSerializable("key", sportTypes);
		}
	}


	@Override
	public void initView(View contentView, Bundle savedInstanceState) {
		if(savedInstanceState != null){
			// Older platforms unparcel the array as an Object[], so it is copied into a SportNewType[].
			Object[] saved = (Object[])savedInstanceState.getSerializable("key");
			sportTypes = saved == null ? null : Arrays.copyOf(saved, saved.length, SportNewType[].class);
		}
		setupList();

	}


	@Override
	public String[] listNotificationInterests() {
		return new String[0] ;
	}

	@Override
	public void handNotification(INotification notification) {
		
	}





	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.goBack){
			finish();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the array are ignored, and the screen stays open.
		if(sportTypes!=null && position>=0 && position<sportTypes.length){
			SportNewType sportNewType = sportTypes[position];
			Intent intent = new Intent();
	        // An enum is Serializable, so this stores the constant as a Serializable extra for the
	        // caller to read back.
	        intent.putExtra("key", sportNewType);
	        setResult(RESULT_OK, intent);
	        finish();
		}
	}
   
}
