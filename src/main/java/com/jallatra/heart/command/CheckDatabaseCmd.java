/*
 * Makes sure each table the sport database needs exists, working on a background thread, then
 * posts RES_CHECK_DATABASE to the mediator that asked. The work uses the notification's context
 * and produces no data of its own.
 */
package com.jallatra.heart.command;

import android.content.Context;

import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.model.TbV3DrinkModel;
import com.jallatra.heart.model.TbV3HeartRateHourModel;
import com.jallatra.heart.model.TbV3HeartRateModel;
import com.jallatra.heart.model.TbV3SleepModel;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.util.ContextHolder;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class CheckDatabaseCmd extends ComplexCmd {
    /**
     * Looks the database up from the application singleton on every call instead of caching it.
     */
    public FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getSportDb();
    }

    /**
     * Holds the request only between excute and handleCompleted, which clears it after posting.
     */
    private INotification notification;

    @Override
    public void excute(INotification notification) {
        this.notification = notification;
        doRunNewThread(notification.getContext(), new OnRunInNewThread<Object>() {

            @Override
            public Object run(Object context) {
                // The new ContextHolder is not kept; only constructing it with this context
                // matters, and it must happen before the table checks run.
                new ContextHolder((Context) context);
                // Eight model classes are checked one after another. A model added to the sport
                // database needs its own line here to get its table checked.
                getDb().checkTableExist(TbV3BraceletDeviceModel.class);
                getDb().checkTableExist(TbV3HeartRateModel.class);
                getDb().checkTableExist(TbV3SleepModel.class);
                getDb().checkTableExist(TbV3SportTotalModel.class);
                getDb().checkTableExist(TbV3SportModel.class);
                getDb().checkTableExist(TbV3SportGroupModel.class);
                getDb().checkTableExist(TbV3DrinkModel.class);
                getDb().checkTableExist(TbV3HeartRateHourModel.class);
                return null;
            }
        });
    }

    @Override
    public void handleCompleted(Object obj) {
        addComplexResult(new Notification("RES_CHECK_DATABASE", notification.getMediatorName(), obj));
        notification = null;
    }

}
