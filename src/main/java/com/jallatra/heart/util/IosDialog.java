package com.jallatra.heart.util;

import android.app.Dialog;
import android.content.Context;

import com.jallatra.heart.R;
import com.jallatra.heart.photo.HeadPickerDialog;

/**
 * A bottom sheet with the given layout (ui_ios_dialog): the caller finds its options through
 * getWindow().findViewById and handles them; the sheet's own "cancel" view closes it.
 */
public class IosDialog extends Dialog {

    public IosDialog(Context context, int layoutResId) {
        super(context, R.style.Dialog);
        HeadPickerDialog.applySheet(this, layoutResId);
    }
}
