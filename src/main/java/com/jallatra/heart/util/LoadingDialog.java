package com.jallatra.heart.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jallatra.heart.R;

/**
 * A message dialog with OK and Cancel. OK calls the confirm listener (which dismisses the dialog
 * itself when it wants to); Cancel dismisses the dialog, which fires any OnDismissListener.
 */
public class LoadingDialog extends Dialog implements View.OnClickListener {

    private TextView tvMessage;
    private View.OnClickListener confirmListener;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_loading_dialog);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        ((Button) findViewById(R.id.btnConfirm)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }
}
