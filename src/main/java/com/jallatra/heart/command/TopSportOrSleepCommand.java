/*
 * Builds chart data for a sport (calorie) or sleep view over a day, week, month or year, and sends
 * it back as a result notification. excute stores the incoming notification and passes its payload
 * map (keys "key", "data_value", "TAG") to doRunNewThread. The callback calls getChartValues for
 * the x labels, y series and suffix, then adds the display name, unit and WebViewDataType to a
 * result map. handleCompleted wraps the object it receives in a RES_GET_TOP_SPORT_OR_SLEEP_DATA
 * notification addressed to the original notification's mediator. The notification and startTime
 * fields carry state from excute and the callback into handleCompleted, so excute must run first.
 */
package com.jallatra.heart.command;

import android.util.Log;

import com.jallatra.heart.R;
import com.jallatra.heart.chart.ChartDataFormatter;
import com.jallatra.heart.data.SleepDao;
import com.jallatra.heart.data.SportDataManager;
import com.jallatra.heart.data.SportTotalDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.ui.BraceletWebView.WebViewDataType;
import com.jallatra.heart.util.ChartScriptUtil;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class TopSportOrSleepCommand extends ComplexCmd{
	/**
	 * Kept so handleCompleted can address its reply to the mediator of the request; it is null
	 * until excute runs.
	 */
	private INotification notification;
	/**
	 * Set when the callback starts; handleCompleted subtracts it to log the elapsed time.
	 */
	private long startTime = 0;

	@Override
	public void excute(INotification notification) {
		this.notification = notification;
		doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>() {
			
			@Override
			public Object run(Object obj) {
				
				// This map is returned even when the input is bad. A non-map payload, or any
				// exception (for example a missing "key" entry making toString throw), leaves it
				// empty, because every put comes after all the lookups.
				HashMap<String, Object> result = new HashMap<String, Object>();
				try {
					startTime = System.currentTimeMillis();
					if (obj != null && obj instanceof HashMap<?, ?>) {
						HashMap<?, ?> objMap = (HashMap<?, ?>) obj;
						String key = objMap.get("key").toString();
						String value = objMap.get("data_value").toString();
						String tag = objMap.get("TAG").toString();
						
						String xPoint = "";
						String yPoint = "";
						String hz = "";
						
						// The array holds the x labels, the y series and the suffix, in that
						// order; for an unknown key all three come back as empty strings.
						String[] strs = getChartValues(key, value, tag);
						if (strs != null && strs.length == 3) {
							xPoint = strs[0];
							yPoint = strs[1];
							hz = strs[2];
						}
						
						String name = "";
						String danwei = "";
						WebViewDataType type = null;
						// Sleep day charts use minutes, while sleep week, month and year charts
						// use hours; every sport chart uses kilocalories, whatever the key.
						if (tag.equals("TAG_BOTTOM_SLEEP")) {
							
							if (key.equals("TAG_DATE_DAY")) {
								
								name = "Mins";
								danwei = "min";
								type = WebViewDataType.WEBVIEW_SLEEP_DAY;
								
							} else {
								
								name = "Hours";
								danwei = "hour";
								type = WebViewDataType.WEBVIEW_SLEEP_OTHER;
							}
						} else {
							
							name = "KCals";
							danwei = "Kcal";
							type = WebViewDataType.WEBVIEW_SPORT;
						}
						
						// The y series is wrapped in a one-element array, so consumers read
						// y_point as a String array, not a String.
						String[] yPoints = { yPoint };
						result.put("x_point", xPoint);
						result.put("y_point", yPoints);
						result.put("NAME", name);
						result.put("DANWEI", danwei);
						result.put("HOUZUI", hz);
						result.put("WEB_VIEW_DATA_TYPE", type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		});
	}
	
	/**
	 * Picks the query and formatter from key (day, week, month or year) and from tag (sleep when
	 * it is "TAG_BOTTOM_SLEEP", calories otherwise). For day queries value is parsed as a long
	 * date (0 if it does not parse); for the others it is passed on as a string. The isYingzhi
	 * preference is read for the current Bluetooth device id and passed to every getChartData
	 * call.
	 */
	public String[] getChartValues(String key, String value, String tag) {
		
		String xPoint = "";
		String yPoint = "";
		String hz = ""; // 后缀
		Session session = ZeronerMyApplication.getInstance().getSession();
		boolean isYingzhi = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), session.getBluetoothDeviceId(), "target_yingzhi");
		if (key.equals("TAG_DATE_DAY")) {
			
			if (tag.equals("TAG_BOTTOM_SLEEP")) {
				
				// The sleep day x axis runs from 19 through midnight to 11, giving 17 hourly
				// labels.
				xPoint ="['19', '20', '21','22', '23', '0','1', '2', '3','4', '5', '6','7', '8', '9','10', '11']";
				ArrayList<HashMap<String, Object>> beforeList = SleepDao.getInstance().getSleepSegments("TAG_DATE_DAY", HeartUtils.parseLongOrDefault(value, 0), 3);
				// The "DURING" value decides how both series below are formatted: a value that
				// parses to 0, or fails to parse, selects formatMinutes, and anything else selects
				// formatHours.
				String sleepFormat = SleepDao.getInstance().getSleepTimeRange("TAG_DATE_DAY", HeartUtils.parseLongOrDefault(value, 0)).get("DURING").toString();
				ChartDataFormatter beforeFormatter = null;
				String beforeStr = null;
				if(HeartUtils.parseIntOrDefault(sleepFormat, 0)==0){
					beforeFormatter = new ChartDataFormatter(beforeList, SportType.SPORT_SLEEP_TIME);
					beforeStr = beforeFormatter.formatMinutes(ChartDataFormatter.TYPE_SLEEP_DAY);
				}else{
					beforeFormatter = new ChartDataFormatter(beforeList, SportType.SPORT_SLEEP_TIME);
					beforeStr = beforeFormatter.formatHours(ChartDataFormatter.TYPE_SLEEP_DAY);
				}
				
				
				ArrayList<HashMap<String, Object>> afterList = SleepDao.getInstance().getSleepSegments("TAG_DATE_DAY", HeartUtils.parseLongOrDefault(value, 0), 4);
				ChartDataFormatter afterFormatter = null;
				String afterStr = null;
				if(HeartUtils.parseIntOrDefault(sleepFormat, 0)==0){
					afterFormatter = new ChartDataFormatter(afterList, SportType.SPORT_SLEEP_TIME);
					afterStr = afterFormatter.formatMinutes(ChartDataFormatter.TYPE_SLEEP_DAY);
				}else{
					afterFormatter = new ChartDataFormatter(afterList, SportType.SPORT_SLEEP_TIME);
					afterStr = afterFormatter.formatHours(ChartDataFormatter.TYPE_SLEEP_DAY);
				}
				
				
				// The two formatted segment series are combined into one script string for the
				// chart's y data.
				yPoint = ChartScriptUtil.getChartScript(ZeronerMyApplication.getInstance(),beforeStr, afterStr);
				
				
				
			} else {
				
				// The sport day x axis covers the 24 hours from 0 to 23.
				xPoint ="['0', '1', '2','3', '4', '5','6', '7', '8','9', '10', '11','12', '13', '14','15', '16', '17','18', '19', '20','21', '22', '23']";
				ArrayList<HashMap<String, Object>> beforeList = SportDataManager.getInstance().getSportChartData(
						HeartUtils.parseLongOrDefault(value, 0), String.valueOf(session.getUid()), session.getBluetoothDeviceId(),
						SportType.SPORT_CALORIE);
				ChartDataFormatter beforeFormatter = null;
				// Only an existing record with zero steps takes the formatMinutes branch; a
				// missing record (null) goes to getChartData, the same as a day with steps.
				TbV3SportTotalModel sport = loadSportTotal( session, value);
				if(sport!=null && sport.getSportSteps() == 0){//么有数据
					beforeFormatter = new ChartDataFormatter(beforeList, SportType.SPORT_CALORIE);
					yPoint = beforeFormatter.formatMinutes(ChartDataFormatter.TYPE_DAY);
				}else{
					beforeFormatter = new ChartDataFormatter(beforeList, SportType.SPORT_CALORIE);
					yPoint = beforeFormatter.getChartData(ChartDataFormatter.TYPE_DAY, isYingzhi);
				}
				
				
			}
			// Hour labels plus this suffix render as, for example, "7:00".
			hz = ":00";
			
		} else if (key.equals("TAG_DATE_MONTH")) {
			// There are always 31 day labels, whatever the length of the requested month.
			xPoint = "['1','2','3','4','5','6','7','8','9','10','11','12','13','14','15','16','17','18','19','20','21','22','23','24','25','26','27','28','29','30','31']";
			
			// The year comes from the current clock, not from value, so the month query covers the
			// given value within the current calendar year.
			int calendarField = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
			ArrayList<HashMap<String, Object>> list = null;
			ChartDataFormatter df = null;
			if (tag.equals("TAG_BOTTOM_SLEEP")) {
				list = SportTotalDao.getInstance().getMonthlyChart(String.valueOf(calendarField), value, SportType.SPORT_SLEEP_TIME,
						String.valueOf(session.getUid()), session.getBluetoothDeviceId());
				df = new ChartDataFormatter(list,SportType.SPORT_SLEEP_TIME);
			} else {
				list = SportTotalDao.getInstance().getMonthlyChart(String.valueOf(calendarField), value, SportType.SPORT_CALORIE,
						String.valueOf(session.getUid()), session.getBluetoothDeviceId());
				df = new ChartDataFormatter(list,SportType.SPORT_CALORIE);
			}
			yPoint = df.getChartData(ChartDataFormatter.TYPE_MONTH, isYingzhi);
			// The month suffix comes from the R.string.ri resource; week and year charts use none.
			hz = ZeronerMyApplication.getInstance().getResources().getString(R.string.ri);
			
			
		} else if(key.equals("TAG_DATE_WEEK")){
			
			// Week labels come from a string resource rather than from a literal list.
			xPoint = ZeronerMyApplication.getInstance().getResources().getString(R.string.week_and_month_bottom_name);
			
			int calendarField = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
			ArrayList<HashMap<String, Object>> list = null;
			ChartDataFormatter df = null;
			if (tag.equals("TAG_BOTTOM_SLEEP")) {
				
				list = SportTotalDao.getInstance().getWeeklyChart(String.valueOf(calendarField), value, SportType.SPORT_SLEEP_TIME,
						String.valueOf(session.getUid()), session.getBluetoothDeviceId());
				df = new ChartDataFormatter(list,SportType.SPORT_SLEEP_TIME);
			} else {
				list = SportTotalDao.getInstance().getWeeklyChart(String.valueOf(calendarField), value, SportType.SPORT_CALORIE,
						String.valueOf(session.getUid()), session.getBluetoothDeviceId());
				df = new ChartDataFormatter(list,SportType.SPORT_CALORIE);
			}
			yPoint = df.getChartData(ChartDataFormatter.TYPE_WEEK, isYingzhi);
			hz = "";
			
			
		}  else if (key.equals("TAG_DATE_YEAR")) {
			
			xPoint = ZeronerMyApplication.getInstance().getResources().getString(R.string.year_bottom_name);
			
			ArrayList<HashMap<String, Object>> list = null;
			ChartDataFormatter df = null;
			if (tag.equals("TAG_BOTTOM_SLEEP")) {
				
				// The yearly query takes value directly, with no separate year field.
				list = SportTotalDao.getInstance().getYearlyChart(value, SportType.SPORT_SLEEP_TIME,
						String.valueOf(session.getUid()), session.getBluetoothDeviceId());
				df = new ChartDataFormatter(list,SportType.SPORT_SLEEP_TIME);
			} else {
				list =  SportTotalDao.getInstance().getYearlyChart(value, SportType.SPORT_CALORIE,
						String.valueOf(session.getUid()), session.getBluetoothDeviceId());
				df = new ChartDataFormatter(list,SportType.SPORT_CALORIE);
			}
			yPoint = df.getChartData(ChartDataFormatter.TYPE_YEAR, isYingzhi);
			hz = "";
			
			
		}
		Log.d("hinteen","getXAndY: "+yPoint);
		String[] result = {xPoint,yPoint,hz};
		return result;
	}
	/**
	 * Looks up the sport total for the day given in value (parsed to a long, 0 if it cannot be
	 * parsed) for the session's user id and Bluetooth device; the result may be null.
	 */
	private TbV3SportTotalModel loadSportTotal(Session session,String value){
		long time = HeartUtils.parseLongOrDefault(value, 0);
		return SportTotalDao.getInstance().findByDate(time, String.valueOf(session.getUid()), session.getBluetoothDeviceId());
		
	}

	
	@Override
	public void handleCompleted(Object obj) {
			
			// Elapsed seconds since the callback began; for example, 2500 ms gives 2.5.
			long endTime = System.currentTimeMillis();
			double during = (endTime - startTime)/1000.0;
			Logs.logPint("Jallatra---->", "TopSportOrSleep数据消耗的时间:"+during);
			
			// Reuses the mediator name of the notification saved in excute, so the reply goes back
			// to the requester.
			Notification res = new Notification("RES_GET_TOP_SPORT_OR_SLEEP_DATA", notification.getMediatorName(), obj);
			addComplexResult(res);
	}
}
