/*
 * Builds sleep statistics for a day, week, month or year on a worker thread and posts them as
 * RES_GET_SLEEP_STATUS. It reads the request map from the stored notification, queries SleepDao
 * for total, light and deep sleep plus start and end times, and derives wake time. Results are
 * written back into that same request map as strings and returned.
 */
package com.jallatra.heart.command;

import com.jallatra.heart.data.SleepDao;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class SleepStatusCmd extends ComplexCmd{

	/**
	 * Kept so the worker can read the request and handleCompleted can address the reply.
	 */
	private INotification notification;
	
	/**
	 * Minutes from start to end on a 24-hour clock, wrapping past midnight. For example, start
	 * 1380 and end 420 give -960, and 1440 - 960 = 480.
	 */
	private int minutesBetween(int start,int end){
		int during = end - start;
		if(during < 0){
			try {
				during = (24*60) - Math.abs(during);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return during;
		}
		return during;
	}

	@Override
	public void excute(INotification notification) {
		
		this.notification = notification;
		
		doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>(){

			@Override
			public Object run(Object data) {
				
				long startTime = System.currentTimeMillis();
				
				int deepTime = 0;
				int lightTime = 0;
				int wake = 0;
				int sleep = 0;
				int start = 0;
				int end = 0;
				// Uses the notification's payload rather than the worker argument, and adds the
				// output keys to this same map.
				HashMap<String, Object> params = (HashMap<String, Object>) notification.getObj();
				if(params.containsKey("key")){
					
					String key = (String) params.get("key");
					String dataValue = (String) params.get("data_value");
					if(key.equals("TAG_DATE_DAY")){//天
						// For a single day, duration, start and end come from the stored sleep
						// range; a missing field throws here.
						HashMap<String,Object> map = SleepDao.getInstance().getSleepTimeRange(key,HeartUtils.parseLongOrDefault(dataValue, 0));
						sleep = HeartUtils.parseIntOrDefault(map.get("DURING").toString(), 0);
						lightTime = SleepDao.getInstance().getSleepActivityTotal(key,HeartUtils.parseLongOrDefault(dataValue, 0),4);
						deepTime = SleepDao.getInstance().getSleepActivityTotal(key,HeartUtils.parseLongOrDefault(dataValue, 0),3);
						start = HeartUtils.parseIntOrDefault(map.get("START_TIME").toString(), 0);
						end = HeartUtils.parseIntOrDefault(map.get("END_TIME").toString(), 0);
					}else if(key.equals("TAG_DATE_WEEK") || key.equals("TAG_DATE_MONTH")){
						int year = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
						// Week and month averages are taken within the current calendar year.
						sleep = SleepDao.getInstance().getAverageSleepDuration(key,HeartUtils.parseLongOrDefault(dataValue, 0),year);
						lightTime = SleepDao.getInstance().getSleepActivityTotal(key,HeartUtils.parseLongOrDefault(dataValue, 0),year,4);
						deepTime = SleepDao.getInstance().getSleepActivityTotal(key,HeartUtils.parseLongOrDefault(dataValue, 0),year,3);
						
						end = SleepDao.getInstance().getAverageSleepTime(key,HeartUtils.parseLongOrDefault(dataValue, 0),year,2);
						// Start is derived by going back the average duration from the average end
						// time. For example, sleep 480 and end 420 give start 1380.
						start = minutesBetween(sleep, end);
					}else if(key.equals("TAG_DATE_YEAR")){
						sleep = SleepDao.getInstance().getAverageSleepDuration(key,HeartUtils.parseLongOrDefault(dataValue, 0));
						lightTime = SleepDao.getInstance().getSleepActivityTotal(key,HeartUtils.parseLongOrDefault(dataValue, 0),4);
						deepTime = SleepDao.getInstance().getSleepActivityTotal(key,HeartUtils.parseLongOrDefault(dataValue, 0),3);
						
						end = SleepDao.getInstance().getAverageSleepTime(key,HeartUtils.parseLongOrDefault(dataValue, 0),2);
						start = minutesBetween(sleep, end);
					}
					// Wake is whatever part of the total is neither deep nor light, taken as an
					// absolute value; e.g. 480 - 200 - 250 = 30.
					wake = Math.abs(sleep - deepTime - lightTime);
				}
				
				// A zero start and zero end are treated as no sleep data, so the durations are
				// cleared.
				if(start == 0 && end == 0){
					sleep = 0;
					deepTime = 0;
					lightTime = 0;
				}
				params.put("DEEPLIGHT",String.valueOf(sleep));
				params.put("DURING_DEEP_SLEEP_TIME", String.valueOf(deepTime));
				params.put("DURING_LIGHT_SLEEP_TIME",String.valueOf(lightTime));
				params.put("START_TIME", String.valueOf(start));
				params.put("END_TIME", String.valueOf(end));
				// With no deep or light sleep, wake is reported as 0 rather than the computed
				// value.
				if(deepTime == 0 && lightTime == 0){
					params.put("WAKE", String.valueOf(0));
				}else{
					params.put("WAKE",String.valueOf(wake));
				}
				
				long endTime = System.currentTimeMillis();
				// Prints elapsed seconds, e.g. 820 ms prints 0.82.
				System.out.println("获取睡眠消耗的时间:" + (endTime - startTime) / 1000.0);
				return params;
			}
			
		});
		
	}

	@Override
	public void handleCompleted(Object data) {
		addComplexResult(new Notification("RES_GET_SLEEP_STATUS",notification.getMediatorName(),data)); 
	}

}
