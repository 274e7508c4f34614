// Stand-in for the org.aiven framework: plain INotification (name, sender mediatorName, type, payload, context).
package org.aiven.framework.model.controlMode.imp;

import android.content.Context;

import org.aiven.framework.model.controlMode.interf.INotification;

public class Notification implements INotification {
    private final String name;
    private final String mediatorName;
    private final int type;
    private final Object obj;
    private Context context;

    public Notification(String name, String mediatorName, Object obj) {
        this(name, mediatorName, 0, obj);
    }

    public Notification(String name, String mediatorName, int type, Object obj) {
        this.name = name;
        this.mediatorName = mediatorName;
        this.type = type;
        this.obj = obj;
    }

    public Notification(String name, String mediatorName, Context context, Object obj) {
        this(name, mediatorName, 0, obj);
        this.context = context;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMediatorName() {
        return mediatorName;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Object getObj() {
        return obj;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return "Notification[" + name + ", " + mediatorName + ", " + type + "]";
    }
}
