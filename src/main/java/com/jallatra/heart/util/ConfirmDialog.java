package com.jallatra.heart.util;

import android.content.Context;

/**
 * The bind screen's question "bind this band?": the app's message dialog (ui_loading_dialog), whose
 * OK (btnConfirm) runs the listener set with setOnConfirmListener and whose Cancel closes it.
 */
public class ConfirmDialog extends LoadingDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    /** setMessage(message), then show(). */
    public void show(String message) {
        setMessage(message);
        show();
    }
}
