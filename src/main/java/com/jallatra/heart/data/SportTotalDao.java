/*
 * Reads and writes daily sport totals in tb_v3_sport_total_data and derives statistics and chart
 * series from them. Queries scope rows by uid and bluetooth device id quoted by sqlText, while
 * numeric text such as year, month and week passes through sqlNumber. Chart methods build a SQL
 * string per period and hand it to fillChartPoints, which turns each row into an x_point/y_point
 * map. Totals methods hand theirs to fillTotals, which sums four columns, and getChartData picks
 * among them by a tag. save and update call AppDataUtils.onSportTotalChanged after writing, and
 * most failures are printed and replaced by zero, null or an empty collection.
 */
package com.jallatra.heart.data;

import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.AppDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;

public class SportTotalDao {
	private static SportTotalDao instance=null;
	private SportTotalDao(){
		
	}
	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static SportTotalDao getInstance(){
		if(instance==null){
			instance  = new SportTotalDao();
		}
		return instance;
	}
	
	/**
	 * Sums sportSteps, sportDistances, sportCalories and activity_time over every row that sql
	 * returns. The totals are stored under TOTAL_STEP, TOTAL_DISTANCE, TOTAL_CAL and TOTAL_TIME.
	 * The map is written only after the whole loop, so a failure leaves it as passed in rather
	 * than half filled. No rows gives four zeros.
	 */
	private void fillTotals(String sql,HashMap<String, Double> map){
		try {
			List<DbModel> totalData =  getDb().findDbModelListBySQL(sql);
			 double TOTAL_STEP = 0.0d;
			 double TOTAL_DISTANCE = 0.0d;
			 double TOTAL_CAL = 0.0d;
			 double TOTAL_TIME = 0.0d;
			 for (Iterator iterator = totalData.iterator(); iterator.hasNext();) {
				 	DbModel model = (DbModel) iterator.next();
				    TOTAL_STEP+=model.getDouble("sportSteps");
				    TOTAL_DISTANCE+= model.getDouble("sportDistances");
				    TOTAL_CAL+= model.getDouble("sportCalories");
				    TOTAL_TIME+= model.getDouble("activity_time");
			}
			 map.put("TOTAL_DISTANCE", TOTAL_DISTANCE);
			 map.put("TOTAL_STEP", TOTAL_STEP);
			 map.put("TOTAL_CAL", TOTAL_CAL);
			 map.put("TOTAL_TIME", TOTAL_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 睡眠平均时间
	 * @param uid
	 * @param deviceId
	 * @return
	 */
	public double getAverageSleepTime(int uid,String deviceId){
		try {
			if(getDb()!=null){
				// The count query skips rows whose sleepTime is 0, while the sum query below
				// includes them. Zero rows add nothing to the sum, so the result is the mean over
				// rows that have sleep. Example: 420 and 480 minutes plus one zero row give 900 /
				// 2 = 450.
				String sql = "SELECT sleepTime, count(sleepTime)" +
						" as countSleepData  from tb_v3_sport_total_data where "+
						"uid="+sqlText(uid)+
						" and sleepTime!="+0+" and "+
						"bluetoothDeviceId="+sqlText(deviceId);
				DbModel dbModel = getDb().findDbModelBySQL(sql);
				if(dbModel!=null){
					int countTotal =  dbModel.getInt("countSleepData");
					String sumSql = "SELECT sleepTime, sum(sleepTime)" +
							" as sumTotalData  from tb_v3_sport_total_data"+
							" where uid="+sqlText(uid)+" and "+
							"bluetoothDeviceId="+sqlText(deviceId);
					DbModel sumModel = getDb().findDbModelBySQL(sumSql);
					if(sumModel!=null){
						int sumTotal = sumModel.getInt("sumTotalData");
						// Guards the division when no row has a nonzero sleep time.
						if(countTotal==0){
							return 0.0d;
						}
						return (double)sumTotal/(countTotal+0.0d);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0.0d;
	}
	 
	
	/**
	 * Sums sportDistances or sportCalories for the user and device, chosen by sportType. The
	 * aggregate is read as text and parsed with HeartUtils.parseNumber, defaulting to 0.0. The
	 * extra plain column in each select list is never read.
	 */
	public double getSumByType(int uid,String deviceId,SportType sportType){
		try {
			if(getDb()!=null){
				String sql = "";
				if(sportType==SportType.SPORT_DISTANCE){
					sql +="SELECT sportDistances,sum(sportDistances) as ";
				}else if(sportType==SportType.SPORT_CALORIE){
					sql +="SELECT sportDistances,sum(sportCalories) as ";
				}
				sql +=" sumTotalData from tb_v3_sport_total_data where uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId);
				if(getDb()!=null){
					DbModel dbModel = getDb().findDbModelBySQL(sql);
					if(dbModel!=null){
						return HeartUtils.parseNumber(dbModel.getString("sumTotalData"), 0.0d);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0.0d;
	}
	/**
	 * 
	 * @param month 传入一个月
	 * @return
	 */
	public int countDaysOverStepsInMonth(int month, int year , int uid,int targetSteps,String deviceId) {
		try {
			if(getDb()!=null){
				int countDays = 0;
				String sql = "select * from tb_v3_sport_total_data where uid="+sqlText(uid)+" and month="+month+" and year="+year+""+
						" and bluetoothDeviceId="+sqlText(deviceId);
				List<DbModel> list =getDb().findDbModelListBySQL(sql);
				boolean isSame = false;//同一个date的前后数据
				// Counts rows of the given month and year whose sportSteps strictly exceed
				// targetSteps. Both branches add one, so isSame does not change the result.
				// Example: 9000, 12000 and 15000 steps against a target of 10000 give 2.
				for(int i=0;list!=null&&i<list.size();i++){
					DbModel temp = list.get(i);
					int steps = temp.getInt("sportSteps");
					if(steps>targetSteps&&!isSame){
						countDays++;
						isSame = true;
					}else if(steps>targetSteps){
						countDays++;
					}
				}
				return countDays;
				
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * 统计大于stepNum步数的天数,累计
	 * @param stepNum
	 * @return
	 */
	public int countDaysStepsAbove(int uid,int stepNum,String deviceId) {
		try {
			if(getDb()!=null){
				// Counts rows across all dates with sportSteps strictly above stepNum for this
				// user and device. stepNum is an int, so it goes into the SQL unquoted.
				String sql = "SELECT count(*) as num from tb_v3_sport_total_data"+
						" where uid="+sqlText(uid)+" and "+
						"sportSteps>"+stepNum+" and "+
						"bluetoothDeviceId="+sqlText(deviceId);
				
				DbModel dbModel = getDb().findDbModelBySQL(sql);
				if(dbModel!=null)
					return dbModel.getInt("num");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	private FinalDb getDb(){
		return ZeronerMyApplication.getInstance().getSportDb();
		
	}
	private static String sqlText(Object value){
		return "'"+String.valueOf(value).replace("'", "''")+"'";
	}
	/**
	 * Normalises numeric text before it is placed unquoted in SQL: spaces are trimmed and the
	 * value is reparsed as a long, so " 07" becomes 7. Non-numeric text throws
	 * NumberFormatException and null throws NullPointerException. The callers' try blocks turn
	 * either into an empty list or map.
	 */
	private static String sqlNumber(String value){
		return String.valueOf(Long.parseLong(value.trim()));
	}
	/**
	 * Returns the first row matching date, sport type, device and uid, or null. It has no try
	 * block, so database exceptions reach the caller.
	 */
	public TbV3SportTotalModel findByDateAndType(long date,int type,String uid,String deviceId){
		if(getDb()!=null){
			List<TbV3SportTotalModel> list = getDb().findAllByWhere(TbV3SportTotalModel.class, " date="+date+" and sportType="+type +
					" and bluetoothDeviceId="+sqlText(deviceId)+" and uid="+sqlText(uid));
			if(list!=null&&list.size()>0){
				return list.get(0);
			}
		}
		return null;
	}
	
	/**
	 * Like findByDateAndType without the type filter; when several sport types share a date, the
	 * first row returned is used.
	 */
	public TbV3SportTotalModel findByDate(long date,String uid,String deviceId){
		if(getDb()!=null){
			List<TbV3SportTotalModel> list = getDb().findAllByWhere(TbV3SportTotalModel.class," date="+date+" and "+
					" bluetoothDeviceId="+sqlText(deviceId)+
					" and uid="+sqlText(uid));
			if(list!=null&&list.size()>0){
				return list.get(0);
			}
		}
		
		return null;
	}
	
	/**
	 * Groups the year's rows by month and sums sleepTime, sportSteps or sportCalories into a
	 * column named total. Example: three rows in month 4 with 3000, 4000 and 5000 steps yield one
	 * point with x_point "4" and y_point 12000.0.
	 */
	public ArrayList<HashMap<String,Object>> getYearlyChart(String year,SportType type,String uid,String deviceId) {
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>(); 
		try {
			if(getDb()!=null){
				String sql = "";
				if(type==SportType.SPORT_SLEEP_TIME){
				sql = "SELECT *,sum(sleepTime) as total"+ 
						" FROM tb_v3_sport_total_data"+
						" WHERE year="+sqlNumber(year)+
						" and uid="+sqlText(uid)+
						" and bluetoothDeviceId="+sqlText(deviceId)+
						" GROUP BY month ORDER BY month asc";
				}else if(type==SportType.SPORT_STEPS){
					sql = "SELECT *,sum(sportSteps) as total"+ 
							" FROM tb_v3_sport_total_data"+
							" WHERE year="+sqlNumber(year)+
							" and uid="+sqlText(uid)+
							" and bluetoothDeviceId="+sqlText(deviceId)+
							" GROUP BY month ORDER BY month asc";
				}else if(type==SportType.SPORT_CALORIE){
					sql = "SELECT *,sum(sportCalories) as total"+ 
							" FROM tb_v3_sport_total_data"+
							" WHERE year="+sqlNumber(year)+
							" and uid="+sqlText(uid)+
							" and bluetoothDeviceId="+sqlText(deviceId)+
							" GROUP BY month ORDER BY month asc";
				}
				// The yearly query already aggregates, so TAG_DATE_YEAR tells fillChartPoints to
				// read total instead of the per-row columns.
				fillChartPoints(sql, type, list, "TAG_DATE_YEAR");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return list;
	}
	
	/**
	 * Turns each row into a map with a y_point from the column chosen by type and dateType, and an
	 * x_point label chosen by dateType. The label is the day column for TAG_DATE_MONTH, the
	 * weekday label of date for TAG_DATE_WEEK and the month column for TAG_DATE_YEAR. SPORT_TIME
	 * always reads activity_time. Rows keep the query's order, and a failure stops the loop but
	 * leaves points already added in list.
	 */
	private void fillChartPoints(String sql,SportType type,ArrayList<HashMap<String,Object>> list,String dateType){
		try {
			List<DbModel> dbModelList =  getDb().findDbModelListBySQL(sql);
			for(Iterator iterator = dbModelList.iterator();iterator.hasNext();){
					DbModel temp = (DbModel) iterator.next();
					HashMap<String, Object> map = new HashMap<String, Object>();
						if(type==SportType.SPORT_TIME){
							map.put("y_point", temp.getInt("activity_time"));
						}else if(type==SportType.SPORT_STEPS){
							Double totalSteps = 0.0d;
							if(dateType.equals("TAG_DATE_YEAR"))
								totalSteps = temp.getDouble("total");
							else
								totalSteps = temp.getDouble("sportSteps");
							map.put("y_point", totalSteps);
						}else if(type==SportType.SPORT_CALORIE){
							Double total = null;
							if(dateType.equals("TAG_DATE_YEAR"))
								total = temp.getDouble("total");
							else
								total = temp.getDouble("sportCalories");
							
							map.put("y_point", total);
							
						}else if(type==SportType.SPORT_SLEEP_TIME){
							double sleepTime = 0.0d;
							if(dateType.equals("TAG_DATE_YEAR")){
								sleepTime = temp.getDouble("total");
								
							}else{
								sleepTime = temp.getDouble("sleepTime");
							}
							
							// 分钟转换为小时
							double numberConvert = HeartUtils.roundFloat((float)(sleepTime/60.0d), 0.0d);
							map.put("y_point", numberConvert);
						}
						// Read for every row but used only for the weekly label.
						String date = temp.getString("date");
						String xPoint = "";
						if(dateType.equals("TAG_DATE_MONTH")){
							xPoint = temp.getString("day");
							map.put("x_point", xPoint);
						}else if(dateType.equals("TAG_DATE_WEEK")){
							map.put("x_point", DateUtil.getWeekDayLabel(date));
						}else if(dateType.equals("TAG_DATE_YEAR")){
							xPoint = temp.getString("month");
							map.put("x_point", xPoint);
						}
						list.add(map);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 某一周的图表数据
	 * @param year
	 * @param week
	 * @param type
	 * @param uid
	 * @param deviceId
	 * @return
	 */
	public ArrayList<HashMap<String,Object>> getWeeklyChart(String year,String week,SportType type,String uid,String deviceId) {
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>(); 
		try {
			// Weekly and monthly charts read raw sportType 1 rows in date order, one point per
			// stored row, so fillChartPoints takes the per-row columns rather than total.
			String sql = "SELECT * FROM tb_v3_sport_total_data WHERE "+
					"sportType = 1 and week="+sqlNumber(week) +
					" and year="+sqlNumber(year)+
					" and uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId)+" ORDER BY date ASC";
			
			fillChartPoints(sql, type, list, "TAG_DATE_WEEK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 
		return list;
	}
	/**
	 * Same shape as getWeeklyChart, but filtered by month and labelled by the day column; this one
	 * also checks for a missing database first.
	 */
	public ArrayList<HashMap<String,Object>> getMonthlyChart(String year,String month,SportType type,String uid,String deviceId) {
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>(); 
		try {
			if(getDb()!=null){
				fillChartPoints("SELECT * FROM tb_v3_sport_total_data WHERE sportType = 1 and month ="+sqlNumber(month)+" AND year="+sqlNumber(year)+" AND uid="+sqlText(uid)+" AND bluetoothDeviceId="+sqlText(deviceId)+" ORDER BY date asc", type, list, "TAG_DATE_MONTH");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 
		return list;
	}
	
	/**
	 * Totals for one month of sportType 1 rows; the ORDER BY does not affect the sums.
	 */
	public HashMap<String, Double> getMonthlyTotals(String year,String month,String uid,String deviceId){
		HashMap<String, Double> map = new HashMap<String, Double>();
		try {
			fillTotals("SELECT * FROM tb_v3_sport_total_data WHERE month="+sqlNumber(month)+" and year="+sqlNumber(year)+" and sportType=1 and "+
					"uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId)+" ORDER BY date ASC", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return map;
	}
	/**
	 * Same as getMonthlyTotals, but over every sportType 1 row of the year.
	 */
	public HashMap<String, Double> getYearlyTotals(String year,String uid,String deviceId){
		HashMap<String, Double> map = new HashMap<String, Double>();
		try {
			fillTotals("SELECT * FROM tb_v3_sport_total_data WHERE "+
					"year="+sqlNumber(year)+" and sportType=1 and uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId)+" ORDER BY date ASC", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * Same as getMonthlyTotals, but over one week number of the given year.
	 */
	public HashMap<String, Double> getWeeklyTotals(String year,String week,String uid,String deviceId){
		HashMap<String, Double> map = new HashMap<String, Double>();
		try {
			fillTotals("SELECT * FROM tb_v3_sport_total_data WHERE "+
					"week="+sqlNumber(week)+" and year="+sqlNumber(year)+" and sportType=1 and uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId)+" ORDER BY date ASC", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
		
	}
	/**
	 * TAG_DATE_WEEK,year,week,uid,deviceId / TAG_DATE_MONTH,year,month,uid,deviceId / TAG_DATE_YEAR,year,uid,deviceId
	 * @param params
	 * @return (is TAG_DATE_WEEK:weekly totals)(is TAG_DATE_MONTH:monthly totals)(is TAG_DATE_YEAR:yearly totals)
	 * 
	 */
	public HashMap<String, Double> getChartData(Object...params){
		try {
			String type = params[0].toString();
			if(type.equals("TAG_DATE_WEEK")){
				String year = params[1].toString();
				String week = params[2].toString();
				String uid = params[3].toString();
				String deviceId = params[4].toString();
				// Goes through the singleton, which is this same instance.
				return SportTotalDao.getInstance().getWeeklyTotals(year, week, uid,deviceId);
			}else if(type.equals("TAG_DATE_MONTH")){
				String year = params[1].toString();
				String month = params[2].toString();
				String uid = params[3].toString();
				String deviceId = params[4].toString();
				return getMonthlyTotals(year, month, uid, deviceId);
			}else if(type.equals("TAG_DATE_YEAR")){
				String year = params[1].toString();
				String uid = params[2].toString();
				String deviceId = params[3].toString();
				return getYearlyTotals(year, uid, deviceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	public void save(TbV3SportTotalModel model){
		
		try {
			if(getDb()!=null){
				// AppDataUtils is notified only after save returns, so a failed save sends no
				// notification.
				getDb().save(model);
				AppDataUtils.onSportTotalChanged(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Updates the row keyed by date, type, uid and device. The key fields are then set on
	 * totalModel before it goes to AppDataUtils, so the notified model carries them even if the
	 * caller left them unset.
	 */
	public void update(TbV3SportTotalModel totalModel,long date,int type,String uid,String deviceId){
		try {
			if(getDb()!=null){
					getDb().update(totalModel, " date="+date+" and sportType="+type+" and uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId));
					totalModel.setDate(date);
					totalModel.setUid(uid);
					totalModel.setBluetoothDeviceId(deviceId);
					AppDataUtils.onSportTotalChanged(totalModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Returns sportCalories of the first row for the date, of any sport type, or 0.0 when none
	 * exists. Without a try block, database errors reach the caller.
	 */
	public double getCaloriesByDate(long date,String uid,String deviceId){
		if(getDb()!=null){
			List<TbV3SportTotalModel> list = getDb().findAllByWhere(TbV3SportTotalModel.class," date="+date+" and "+
					" bluetoothDeviceId="+sqlText(deviceId)+
					" and uid="+sqlText(uid));
			if(list!=null&&list.size()>0&&list.get(0)!=null){
				return list.get(0).getSportCalories();
			}
		}
		return 0.0d;
	}
	
	

}
