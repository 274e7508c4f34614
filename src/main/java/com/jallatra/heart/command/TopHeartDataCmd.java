/*
 * Computes a heart-rate value and its share of a total for a period key on a worker thread, then
 * posts them as RES_GET_TOP_HEART_DATA. The request map supplies "key", "data_value" and a
 * HeartType. startTime and notification are set during excute and read by handleCompleted.
 */
package com.jallatra.heart.command;

import com.jallatra.heart.data.HeartRateRecordDao;
import com.jallatra.heart.util.HeartType;

import java.util.HashMap;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class TopHeartDataCmd extends ComplexCmd{

	private INotification notification;
	private long startTime = 0;
	
	@Override
	public void excute(INotification notification) {
		this.notification = notification;
		
		doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>(){

			@Override
			public Object run(Object data) {
				
				HashMap<String,Object> result = new HashMap<String,Object>();
				try {
					startTime = System.currentTimeMillis();
					// Defaults are written first, so invalid input or an exception still returns
					// SCALE 0.0 and HEART_DATA 0.
					result.put("SCALE", 0.0); 
					result.put("HEART_DATA", 0); 
					if(data == null){
						return result;
					}
					if(!(data instanceof HashMap)){
						return result;
					}
					HashMap<String,Object> params = (HashMap<String,Object>)data;
					String key = params.get("key").toString();
					String value = params.get("data_value").toString();
					HeartType heartType = (HeartType)params.get("HEART_TYPE");
					int total =  HeartRateRecordDao.getInstance().getHeartRateValue(key,value,heartType);
					// Multiplied by 1.0 so the division below is done in floating point instead of
					// integer division.
					double rate = (HeartRateRecordDao.getInstance().getHeartRateTotal(key,value,heartType)) *1.0;
					// Guards against a zero total; for example, 30 out of 120 gives 0.25.
					result.put("SCALE", rate == 0 ? 0.0 : (total / rate)); 
					result.put("HEART_DATA", total); 
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
		});
		
	}

	@Override
	public void handleCompleted(Object t) {
		
		// Logs the query time in seconds, using startTime set by the worker.
		Logs.logPint("Jallatra---->", "HeartTop数据消耗的时间:" + (System.currentTimeMillis() - startTime) / 1000.0);
		
		addComplexResult(new Notification("RES_GET_TOP_HEART_DATA",notification.getMediatorName(),t));
		
	}

}
