/*
 * Builds a non-cancelable dialog in code, with a spinner and a text view side by side inside 16 dp
 * of padding. The message can be set, read back, or set from a resource just before showing.
 */
package com.jallatra.heart.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner with a message, shown while a screen loads its data.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Back presses cannot dismiss it, so whoever shows it must also dismiss it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels, giving 32 px at density 2. It is used both for the border and
        // for the gap before the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    /** Sets the message from a string resource, then shows the dialog. */
    public void show(int msgResId) {
        // The text is set before show() so the dialog never appears with the old message.
        messageView.setText(msgResId);
        show();
    }
}
