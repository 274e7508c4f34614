/*
 * Lists preset target values for one sport type and hands the tapped value back to the activity
 * that started it. initView takes the type from saved state or from the launching Intent, both
 * under "key", and setupList fills m_ListData by type. SportValueAdapter renders each value with a
 * unit suffix. A tap returns the value as an Integer extra "key" with RESULT_OK and finishes, so
 * the caller has to start this activity for a result.
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.util.HeartUtils;

import java.util.ArrayList;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_sport_type)
public class SportTypeNumAct extends IWOWNBaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@EWidget(id=R.id.title)
	private TextView mTitle;
	@EWidget(id=R.id.goBack)
	private ImageView mBack;
	@EWidget(id=R.id.listView)
	private ListView listView;
	private BaseAdapter m_Adapter;
	private ArrayList<Integer> m_ListData = null;

	public enum SportNumType{
		SPORT_NUM_TIME,
		SPORT_NUM_COUNT,
		SPORT_NUM_STEPS,
	}

	/**
	 * Default only; initView always replaces it before setupList runs, and if the Intent has no
	 * "key" extra the type becomes null, no branch in setupList matches and the list stays empty.
	 */
	private SportNumType sportType = SportNumType.SPORT_NUM_STEPS;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that initView reads first, so a recreated activity keeps its
		// type instead of rereading the Intent.
		outState.putSerializable("key", sportType);
	}

	private void setupList(){
		
		mBack.setOnClickListener(this);
		// A fresh list on each call, which the adapter below reads directly.
		m_ListData= new ArrayList<Integer>();

		//根据不同类型的运动初始化列表
		if (sportType == SportNumType.SPORT_NUM_STEPS){
			mTitle.setText(R.string.tv_sport_step);
			addStepValues();//添加运动步数列表
		}else if(sportType == SportNumType.SPORT_NUM_COUNT) {
			mTitle.setText(R.string.tv_sport_count);
			addCountValues();
		}else if(sportType == SportNumType.SPORT_NUM_TIME) {
			mTitle.setText(R.string.tv_sport_time);
			// The time type reuses the count range, so its rows read as minutes through the suffix
			// added in getView.
			addCountValues();
		}
		m_Adapter = new SportValueAdapter();
		listView.setAdapter(m_Adapter);
		listView.setOnItemClickListener(this);
		m_Adapter.notifyDataSetChanged();
	}
	
	private void addCountValues(){
		// Yields 10, 20, ... 470, which is 47 entries, because 480 fails the strict comparison.
		for (int nCount = 10; nCount < 480; nCount += 10){//从10到480以10次为增量的范围
			m_ListData.add(nCount);
		}
	}
	private void addStepValues(){
		// Yields 5000, 6000, ... 99000, which is 95 entries.
		for (int nStep = 5000; nStep < 100000; nStep += 1000){//从5000到100000以1000步为增量的范围
			m_ListData.add(nStep);

		}
	}
	

	@Override
	public void initView(View rootView,Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			sportType = (SportNumType) savedInstanceState.getSerializable("key");
		} else {
			sportType = (SportNumType) getIntent().getSerializableExtra("key");
		}
		setupList();
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		if(nId == R.id.goBack ){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Taps outside the data return nothing and leave the activity open.
		if (m_ListData != null && position >= 0 && position < m_ListData.size())
		{
			int sportValue = m_ListData.get(position);
			Intent intent = new Intent();
			intent.putExtra("key", sportValue);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {

	}

	private class SportValueAdapter  extends BaseAdapter{

		@Override
		public int getCount() {
			return m_ListData.size();
		}

		@Override
		public Object getItem(int position) {
			return m_ListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if (convertView == null)
			{
				mHolder = new ViewHolder();
				// Inflated only when there is no recycled row; the holder kept in the tag spares
				// the findViewById on reuse.
				convertView = LayoutInflater.from(SportTypeNumAct.this).inflate(R.layout.ui_sport_type_num_item, null);
				mHolder.valueView = (TextView)convertView.findViewById(R.id.tvSportValue);
				convertView.setTag(mHolder);
			}else
			{
				mHolder = (ViewHolder)convertView.getTag();
			}
			// For example, 5000 in the steps list shows as "5000" followed by the day_steps
			// string, while count values get no suffix.
			String value = String.valueOf(m_ListData.get(position));
			if (sportType == SportNumType.SPORT_NUM_STEPS){
				value += getString(R.string.day_steps);
			}else if(sportType == SportNumType.SPORT_NUM_COUNT) {
				value += "";
			}else if(sportType == SportNumType.SPORT_NUM_TIME) {
				value += getString(R.string.time_minute_name);
			}
			mHolder.valueView.setText(value);
			HeartUtils.setMyriadFont(mHolder.valueView);
			return convertView;
		}

		class ViewHolder
		{
			TextView valueView;//数值文本控件
		}

	}
}
