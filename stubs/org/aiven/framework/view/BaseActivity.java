// Stand-in for the org.aiven framework: activity base acting as a Facede mediator with @ELayout/@EWidget wiring.
package org.aiven.framework.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.control.interf.IMediator;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * onCreate: setContentView(@ELayout), inject @EWidget fields, register as mediator,
 * registNotifications(), initView(root, savedInstanceState). onDestroy: removeNotifications()
 * and unregister.
 */
public abstract class BaseActivity extends FragmentActivity implements IMediator {
    protected String mediatorName = Facede.createMediatorName(this);

    public abstract void initView(View contentView, Bundle savedInstanceState);

    public abstract String[] listNotificationInterests();

    public abstract void handNotification(INotification notification);

    public abstract void handleException(SoftException e);

    public abstract void registNotifications();

    public abstract void removeNotifications();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = null;
        ELayout layout = findLayout(getClass(), BaseActivity.class);
        if (layout != null) {
            setContentView(layout.Layout());
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            contentView = content.getChildCount() > 0 ? content.getChildAt(0) : content;
            injectWidgets(this, BaseActivity.class, contentView);
        }
        Facede.getInstance().registerMediator(this);
        registNotifications();
        initView(contentView, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        removeNotifications();
        Facede.getInstance().removeMediator(this);
        super.onDestroy();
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

    /** Starts cls; the caller finishes this activity itself if it wants to. */
    public void changeView(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The @ELayout of cls or its nearest annotated superclass below base. */
    static ELayout findLayout(Class<?> cls, Class<?> base) {
        for (Class<?> c = cls; c != null && c != base; c = c.getSuperclass()) {
            ELayout layout = c.getAnnotation(ELayout.class);
            if (layout != null) {
                return layout;
            }
        }
        return null;
    }

    /** Assigns root.findViewById(id) to every @EWidget field of target's classes below base. */
    static void injectWidgets(Object target, Class<?> base, View root) {
        for (Class<?> c = target.getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                EWidget widget = field.getAnnotation(EWidget.class);
                if (widget == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(widget.id()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot inject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }
}
