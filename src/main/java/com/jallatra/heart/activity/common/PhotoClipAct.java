/*
 * Loads the picture named by the "key" extra once, in initView, into the square field as a centred
 * square no wider than OUTPUT_SIZE, and closes with a toast when that fails. The Save button
 * writes that bitmap to a new JPEG in the "clip" cache directory. Only after a successful write
 * does it send the file's path and close; Back closes without sending anything.
 */
package com.jallatra.heart.activity.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.util.HeartUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.aiven.framework.controller.net.bitmap.tsz.utils.BitmapUtils;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * Crops a picked picture (intent extra "key", its file path) to its centre square and, on Save,
 * writes the square as a JPEG (OUTPUT_SIZE px) into the app's "clip" cache directory and hands
 * that file's path back as CMD_PROJECT_PUBLIC type 1048639. "cliptype" names the screen that
 * asked; it becomes part of the file name.
 */
@ELayout(Layout = R.layout.activity_photo_clip)
public class PhotoClipAct extends IWOWNBaseAct implements View.OnClickListener {
    /**
     * Longest side of the kept square; smaller pictures are kept at their own size, not enlarged.
     */
    private static final int OUTPUT_SIZE = 300;

    @EWidget(id = R.id.goBack)
    private ImageView backImage;

    @EWidget(id = R.id.title)
    private TextView titleView;

    @EWidget(id = R.id.tvRight)
    private TextView saveButton;

    @EWidget(id = R.id.clipImageView)
    private ImageView clipImage;

    @EWidget(id = R.id.ll_root)
    private LinearLayout rootLayout;

    /**
     * Set before any click can reach save, since initView finishes the screen when it is null.
     */
    private Bitmap square;

    @Override
    public void initView(View actRoot, Bundle savedInstanceState) {
        titleView.setText(R.string.clip_title);
        saveButton.setText(R.string.save);
        backImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        HeartUtils.applyFontRecursively(rootLayout);

        square = loadSquare(getIntent().getStringExtra("key"));
        if (square == null) {
            showToast(R.string.clip_failed);
            finish();
            return;
        }
        clipImage.setImageBitmap(square);
    }

    /** The centre square of the picture at path, at most OUTPUT_SIZE px wide; null if unreadable. */
    private Bitmap loadSquare(String path) {
        if (HeartUtils.isEmptyString(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size; for a file BitmapFactory cannot read, outWidth and outHeight stay
        // -1, the loop below never runs and the full decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        // Halves the decode while the shorter side would still be at least OUTPUT_SIZE: for
        // 4000x3000, 3000/2, /4 and /8 stay at or above 300 but 3000/16 is 187, so the sample size
        // stops at 8 and the decode is about 500x375.
        while (shorter / (options.inSampleSize * 2) >= OUTPUT_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        if (picture == null) {
            return null;
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        // Centres the crop: for 500x375 the square is 375 px, starting at x (500-375)/2 = 62, y 0.
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        // A 375 px square is scaled to 300x300; a square of 300 px or less is returned unscaled.
        return side > OUTPUT_SIZE ? Bitmap.createScaledBitmap(cropped, OUTPUT_SIZE, OUTPUT_SIZE, true) : cropped;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.tvRight:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        File dir = BitmapUtils.getDiskCacheDir(this, "clip");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String type = HeartUtils.emptyToDefault(getIntent().getStringExtra("cliptype"), "photo");
        // Named after the asking screen and the time, e.g. photo_<millis>.jpg when no cliptype is
        // given, so each save makes a new file.
        File out = new File(dir, type + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.clip_failed);
            // The finally block still closes the stream before this return, and no path is sent.
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048639, out.getAbsolutePath()));
        finish();
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(org.aiven.framework.model.controlMode.interf.INotification notification) {
    }
}
