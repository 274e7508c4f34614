package com.jallatra.heart.util;

import android.content.Context;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * App start-up work, run from ZeronerMyApplication.onCreate before the application instance is
 * published (so nothing here may call ZeronerMyApplication.getInstance()).
 */
public class AppInitializer {
    private static AppInitializer instance;

    private boolean initialized;

    private AppInitializer() {
    }

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Registers the app-wide relay: every CMD_PROJECT_PUBLIC (a request to the band service or
     * an event from it) is handed on as RES_PROJECT_PUBLIC with the same sender, type and payload,
     * which is the name the service and the screens listen to.
     */
    public synchronized void init(Context appContext) {
        if (initialized) {
            return;
        }
        initialized = true;
        Facede.getInstance().registNotification("CMD_PROJECT_PUBLIC", new ProjectPublicRelayCmd());
    }

    private static class ProjectPublicRelayCmd extends ComplexCmd {
        @Override
        public void excute(INotification n) {
            Notification relayed = new Notification("RES_PROJECT_PUBLIC", n.getMediatorName(),
                    n.getType(), n.getObj());
            relayed.setContext(n.getContext());
            handleCompleted(relayed);
        }

        @Override
        public void handleCompleted(Object result) {
            addComplexResult((INotification) result);
        }
    }
}
