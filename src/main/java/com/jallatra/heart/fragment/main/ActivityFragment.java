/*
 * Shows a paged list of sport records under a header with total calories and per-type completion
 * badges, driven by framework notifications. Each load sends CMD_GET_ACTIVITY_DATA with a page
 * index to the ActivityDataCmd registered under that name, and the answer is handled when
 * RES_GET_ACTIVITY_DATA arrives. pageIndex is the shared state: pull-down, showing the fragment
 * again and a step update for today reset it to 0, and pull-up raises it by one. A reply for page
 * 0 clears the list and refreshes the header; replies for later pages only append. initView binds
 * the header views before sending the first request, so the reply handler finds them set.
 */
package com.jallatra.heart.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.activity.common.TargetSetting;
import com.jallatra.heart.adapter.BadgeAdapter;
import com.jallatra.heart.adapter.SportRecordAdapter;
import com.jallatra.heart.command.ActivityDataCmd;
import com.jallatra.heart.model.SportTypeStateModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.ui.LoadingDialog;
import com.jallatra.heart.ui.NoScrollGridView;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.widget.PullToRefresh.PullToRefreshListView;
import org.aiven.framework.view.widget.PullToRefresh.base.PullToRefreshBase;

/**
 * initView uses the EWidget fields without looking them up, so they are filled from the annotated
 * ids before it runs.
 */
