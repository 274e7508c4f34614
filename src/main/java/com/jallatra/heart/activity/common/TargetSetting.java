/*
 * Shows the current user's sport groups for the paired Bluetooth device, under a header with this
 * week's date range and the summed daily goal calories. initView builds the header and hands
 * groupModels itself to TargetSettingAdapter, so refreshData, run on every onResume, updates that
 * list in place and notifies the adapter. Tapping a row opens AddActivity on that group. The swipe
 * action deletes a group and pushes the remaining groups of each affected weekday to the device.
 * Adding, editing and deleting all require a connected device.
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.adapter.TargetSettingAdapter;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.manager.ServiceRegistry;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.ui.SwipeListView;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 目标设置的Activity
 *
 */
@ELayout(Layout = R.layout.activity_target_setting)
public class TargetSetting extends IWOWNBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener , TargetSettingAdapter.OnItemActionListener {

	@EWidget(id = R.id.listView)
	private SwipeListView listView;// 运动组列表
	@EWidget(id = R.id.title)
	private TextView mTitle;
	@EWidget(id = R.id.tvRight)
	private TextView mRight;
	@EWidget(id = R.id.goBack)
	private ImageView mBack;

	/**
	 * The header text views exist only after initView inflates the header, and refreshData relies
	 * on them.
	 */
	private TextView sportEntroy;// 运动组卡路里总值
	private TextView sportDate;// 运动日期范围
	private View headerView = null;// 列表头部对象

	private List<TbV3SportGroupModel> groupModels = null;// 运动列表
	private TargetSettingAdapter groupAdapter = null;// 运动组数据适配器

	/**
	 * 删除运动组
	 * @param sportModel
	 */
	private void deleteGroup(TbV3SportGroupModel sportModel){
		try{
			// The delete runs before the weekday queries below, so each query sees the groups left
			// after this removal.
			SportGroupDao.getInstance().deleteById(sportModel.getId());// 删除运动组
			refreshData();
			// 更新要与本机同步的组提醒设置
			Session session = ZeronerMyApplication.getInstance().getSession();
			Map<String, List<TbV3SportGroupModel>> mapRecord = new HashMap<String, List<TbV3SportGroupModel>>();
			// Each number that getSetBits returns for the group's weekRepeat becomes a weekday
			// key, as a string, in the map sent to the device.
			ArrayList<Integer> arrayList = HeartUtils.getSetBits(sportModel.getWeekRepeat());
			for (int i = 0; arrayList != null && i < arrayList.size(); i++) {
				int nNumber = arrayList.get(i);
				List<TbV3SportGroupModel> modelList = SportGroupDao.getInstance().findByUserAndWeekDay(String.valueOf(session.getUid()), session.getBluetoothDeviceId(), nNumber);
				mapRecord.put(String.valueOf(nNumber), modelList);
			}
			// The map goes out in a CMD_PROJECT_PUBLIC notification; any exception in the delete
			// or sync path is only printed, and the user sees no message.
			sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048629, mapRecord));//发送组设置
			ServiceRegistry.getInstance().register(TargetSetting.this);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据
	 */
	private void refreshData(){
		Session session = ZeronerMyApplication.getInstance().getSession();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Today's week number, combined with the current year, picks the range shown as
		// "start-end" in MM.dd form; the text stays unchanged unless exactly two bounds come back.
		int nWeek = cal.get(Calendar.WEEK_OF_YEAR);
		// 日期范围显示
		String[] weekRange = DateUtil.getWeekRange(DateUtil.getDateField(System.currentTimeMillis(),Calendar.YEAR), nWeek,"MM.dd");
		if(weekRange != null && weekRange.length == 2){
			sportDate.setText(weekRange[0]+"-"+weekRange[1]);
		}
		List<TbV3SportGroupModel> list = SportGroupDao.getInstance().findAllByUser(String.valueOf(session.getUid()),session.getBluetoothDeviceId());//查询目标设置下所有组
		// A null result keeps the previous groups instead of clearing the list.
		if(list != null){
			groupModels.clear();
			groupModels.addAll(list);
			ServiceRegistry.getInstance().register(TargetSetting.this);
		}
		double calorie = SportGroupDao.getInstance().sumDailyGoalCalorie(String.valueOf(session.getUid()),session.getBluetoothDeviceId());// 统计总卡路里范围
		// The double becomes text by concatenation, so 350 prints as "350.0".
		sportEntroy.setText(getString(R.string.calerie,calorie + ""));
		groupAdapter.notifyDataSetChanged();
	}

	public void openAddPage(){

		if(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()){
			changeView(AddActivity.class);
		}else{
			showToast(R.string.iwown_not_connect);
		}
	}

	/**
	 * 删除选项
	 */
	@Override
	public void onItemAction(View v, int position) {
		// Position here is an index into groupModels as the adapter reports it, without the header
		// offset that onItemClick subtracts.
		if(position >= 0 && position < groupModels.size()){
			listView.hideRightView();
			TbV3SportGroupModel model = groupModels.get(position);
			// The first group is protected when its sport type is 1; the swipe menu is already
			// closed and nothing is deleted.
			if (position == 0 && model.getSportType() == 1) {
				showToast(R.string.activity_last_step_not_delete);
				return;
			}
			if(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()){
				deleteGroup(model);
			}else{
				showToast(R.string.iwown_not_connect);
			}
		}
	}
	
	@Override
	public void handNotification(INotification notification) {
		
	}

	@Override
	public void handleException(SoftException e) {
		
	}

	@Override
	public void initView(View rootView,Bundle savedInstanceState) {
		
		HeartUtils.setMyriadFont(mTitle);
		mTitle.setText(R.string.target_setting);
		mRight.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mRight.setVisibility(View.VISIBLE);
		mRight.setBackgroundResource(R.drawable.nav_add);
		groupModels = new ArrayList<>();
		// The adapter shares this list instance, which is why refreshData clears and refills it
		// rather than replacing it.
		groupAdapter = new TargetSettingAdapter(this.groupModels,this,listView.getRightViewWidth(),this);
		headerView = LayoutInflater.from(TargetSetting.this).inflate(R.layout.ui_target_setting_header, null);
		sportEntroy = (TextView) headerView.findViewById(R.id.tvSportEntroy);// 卡路里范围
		sportDate = (TextView)headerView.findViewById(R.id.tvSportDate);// 日期范围
		listView.addHeaderView(headerView);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		if( nId== R.id.tvRight ){
			openAddPage();
		}else if(nId== R.id.goBack ){
			finish();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The header takes list position 0, so with one header a tap at position 1 maps to
		// groupModels index 0.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0 && index < groupModels.size()) {
			if(ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()){
				TbV3SportGroupModel model = groupModels.get(index);
				Intent intent = new Intent(this,AddActivity.class);
				// The tapped group goes to AddActivity together with a marker naming this screen
				// as the source.
				intent.putExtra("Activity_From_TargetSetting","Activity_From_TargetSetting");
				intent.putExtra("mGroupModel",model);
				this.startActivity(intent);
			}else{
				showToast(R.string.iwown_not_connect);
			}
		}
	}

	@Override
	public void removeNotifications() {
	}

	@Override
	public void registNotifications() {
		
	}

	
}
