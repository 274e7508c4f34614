// Stand-in for the org.aiven framework: a named message sent through Facede.
package org.aiven.framework.model.controlMode.interf;

import android.content.Context;

public interface INotification {
    String getName();

    String getMediatorName();

    int getType();

    Object getObj();

    Context getContext();
}
