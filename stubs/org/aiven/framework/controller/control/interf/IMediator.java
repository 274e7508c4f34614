// Stand-in for the org.aiven framework: what Facede needs from a screen or service that receives notifications.
package org.aiven.framework.controller.control.interf;

import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

public interface IMediator {
    String getMediatorName();

    String[] listNotificationInterests();

    void handNotification(INotification notification);

    void handleException(SoftException e);
}
