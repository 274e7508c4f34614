/*
 * Loads one page of activity data on a background thread and sends it back as
 * RES_GET_ACTIVITY_DATA. excute keeps the notification so that handleCompleted can address the
 * reply to the same mediator. The page number comes from the notification object. Page 0 also gets
 * the calorie total and today's sport types, each flagged complete when the completed-state list
 * holds a finished entry with the same sport value.
 */
package com.jallatra.heart.command;

import com.jallatra.heart.data.SportDataManager;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.data.SportTotalDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.SportTypeStateModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.util.SportType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class ActivityDataCmd extends ComplexCmd {
    /**
     * Set in excute and read in handleCompleted, so the reply goes to the mediator that made the
     * request.
     */
    private INotification notification;

    /**
     * Marks model complete when an entry in completedStates has the same sport value and is itself
     * complete. It stops at the first such match and never clears a flag that is already set.
     * Example: today's types 5 and 7, checked against completed states {5 complete, 7 not}, leave
     * only 5 marked.
     */
    private void markCompleteIfMatched(SportTypeStateModel model, ArrayList<SportTypeStateModel> completedStates) {
        for (SportTypeStateModel complete : completedStates) {
            if (model.getmSportNewType().getSportValue() == complete.getmSportNewType().getSportValue() && complete.isCompleate()) {
                model.setIsCompleate(true);
                break;
            }
        }
    }

    @Override
    public void excute(INotification notification) {
        this.notification = notification;
        doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public Object run(Object obj) {
                HashMap<String, Object> dataMap = new HashMap<>();
                try {
                    // The notification object must be an Integer page index. Anything else throws
                    // here, and the catch then returns the map still empty.
                    int data_value = (int) notification.getObj();
                    ArrayList<TbV3SportModel> dataList = SportDataManager.getInstance().getSportPage(data_value);
                    dataMap.put("data_value", data_value);

                    // A null page is left out of the map rather than stored as null, so readers
                    // must check for the dataList key.
                    if (dataList != null) {
                        dataMap.put("dataList", dataList);
                    }
                    /**
                     * 获取运动卡路里
                     */
                    if (data_value == 0) {
                        Session session = ZeronerMyApplication.getInstance().getSession();
                        dataMap.put("sportCalories", SportTotalDao.getInstance().getSumByType(session.getUid(), session.getBluetoothDeviceId(), SportType.SPORT_CALORIE));
                        ArrayList<SportTypeStateModel> completedSport = SportDataManager.getInstance().getCompletedSportStates();
                        ArrayList<SportTypeStateModel> sportNewTypeArrayList = SportGroupDao.getInstance().getTodaySportTypes();
                        for (SportTypeStateModel sport : sportNewTypeArrayList) {
                            markCompleteIfMatched(sport, completedSport);
                        }

                        if (sportNewTypeArrayList != null) {
                            dataMap.put("sportNewTypeArrayList", sportNewTypeArrayList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return dataMap;
            }
        });
    }

    @Override
    public void handleCompleted(Object obj) {
        addComplexResult(new Notification("RES_GET_ACTIVITY_DATA", notification.getMediatorName(), obj));
    }


}
