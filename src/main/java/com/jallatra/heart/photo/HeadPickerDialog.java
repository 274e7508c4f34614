package com.jallatra.heart.photo;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jallatra.heart.R;

/**
 * The bottom sheet for the head photo (layout ui_ios_dialog): take a photo (161), choose one from
 * the album (160), or cancel. The choice goes to the listener, which asks for the permissions and
 * opens the camera or the album.
 */
public class HeadPickerDialog extends Dialog implements View.OnClickListener {

    public static final int REQUEST_ALBUM = 160;
    public static final int REQUEST_CAMERA = 161;

    private final PermissionListener listener;

    public HeadPickerDialog(Context context, int themeResId, PermissionListener listener) {
        super(context, themeResId);
        this.listener = listener;
        applySheet(this, R.layout.ui_ios_dialog);
        findViewById(R.id.make_photo).setOnClickListener(this);
        findViewById(R.id.chosen_photo).setOnClickListener(this);
    }

    /**
     * Makes dialog a sheet at the bottom of the screen with the given layout, full width, sliding
     * in, whose "cancel" view closes it. The views are there right after this call.
     */
    public static void applySheet(final Dialog dialog, int layoutResId) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        View cancel = dialog.findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.make_photo) {
            listener.handlePermissionRequest(REQUEST_CAMERA);
        } else if (v.getId() == R.id.chosen_photo) {
            listener.handlePermissionRequest(REQUEST_ALBUM);
        }
    }
}
