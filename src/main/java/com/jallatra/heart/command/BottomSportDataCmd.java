/*
 * Answers a request for the bottom sport summary (steps, distance, calories, activity time) on a
 * worker thread and posts the totals as RES_GET_BOTTOM_SPORT_DATA. The request map carries "key"
 * (day, week, month or year) and "data_value". For a day, a stored daily total is read; if none
 * exists, the four totals are summed from sport chart data, saved as a new total record and
 * returned. Week, month and year totals come from a chart-data map in SportTotalDao. The
 * notification and startTime fields link excute's worker to handleCompleted, so excute must run
 * first.
 */
package com.jallatra.heart.command;

import com.jallatra.heart.data.SleepDao;
import com.jallatra.heart.data.SportDataManager;
import com.jallatra.heart.data.SportTotalDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class BottomSportDataCmd extends ComplexCmd{

	/**
	 * Kept by excute so handleCompleted can address the result to the requesting mediator.
	 */
	private INotification notification;
	/**
	 * Written by the worker thread and read in handleCompleted to log how long the query took.
	 */
	private long startTime = 0;
	
	/**
	 * Returns an empty model when no sport record exists for the day or a step throws; the caller
	 * saves whatever comes back. Year, month, day, week and date are copied from the stored sport
	 * record, and the totals from the summed values passed in.
	 */
	private TbV3SportTotalModel buildTotalModel(Session session,String day,int cal,int distance,int steps,int time){
		TbV3SportTotalModel totalModel = new TbV3SportTotalModel();
		
		try {
			TbV3SportModel tb = SportDataManager.getInstance().findSportByDate(day);
			if(tb != null){
				// A day string that fails to parse becomes 0 and is passed on as the day key.
				HashMap<String,Object> m = SleepDao.getInstance().getSleepTimeRange("TAG_DATE_DAY",HeartUtils.parseLongOrDefault(day, 0));
				
				totalModel.setUid(String.valueOf(session.getUid()));
				totalModel.setBluetoothDeviceId(session.getBluetoothDeviceId());
				totalModel.setTotalCalories(0.0);
				totalModel.setTotalSteps(0.0);
				totalModel.setEnd_time(0);
				totalModel.setStart_time(0);
				totalModel.setSportType( 1 );
				totalModel.setWeek(tb.getWeek());
				totalModel.setSportCalories(cal);
				totalModel.setSportDistances(distance);
				totalModel.setSportSteps(steps);
				totalModel.setActivity_time(time);
				totalModel.setYear(tb.getYear()); 
				totalModel.setMonth(tb.getMonth());
				totalModel.setDay(tb.getDay() );  
				// If the sleep map lacks "DURING", the exception is caught and the model stays
				// filled only up to this point.
				totalModel.setSleepTime(HeartUtils.parseIntOrDefault(m.get("DURING").toString(), 0));
				totalModel.setCount(0);
				totalModel.setDate(tb.getDate());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return totalModel;
	}
	
	/**
	 * Returns a TbV3SportTotalModel for a day, a HashMap<String,Double> for week, month or year,
	 * and null for any other key.
	 */
	private Object queryBottomSportData(String key,String value){
		
		Session session = ZeronerMyApplication.getInstance().getSession();
		
		if(key.equals("TAG_DATE_DAY")){
			TbV3SportTotalModel totalModel = SportTotalDao.getInstance().findByDateAndType(HeartUtils.parseLongOrDefault(value, 0), 1,String.valueOf(session.getUid()),session.getBluetoothDeviceId());
			
			// A stored record with zero activity time is backfilled from raw activity data. It is
			// written back only when the recomputed time is nonzero, so a day with no activity
			// stays at 0.
			if(totalModel != null && totalModel.getActivity_time() == 0){
				int time = SportDataManager.getInstance().getTotalActivity(HeartUtils.parseLongOrDefault(value, 0),String.valueOf(session.getUid()),session.getBluetoothDeviceId());
				if(time != 0){
					totalModel.setActivity_time(time);
					SportTotalDao.getInstance().update(totalModel,HeartUtils.parseLongOrDefault(value, 0),1,String.valueOf(session.getUid()),session.getBluetoothDeviceId());
				}
			}
			return totalModel;
		}
		
		if(key.equals("TAG_DATE_WEEK") || key.equals("TAG_DATE_MONTH") || key.equals("TAG_DATE_YEAR")){
			
			// Week and month values are read within the current calendar year.
			int year = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
			
			HashMap<String,Double> totalModel = null;
			if(key.equals("TAG_DATE_WEEK") || key.equals("TAG_DATE_MONTH")){
				totalModel = SportTotalDao.getInstance().getChartData(new Object[]{key,String.valueOf(year),value,String.valueOf(session.getUid()),session.getBluetoothDeviceId()});
			}
			
			if(key.equals("TAG_DATE_YEAR")){
				// A year request passes the value itself as the year, so the current year is not
				// used.
				totalModel = SportTotalDao.getInstance().getChartData(new Object[]{"TAG_DATE_YEAR",value,String.valueOf(session.getUid()),session.getBluetoothDeviceId()});
			}
			return totalModel;
		}
		
		return null;
	}
	
	/**
	 * Sums the day's chart data into the four totals and writes them into params. Steps, distance
	 * and time are queried only when calorie data exists; otherwise all four stay 0 and nothing is
	 * saved.
	 */
	private void fillTotalSummary(String value,HashMap<String,Object> params){
		
		Session session = ZeronerMyApplication.getInstance().getSession();
		
		ArrayList<HashMap<String,Object>> totalCal = SportDataManager.getInstance().getSportChartData(HeartUtils.parseLongOrDefault(value, 0),String.valueOf(session.getUid()),session.getBluetoothDeviceId(), SportType.SPORT_CALORIE);
		int cal = 0;
		int distance = 0;
		int steps = 0;
		int time = 0;
		if(totalCal != null && !totalCal.isEmpty()){
			// The int cast truncates, so 123.9 kcal becomes 123.
			cal = (int) SportDataManager.getInstance().getCompletedTotal(totalCal);
			
			ArrayList<HashMap<String, Object>> totalSteps = SportDataManager.getInstance().getSportChartData(
					HeartUtils.parseLongOrDefault(value,0),String.valueOf(session.getUid()),session.getBluetoothDeviceId(), SportType.SPORT_STEPS);
			
			steps = (int) SportDataManager.getInstance().getCompletedTotal(totalSteps);
			
			ArrayList<HashMap<String, Object>> totalDistance = SportDataManager.getInstance().getSportChartData(
					HeartUtils.parseLongOrDefault(value,0),String.valueOf(session.getUid()),session.getBluetoothDeviceId(), SportType.SPORT_DISTANCE);
			
			distance = (int) SportDataManager.getInstance().getCompletedTotal(totalDistance);
			
			ArrayList<HashMap<String, Object>> totalTime = SportDataManager.getInstance().getSportChartData(
					HeartUtils.parseLongOrDefault(value,0),String.valueOf(session.getUid()),session.getBluetoothDeviceId(), SportType.SPORT_TIME);
			
			time = (int) SportDataManager.getInstance().getCompletedTotal(totalTime);
			
			TbV3SportTotalModel totalModel = buildTotalModel(session,value,cal,distance,steps,time);
			
			
			SportTotalDao.getInstance().save(totalModel);
		}
		
		// Written in both cases, so the caller always receives all four keys, even if they are
		// zeros.
		params.put("TOTAL_STEP",steps);  
		params.put("TOTAL_DISTANCE", distance); 
		params.put("TOTAL_CAL", cal);
		params.put("TOTAL_TIME",time);
		
	}
	
	@Override
	public void excute(INotification notification) {
		this.notification = notification;
		
		doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>(){

			@Override
			public Object run(Object data) {
				
				HashMap<String,Object> result = new HashMap<String,Object>();
				
				
				try {
					// Set before the input checks, so even rejected requests log an elapsed time.
					startTime = System.currentTimeMillis();
					if(data == null){
						return result;
					}
					if(!(data instanceof HashMap)){
						return result;
					}
					Session session = ZeronerMyApplication.getInstance().getSession();
					
					HashMap<String,Object> params = (HashMap<String,Object>)data;
					// A missing "key" or "data_value" throws; the exception is caught below and an
					// empty map is returned.
					String key = params.get("key").toString();
					String value = params.get("data_value").toString();
					
					if(key.equals("TAG_DATE_DAY")){
						Object res = queryBottomSportData(key,value);
						// With no stored total for the day, the totals are computed from raw data
						// and saved, so a later request finds the stored record.
						if(res == null){
							fillTotalSummary(value,result);
							return result;
						}
						TbV3SportTotalModel totalModel = (TbV3SportTotalModel) res;
						// TOTAL_TIME is recomputed from activity data each time instead of using
						// the stored activity time.
						int time = SportDataManager.getInstance().getTotalActivity(HeartUtils.parseLongOrDefault(value, 0),String.valueOf(session.getUid()),session.getBluetoothDeviceId());
						result.put("TOTAL_STEP",totalModel.getSportSteps());  
						result.put("TOTAL_DISTANCE", totalModel.getSportDistances()); 
						result.put("TOTAL_CAL", totalModel.getSportCalories());
						result.put("TOTAL_TIME",time);
						return result;
					}
					
					
					if(key.equals("TAG_DATE_WEEK") || key.equals("TAG_DATE_MONTH") || key.equals("TAG_DATE_YEAR")){
						Object res = queryBottomSportData(key,value);
						// A null chart result is reported as four zeros, so the receiver still
						// gets every key.
						if(res == null){
							result.put("TOTAL_STEP",0);  
							result.put("TOTAL_DISTANCE", 0); 
							result.put("TOTAL_CAL", 0);
							result.put("TOTAL_TIME",0);
							return result;
						}
						if(!(res instanceof HashMap)){
							return result;
						}
						HashMap<String,Double> resMap = (HashMap<String, Double>) res;
						// intValue truncates (e.g. 250.7 → 250). A missing key throws, leaving
						// result only partly filled when it is returned.
						result.put("TOTAL_CAL", resMap.get("TOTAL_CAL").intValue());
						result.put("TOTAL_STEP",resMap.get("TOTAL_STEP").intValue());  
						result.put("TOTAL_DISTANCE", resMap.get("TOTAL_DISTANCE").intValue()); 
						result.put("TOTAL_TIME",resMap.get("TOTAL_TIME").intValue());
						return result;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
		});
		
	}

	@Override
	public void handleCompleted(Object t) {
		
		// Elapsed time is logged in seconds, e.g. 1500 ms logs 1.5.
		Logs.logPint("Jallatra---->", "BottomSport数据消耗的时间:" + (System.currentTimeMillis() - startTime) / 1000.0);
		
		addComplexResult(new Notification("RES_GET_BOTTOM_SPORT_DATA",notification.getMediatorName(),t));
		
	}

}
