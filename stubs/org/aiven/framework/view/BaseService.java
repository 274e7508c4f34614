// Stand-in for the org.aiven framework: service base acting as a Facede mediator from onCreate to onDestroy.
package org.aiven.framework.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.control.interf.IMediator;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

public abstract class BaseService extends Service implements IMediator {
    protected String mediatorName = Facede.createMediatorName(this);

    /** Called with each start intent; the return value is not used. */
    public abstract int init(Intent intent);

    public abstract void registNotifications();

    public abstract void removeNotifications();

    public abstract void handleException(SoftException e);

    public abstract void setFullScreen();

    public abstract void quitFullScreen();

    public abstract String[] listNotificationInterests();

    public abstract void handNotification(INotification notification);

    @Override
    public void onCreate() {
        super.onCreate();
        Facede.getInstance().registerMediator(this);
        registNotifications();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        init(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        removeNotifications();
        Facede.getInstance().removeMediator(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public String getMediatorName() {
        return mediatorName;
    }

    public void sendNotification(INotification notification) {
        if (notification instanceof Notification && notification.getContext() == null) {
            ((Notification) notification).setContext(getApplicationContext());
        }
        Facede.getInstance().sendNotification(notification);
    }

    public void registNotification(String name, ComplexCmd cmd) {
        Facede.getInstance().registNotification(name, cmd);
    }

    public void removeNotification(String name) {
        Facede.getInstance().removeNotification(name);
    }
}
