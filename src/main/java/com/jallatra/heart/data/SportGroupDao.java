/*
 * Reads and writes a user's sport groups. Each group is a TbV3SportGroupModel row that names a
 * sport type and carries a weekRepeat mask whose low seven bits mark the weekdays it applies to.
 * Every query scopes rows by a uid and bluetooth device id, taken from the Session or passed in
 * and quoted through sqlText. Weekday filtering then happens in memory by testing one bit with
 * HeartUtils.isBitSet. The data methods catch their own exceptions, print them and fall back to
 * null, false, zero or an empty list. initDefaultAndNotify builds a default walking group, saves
 * it, rereads the groups per weekday and broadcasts them.
 */
package com.jallatra.heart.data;

import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.SportTypeStateModel;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.util.SportNewType;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;
import org.aiven.framework.model.controlMode.imp.Notification;

public class SportGroupDao {
	private static SportGroupDao instance=null;
	private SportGroupDao(){
		
	}
	/**
	 * Creates the single instance on the first call and returns the same one afterwards; the
	 * private constructor keeps other classes from making their own.
	 */
	public static SportGroupDao getInstance(){
		if(instance==null){
			instance  = new SportGroupDao();
		}
		return instance;
	}
	/**
	 * 统计weekRepeat中设置的天数
	 */
	private int countWeekRepeat(TbV3SportGroupModel model){
		// Counts the set bits among bits 0 to 6 of weekRepeat, ignoring higher bits. Setting count
		// to 1 for bit 6 equals an increment because count is still 0 at that point. Example: 127
		// gives 7 and 5 (bits 0 and 2) gives 2. An exception leaves the partial count.
		int count =0;
		try {
			int weekRepeat = model.getWeekRepeat();
			if(HeartUtils.isBitSet(6, weekRepeat))
				count =1;
			if(HeartUtils.isBitSet(5, weekRepeat))
				count++;
			if(HeartUtils.isBitSet(4, weekRepeat))
				count++;
			if(HeartUtils.isBitSet(3, weekRepeat))
				count++;
			if(HeartUtils.isBitSet(2, weekRepeat))
				count++;
			if(HeartUtils.isBitSet(1, weekRepeat))
				count++;
			if(HeartUtils.isBitSet(0, weekRepeat))
				count++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return count;
		
	}
	
	/**
	 * Fills a new group with walking defaults: clock off, marked as the default sport, every
	 * weekday enabled and the step target copied from the Session. Each day's calorie goal is the
	 * walking energy factor times the target steps, cut to int, and the weekly goal is seven times
	 * that. For example, a factor of 0.04 and 10000 steps give 400 per day and 2800 in all. If
	 * anything throws, the model is returned with only the fields set before that point.
	 */
	private TbV3SportGroupModel fillDefaultValues(TbV3SportGroupModel model){
		try {
			SportNewType sportType = SportNewType.SPORT_TYPE_WALKING;
			Session session = ZeronerMyApplication.getInstance().getSession();
			model.setClockSwitch(0);
			model.setClockTime(0);
			model.setDefaultSport(1);
			int targetCaloir = (int)(sportType.getEnergy()*session.getTargetSteps());
			model.setMonGoalCal(targetCaloir);
			model.setTueGoalCal(targetCaloir);
			model.setWedGoalCal(targetCaloir);
			model.setThurGoalCal(targetCaloir);
			model.setFriGoalCal(targetCaloir);
			model.setSatGoalCal(targetCaloir);
			model.setSunGoalCal(targetCaloir);
			model.setGoalCalorie(targetCaloir*7);
			model.setUid(String.valueOf(session.getUid()));
			model.setBluetoothDeviceId(session.getBluetoothDeviceId());
			model.setSportType(sportType.getSportValue());
			// 每天都重复
			model.setWeekRepeat(127);
			model.setDuration(0);
			model.setCount(0);
			model.setSportSteps(session.getTargetSteps());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	private FinalDb getDb(){
		return ZeronerMyApplication.getInstance().getSportDb();
		
	}
	/**
	 * Turns any value into a single-quoted SQL literal, doubling embedded quotes so they stay
	 * inside it; ab'c becomes 'ab''c', and a null value becomes 'null'.
	 */
	private static String sqlText(Object value){
		return "'"+String.valueOf(value).replace("'", "''")+"'";
	}
	/**
	 * Finds the current user's group of the given sport type that repeats on the weekday of date,
	 * which is read as a yyyyMMdd number. The first row whose repeat bit matches is returned; null
	 * when none matches or anything throws.
	 */
	public TbV3SportGroupModel findByTypeAndDate(int sportType,long date){
		try {
			Session session = ZeronerMyApplication.getInstance().getSession();
			FinalDb db = getDb();
			int uid=session.getUid();
			String deviceId =session.getBluetoothDeviceId();
			List<TbV3SportGroupModel> list = db.findAllByWhere(TbV3SportGroupModel.class, " sportType="+sportType+" and uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId));
			int dayOfWeek = DateUtil.getDateField(DateUtil.parseDate(date+"", "yyyyMMdd"), Calendar.DAY_OF_WEEK);
			for (int i = 0; list!=null&&i < list.size(); i++) {
				TbV3SportGroupModel temp = list.get(i);
					// Maps the day value to a repeat bit as getTodaySportTypes does: 0 gives bit 0, 1 gives bit 6.
					int week = dayOfWeek==0?0:(7-dayOfWeek);
					// A day value of 3 selects bit 4 here, so only groups with that bit set in
					// weekRepeat qualify.
					if(HeartUtils.isBitSet(week, temp.getWeekRepeat())){
						return temp;
					}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns every group for the given uid and device, or null when the database is missing or
	 * the query throws.
	 */
	public List<TbV3SportGroupModel> findAllByUser(String uid,String deviceId){
		try {
			if(getDb()!=null){
				 return getDb().findAllByWhere(TbV3SportGroupModel.class, " uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId));
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return null;
	}
	/**
	 * Returns the user's groups, ordered by sportType ascending, whose weekRepeat has bit weekDay
	 * set. Here weekDay is a bit index from 0 to 6, not a calendar field. The result is empty when
	 * none match and null on a missing database or failure.
	 */
	public List<TbV3SportGroupModel> findByUserAndWeekDay(String uid,String deviceId,int weekDay){
		try {
			if(getDb()!=null){
				List<TbV3SportGroupModel> list = new ArrayList();
				List<TbV3SportGroupModel> allList = getDb().findAllByWhere(TbV3SportGroupModel.class, " uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId)+" order by sportType asc");
				for (TbV3SportGroupModel temp : allList) {
					if(HeartUtils.isBitSet(weekDay, temp.getWeekRepeat())){
						list.add(temp);
					}
				}
				return list;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return null;
	}
	public void deleteById(int id){
		try {
			if(getDb()!=null)
				getDb().deleteById(TbV3SportGroupModel.class, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The id is an int, so it is concatenated unquoted; the model's fields are written onto the
	 * row with that id.
	 */
	public void updateById(int id,TbV3SportGroupModel model){
		try {
			if(getDb()!=null){
				getDb().update(model, " id="+id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}
	public void save(TbV3SportGroupModel model){
		try {
			if(getDb()!=null)
				getDb().save(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as findAllByUser, but uid and device id come from the current Session.
	 */
	public List<TbV3SportGroupModel> findAllForCurrentUser(){
		try {
			Session session = ZeronerMyApplication.getInstance().getSession();
			if(getDb()!=null){
				 return getDb().findAllByWhere(TbV3SportGroupModel.class, " uid="+sqlText(session.getUid())+" and bluetoothDeviceId="+sqlText(session.getBluetoothDeviceId()));
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return null;
	}
	/**
	 * 找出不是走路的列表
	 * @param uid
	 * @param deviceId
	 * @return
	 */
	public List<TbV3SportGroupModel> findNonWalkingByUser(String uid,String deviceId){
		try {
			if(getDb()!=null){
				 // Sport type 1 is the one left out, matching the non-walking list the javadoc
				 // describes; results are ordered by sportType ascending.
				 return getDb().findAllByWhere(TbV3SportGroupModel.class, " uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId)+"AND sportType not in(1)" +
				 		" order by sportType asc");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return null;
	}
	/**
	 * 某天的运动列表是否不少于五个
	 * @param weekDay
	 * @return
	 */
	public boolean hasFiveRepeats(int weekDay){
		try {
			if(getDb()!=null){
				Session session = ZeronerMyApplication.getInstance().getSession();
				FinalDb db = getDb();
				int uid=session.getUid();
				String deviceId =session.getBluetoothDeviceId();
				// Counts the current user's groups whose weekRepeat has bit weekDay set, and
				// returns true at five or more. A null list throws inside the try and yields
				// false.
				int count =0;
				List<TbV3SportGroupModel> list = db.findAllByWhere(TbV3SportGroupModel.class, " uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId));
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					TbV3SportGroupModel model = (TbV3SportGroupModel) iterator.next();
					if( HeartUtils.isBitSet(weekDay, model.getWeekRepeat())){
						count++;
					}
				}
				return count>=5?true:false;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Adds up each group's per-day share of its goal, which is goalCalorie divided by the number
	 * of weekdays it repeats on. A group with goal 2800 repeating on all seven days adds 400.
	 * Returns 0.0 when the database is missing or the loop throws.
	 */
	public double sumDailyGoalCalorie(String uid,String deviceId){
		try {
			if(getDb()!=null){
				double sum = 0.0d;
				List<TbV3SportGroupModel> list = getDb().findAllByWhere(TbV3SportGroupModel.class, " uid="+sqlText(uid)+" and " +
						"bluetoothDeviceId="+sqlText(deviceId));
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					TbV3SportGroupModel model = (TbV3SportGroupModel) iterator.next();
					sum+=model.getGoalCalorie()/countWeekRepeat(model);
				}
				return sum;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0.0d;
	}
	
	/**
	 * 今天的运动列表
	 * @return
	 */
	public ArrayList<SportTypeStateModel> getTodaySportTypes(){
		// Created before the try, so callers always get a non-null list, which is empty when the
		// database is missing or anything fails.
		ArrayList<SportTypeStateModel> list = new ArrayList<SportTypeStateModel>();
		try {
			Session session = ZeronerMyApplication.getInstance().getSession();
			if(getDb()!=null){
				FinalDb db = getDb();
				int uid=session.getUid();
				String deviceId =session.getBluetoothDeviceId();
				List<TbV3SportGroupModel> sportGroupList = db.findAllByWhere(TbV3SportGroupModel.class, " uid="+sqlText(uid)+" and bluetoothDeviceId="+sqlText(deviceId));
				// Today's day value comes from the clock and is mapped to a repeat bit the same
				// way as in findByTypeAndDate.
				int dayOfWeek = DateUtil.getDateField(System.currentTimeMillis(), Calendar.DAY_OF_WEEK);
				for (Iterator iterator = sportGroupList.iterator(); iterator.hasNext();) {
					TbV3SportGroupModel model = (TbV3SportGroupModel) iterator.next();
					if(HeartUtils.isBitSet(dayOfWeek==0?0:(7-dayOfWeek), model.getWeekRepeat())){
						SportNewType type = HeartUtils.getSportTypeByValue(model.getSportType());
						// Each matching group becomes a state model holding its sport type and a
						// false flag, in the query's row order.
						list.add(new SportTypeStateModel(type, false));
					}
				}
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return list;
		
	}
	
	/**
	 * True when any row matches the current user, device and sport type; a missing database or any
	 * exception counts as absent.
	 */
	public boolean existsSportType(int sportType){
		try {
			Session session = ZeronerMyApplication.getInstance().getSession();
			DbModel dbModel = getDb().findDbModelBySQL("select * from tb_v3_sport_group where uid="+sqlText(session.getUid())+" and bluetoothDeviceId="+sqlText(session.getBluetoothDeviceId())+" and sportType="+sportType);
			if(dbModel!=null){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 存储默认的运动列表
	 */
	public void initDefaultAndNotify(){
		try {
			TbV3SportGroupModel newModel = new TbV3SportGroupModel();
			newModel = fillDefaultValues(newModel);
			// Saves through the singleton first, so the rereads below see the new row.
			getInstance().save(newModel);
			Session session = ZeronerMyApplication.getInstance().getSession();
			HashMap<String,Object> hashMap = new HashMap<String, Object>();
			// Each index from HeartUtils.getSetBits becomes a string key holding what
			// findByUserAndWeekDay returns for that bit, which includes the new row when its bit
			// is set.
			ArrayList<Integer> list = HeartUtils.getSetBits(newModel.getWeekRepeat());
			for(int i=0;list!=null&&i<list.size();i++){
				int key = list.get(i);
				List<TbV3SportGroupModel> value = getInstance().findByUserAndWeekDay(String.valueOf(session.getUid()), session.getBluetoothDeviceId(), key);
				hashMap.put(String.valueOf(key), value);
			}
			// 发送运动列表更新通知
			Facede.getInstance().sendNotification(
					new Notification("CMD_PROJECT_PUBLIC","",1048629, hashMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