@ELayout(Layout = R.layout.fragment_activity)
public class ActivityFragment extends IWOWNBaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Inflated once and added as a list header, so the summary scrolls together with the records.
	 */
	private View headerLayout = null;

	@EWidget(id = R.id.goBack)
	private ImageView backView;
	@EWidget(id = R.id.title)
	private TextView titleView;
	@EWidget(id = R.id.btnAdd)
	private Button addView;
	@EWidget(id = R.id.pull_refresh_list)
	private PullToRefreshListView pullToRefreshListView;

	private TextView totalCaloriesView;
	private NoScrollGridView sportTypeGridView;
	private TextView completeTipView;

	/**
	 * Shared by reference with SportRecordAdapter, so clearing or appending here and then
	 * notifying the adapter redraws the rows.
	 */
	private ArrayList<TbV3SportModel> dataList = null;
	/**
	 * Backing list of BadgeAdapter; updateSummary refills it in place so the adapter keeps the
	 * same reference.
	 */
	private ArrayList<SportTypeStateModel> sportTypeList = null;

	private SportRecordAdapter activityAdapter = null;
	private BadgeAdapter sportTypeAdapter = null;

	/**
	 * Zero-based page last requested; 0 means start over and also refresh the header.
	 */
	private int pageIndex = 0;
	private LoadingDialog loadingDialog;

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "RES_GET_ACTIVITY_DATA", "RES_PROJECT_PUBLIC" };
	}

	@Override
	public void handNotification(INotification notification) {
		String name = notification.getName();
		if ("RES_GET_ACTIVITY_DATA".equals(name)) {
			handleActivityData(notification);
		} else if ("RES_PROJECT_PUBLIC".equals(name)) {
			// Only type 1048625 on the public channel leads to a reload; every other type is
			// ignored here.
			if (notification.getType() == 1048625) {
				handleSportStepsUpdate(notification);
			}
		}
	}

	@Override
	public void handleException(SoftException notification) {
	}

	@Override
	public void initView(View parent, Bundle savedInstanceState) {
		dataList = new ArrayList<TbV3SportModel>();
		sportTypeList = new ArrayList<SportTypeStateModel>();
		backView.setVisibility(View.GONE);
		titleView.setText(R.string.tv_activity);
		addView.setOnClickListener(this);
		headerLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.ui_activity_header_item, null);
		activityAdapter = new SportRecordAdapter(getActivity(), dataList);
		pullToRefreshListView.setOnRefreshListener(this);
		// BOTH enables pull-down, which reloads from page 0, and pull-up, which asks for the next
		// page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listView = pullToRefreshListView.getRefreshableView();
		// The header goes in before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerLayout);
		listView.setAdapter(activityAdapter);
		bindViews(headerLayout);
		// The loading dialog stays up until handleActivityData dismisses it on the first reply.
		getLoadingDialog().show(R.string.loading);
        showDialog(getLoadingDialog());
		requestActivityData(pageIndex);
	}

	/**
	 * The page index travels as an Integer in the notification body; a failure to send is only
	 * printed, and no retry follows.
	 */
	private void requestActivityData(int pageIndex) {
		try {
			sendNotification(new Notification("CMD_GET_ACTIVITY_DATA", mediatorName, Integer.valueOf(pageIndex)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void bindViews(View headerLayout) {
		totalCaloriesView = (TextView) headerLayout.findViewById(R.id.tvTotalCalValue);
		sportTypeGridView = (NoScrollGridView) headerLayout.findViewById(R.id.gridView);
		completeTipView = (TextView) headerLayout.findViewById(R.id.tvErrorTip);
		// The empty tip lives in the header, so it shows above the records rather than replacing
		// the list.
		refreshEmptyTip = headerLayout.findViewById(R.id.header_childone);
		
		HeartUtils.setMyriadFont(new TextView[] {totalCaloriesView,completeTipView});
	}

	/**
	 * Both header parts are optional: a missing or null key leaves that part as it was. Calories
	 * are truncated, so 123.9 shows as 123. Completion counts badges whose isCompleate is true;
	 * with 5 types and 3 complete the tip gets 5 and 3, and an empty list counts as all complete
	 * because 0 equals 0.
	 */
	private void updateSummary(HashMap<String, Object> dataMap) {
		try {
			if (dataMap.containsKey("sportCalories")
					&& null != dataMap.get("sportCalories")) {
				// A value that is not a Double fails the cast and falls into the catch, which also
				// skips the badge update below.
				double calories = (Double) dataMap.get("sportCalories");
				totalCaloriesView.setText(getString(R.string.calerie, (int)calories));
			}

			if (dataMap.containsKey("sportNewTypeArrayList")
					&& null != dataMap.get("sportNewTypeArrayList")) {
				ArrayList<SportTypeStateModel> list = (ArrayList<SportTypeStateModel>) dataMap
						.get("sportNewTypeArrayList");
				if (list != null) {
					int allSports = list.size();
					int completedSports = 0;

					for (SportTypeStateModel sportTypeState : list) {
						if (sportTypeState.isCompleate()) {
							completedSports += 1;
						}
					}
					if (allSports == completedSports) {
						completeTipView.setText(R.string.today_compleate);
					} else {
						completeTipView.setText(getString(
								R.string.today_not_compleate_num, allSports,
								completedSports));
					}

					sportTypeGridView.setVisibility(View.VISIBLE);
					sportTypeList.clear();
					sportTypeList.addAll(list);
					// The adapter is created on the first summary only; later calls only notify
					// it.
					if (null == sportTypeAdapter) {
						sportTypeAdapter = new BadgeAdapter(getActivity(),
								sportTypeList);
						sportTypeGridView.setAdapter(sportTypeAdapter);
					}
					sportTypeAdapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 当天步数更新时重新加载第一页数据
	 */
	private void handleSportStepsUpdate(INotification notification) {
		// Payloads that are null or not a HashMap are dropped.
		if ((null == notification.getObj())
				|| !(notification.getObj() instanceof HashMap<?, ?>)) {
			return;
		}
		HashMap<String, Object> map = (HashMap<String, Object>) notification
				.getObj();
		SportType type = (SportType) map.get("type");
		// Both dates are yyyyMMdd strings, so the equality check matches only updates for the
		// current day.
		String currentDay = map.get("date").toString();
		String today = DateUtil.format(System.currentTimeMillis(),
				"yyyyMMdd");
		// Only a step update for today resets to page 0; other sport types or days leave the list
		// alone.
		if (type == SportType.SPORT_STEPS ) {
			if(currentDay.equals(today))
			{
				pageIndex = 0;
				requestActivityData(pageIndex);
			}
		}
	}


	private void handleActivityData(INotification notification) {
		try {
			// The dialog is dismissed before any parsing, so a malformed reply still clears it.
			dismissDialog(getLoadingDialog());
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataMap = (HashMap<String, Object>) notification
					.getObj();
			// data_value carries the page the reply is for; page 0 clears the old rows and
			// refreshes the header, and other pages append to what is already there.
			int index = (Integer) dataMap.get("data_value");
			if (index == 0) {
				dataList.clear();
				// 更新上部分数据
				updateSummary(dataMap);
			}

			if (null != dataMap && dataMap.get("dataList") != null) {
				ArrayList<TbV3SportModel> list = (ArrayList<TbV3SportModel>) dataMap
						.get("dataList");
				if (list != null && !list.isEmpty()) {
					dataList.addAll(list);
				}

				// The tip and toast depend on the whole accumulated list, not only this page, so
				// an empty later page keeps the rows already shown.
				if (null != dataList && !dataList.isEmpty()) {
					if (refreshEmptyTip.getVisibility() == View.VISIBLE)
						refreshEmptyTip.setVisibility(View.GONE);
				} else {
					showToast(R.string.no_data);
					if (refreshEmptyTip.getVisibility() == View.GONE)
						refreshEmptyTip.setVisibility(View.VISIBLE);
				}
				// Invalidated rather than changed, so the list view rebuilds its rows from the new
				// data.
				activityAdapter.notifyDataSetInvalidated();
			}
			// Ends the pull spinner for either direction, even when the reply had no dataList.
			pullToRefreshListView.onRefreshComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Coming back into view starts over: rows are cleared at once so stale data doesn't
			// show while page 0 is reloaded.
			pageIndex = 0;
			if (dataList != null) {
				dataList.clear();
				activityAdapter.notifyDataSetChanged();
			}
			requestActivityData(pageIndex);
		}
	}

	@Override
	public void registNotifications() {
		// Binds the command that serves page requests; removeNotifications undoes it under the
		// same name.
		registNotification("CMD_GET_ACTIVITY_DATA",
				new ActivityDataCmd());
	}

	@Override
	public void removeNotifications() {
		removeNotification("CMD_GET_ACTIVITY_DATA");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAdd) {
			openTargetSetting();
		}
	}

	private void openTargetSetting() {
		Intent intent = new Intent(getActivity(), TargetSetting.class);
		startActivity(intent);
	}

	private View refreshEmptyTip;
    /**
     * Created lazily on first use, so it needs an attached activity at that moment.
     */
    public LoadingDialog getLoadingDialog(){
        if ( loadingDialog==null ){
             loadingDialog=new LoadingDialog(getActivity());
         }
         return loadingDialog;
     }
	 @Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The last-updated label shows the date and time of this pull, abbreviated.
			String label = DateUtils.formatDateTime(
					ZeronerMyApplication.getInstance(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_ABBREV_ALL);
				
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			pageIndex = 0;
			requestActivityData(pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before sending, so the reply carries a nonzero index and is appended.
		pageIndex += 1 ;
		requestActivityData(pageIndex);
	}

}
