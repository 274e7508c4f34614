// Stand-in for the org.aiven framework: singleton hub that maps names to commands and delivers notifications to mediators.
package org.aiven.framework.controller.control.imp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.aiven.framework.controller.control.interf.IMediator;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * sendNotification may be called from any thread: the command registered under the name runs
 * excute on the caller's thread, then the notification is posted to the main looper (FIFO) for
 * every live mediator listing the name. A reply carrying the name of a live mediator that lists
 * it goes to that mediator only; RES_PROJECT_PUBLIC is always broadcast.
 */
public class Facede {
    public static final String BROADCAST_NAME = "RES_PROJECT_PUBLIC";
    private static final String TAG = "Facede";
    private static final AtomicInteger MEDIATOR_COUNT = new AtomicInteger();
    private static volatile Facede instance;

    private final Map<String, ComplexCmd> commands = new ConcurrentHashMap<>();
    private final List<IMediator> mediators = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Facede() {
    }

    public static Facede getInstance() {
        if (instance == null) {
            synchronized (Facede.class) {
                if (instance == null) {
                    instance = new Facede();
                }
            }
        }
        return instance;
    }

    /** A name unique to one mediator instance. */
    public static String createMediatorName(Object owner) {
        return owner.getClass().getName() + "#" + MEDIATOR_COUNT.incrementAndGet();
    }

    /** Maps a notification name to a command app-wide; the last registration wins. */
    public void registNotification(String name, ComplexCmd cmd) {
        if (name == null) {
            return;
        }
        if (cmd == null) {
            commands.remove(name);
        } else {
            commands.put(name, cmd);
        }
    }

    public void removeNotification(String name) {
        if (name != null) {
            commands.remove(name);
        }
    }

    public void registerMediator(IMediator mediator) {
        if (mediator != null) {
            ((CopyOnWriteArrayList<IMediator>) mediators).addIfAbsent(mediator);
        }
    }

    public void removeMediator(IMediator mediator) {
        mediators.remove(mediator);
    }

    public void sendNotification(final INotification notification) {
        if (notification == null || notification.getName() == null) {
            return;
        }
        ComplexCmd cmd = commands.get(notification.getName());
        if (cmd != null) {
            cmd.excuteRequest(notification);
        }
        final List<IMediator> targets = findTargets(notification);
        if (targets.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IMediator mediator : targets) {
                    // A mediator destroyed after the send gets nothing.
                    if (mediators.contains(mediator)) {
                        mediator.handNotification(notification);
                    }
                }
            }
        });
    }

    /** Hands a command failure to the mediator named by the request, on the main thread. */
    public void handleException(final String mediatorName, Throwable error) {
        final SoftException exception = error instanceof SoftException ? (SoftException) error
                : new SoftException(String.valueOf(error), error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean handled = false;
                for (IMediator mediator : mediators) {
                    if (mediatorName != null && mediatorName.equals(mediator.getMediatorName())) {
                        mediator.handleException(exception);
                        handled = true;
                    }
                }
                if (!handled) {
                    Log.w(TAG, "command failed for " + mediatorName, exception);
                }
            }
        });
    }

    private List<IMediator> findTargets(INotification notification) {
        String name = notification.getName();
        List<IMediator> interested = new ArrayList<>();
        for (IMediator mediator : mediators) {
            String[] interests = mediator.listNotificationInterests();
            if (interests == null) {
                continue;
            }
            for (String interest : interests) {
                if (name.equals(interest)) {
                    interested.add(mediator);
                    break;
                }
            }
        }
        String sender = notification.getMediatorName();
        if (BROADCAST_NAME.equals(name) || sender == null || sender.isEmpty()) {
            return interested;
        }
        List<IMediator> addressed = new ArrayList<>();
        for (IMediator mediator : interested) {
            if (sender.equals(mediator.getMediatorName())) {
                addressed.add(mediator);
            }
        }
        return addressed.isEmpty() ? interested : addressed;
    }
}
