/*
 * Gathers the user's personal sport statistics on a worker thread and posts them as RES_MY_DATA.
 * It reports total distance, average sleep time, days over the step target, days over target in
 * the current month, and today's calories, all for the session's uid and device. excute stores the
 * mediator name, which handleCompleted later uses to address the result.
 */
package com.jallatra.heart.command;

import com.jallatra.heart.data.SportTotalDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 查询用户个人数据的命令.
 */
public class MyDataCmd extends ComplexCmd{
	
	/**
	 * Set in excute and read in handleCompleted once the worker finishes.
	 */
	private String mediatorName = "";

	private Object buildMyData(Object data){
		Session session = ZeronerMyApplication.getInstance().getSession();
		
		double totalDistance = SportTotalDao.getInstance().getSumByType(session.getUid(),session.getBluetoothDeviceId(), SportType.SPORT_DISTANCE);
		double averageSleepTime = SportTotalDao.getInstance().getAverageSleepTime(session.getUid(),session.getBluetoothDeviceId());
		// Counts days whose steps exceed the session's target across all stored records.
		int targetTime = SportTotalDao.getInstance().countDaysStepsAbove(session.getUid(),session.getTargetSteps(),session.getBluetoothDeviceId());
		int month = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH);
		int year = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
		int day = DateUtil.getDateField(System.currentTimeMillis(), Calendar.DAY_OF_MONTH);
		// Same count, limited to the month and year taken from the current time.
		int daysOverTarget = SportTotalDao.getInstance().countDaysOverStepsInMonth(month,year,session.getUid(),session.getTargetSteps(),session.getBluetoothDeviceId());
		// Concatenates the year with the padded month and day into a numeric day key. If the
		// string does not parse, the key becomes 0.
		String time = year + HeartUtils.padTwoDigits(month) + HeartUtils.padTwoDigits(day);
		long today = HeartUtils.parseLongOrDefault(time,0);
		double kcal = SportTotalDao.getInstance().getCaloriesByDate(today, String.valueOf(session.getUid()),session.getBluetoothDeviceId());
		
		HashMap<String, Object> myData = new HashMap<String, Object>();
		myData.put("totalDistance", totalDistance);
		myData.put("sleepTime", averageSleepTime);
		myData.put("doneCount", targetTime);
		// The monthly count is stored under the key "lianXuCount", which the receiver reads.
		myData.put("lianXuCount", daysOverTarget);
		myData.put("todayKcal", kcal);
		return myData;
	}
	
	@Override
	public void excute(INotification notification) {
		mediatorName = notification.getMediatorName();
		
		doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>(){

			@Override
			public Object run(Object data) {
				
				return buildMyData(data);
			}
			
		});
	}

	@Override
	public void handleCompleted(Object t) {
		try {
			// Exceptions from posting are caught and printed, so no result reaches the mediator in
			// that case.
			addComplexResult(new Notification("RES_MY_DATA",mediatorName,t));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	
}
