// Stand-in for the org.aiven framework: support-fragment base acting as a Facede mediator with @ELayout/@EWidget wiring.
package org.aiven.framework.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.control.interf.IMediator;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * onCreateView: inflate @ELayout, inject @EWidget fields, register as mediator,
 * registNotifications(), initView(root, savedInstanceState). onDestroyView: removeNotifications()
 * and unregister, so registration lasts as long as the view.
 */
public abstract class BaseFragment extends Fragment implements IMediator {
    protected String mediatorName = Facede.createMediatorName(this);

    public abstract void initView(View contentView, Bundle savedInstanceState);

    public abstract String[] listNotificationInterests();

    public abstract void handNotification(INotification notification);

    public void handleException(SoftException e) {
    }

    public void registNotifications() {
    }

    public void removeNotifications() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        ELayout layout = BaseActivity.findLayout(getClass(), BaseFragment.class);
        if (layout != null) {
            root = inflater.inflate(layout.Layout(), container, false);
            BaseActivity.injectWidgets(this, BaseFragment.class, root);
        } else {
            root = super.onCreateView(inflater, container, savedInstanceState);
        }
        Facede.getInstance().registerMediator(this);
        registNotifications();
        initView(root, savedInstanceState);
        return root;
    }

    @Override
    public void onDestroyView() {
        removeNotifications();
        Facede.getInstance().removeMediator(this);
        super.onDestroyView();
    }

    @Override
    public String getMediatorName() {
        return mediatorName;
    }

    public void sendNotification(INotification notification) {
        Activity activity = getActivity();
        if (notification instanceof Notification && notification.getContext() == null && activity != null) {
            ((Notification) notification).setContext(activity.getApplicationContext());
        }
        Facede.getInstance().sendNotification(notification);
    }

    public void registNotification(String name, ComplexCmd cmd) {
        Facede.getInstance().registNotification(name, cmd);
    }

    public void removeNotification(String name) {
        Facede.getInstance().removeNotification(name);
    }

    /** Starts cls from the host activity; nothing happens once detached. */
    public void changeView(Class<?> cls) {
        Activity activity = getActivity();
        if (activity != null) {
            startActivity(new Intent(activity, cls));
        }
    }

    public void showToast(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            showToast(activity.getString(resId));
        }
    }

    public void showToast(final String text) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
