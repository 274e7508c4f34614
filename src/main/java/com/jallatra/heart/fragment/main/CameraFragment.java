/*
 * Shows a live camera preview through GPUImage with a choice of filters, takes a photo on a button
 * tap or on a matching notification, and lets the last photo be shared. onResume opens the camera
 * through the lazily built CameraSession and onStop releases it, so the hardware is held only
 * while the fragment is visible. A capture flows from focusAndCapture into takePicture, whose
 * callback writes the raw JPEG to a temporary file, decodes it, saves it again through GPUImage
 * with the current filter, and records the saved path for shareImage. The capturing flag is shared
 * by both capture triggers and is cleared on every path that ends a capture.
 */
package com.jallatra.heart.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.adapter.CameraFilterAdapter;
import com.jallatra.heart.model.CameraFilterItem;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.jallatra.heart.util.camera.CameraManager;
import com.jallatra.heart.util.camera.GPUImageFilterTools;
import com.jallatra.heart.util.camera.GPUImageFilterTools.FilterType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.aiven.framework.controller.util.imp.BitmapUtils;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.widget.HorizontalListView;

/**
 * The fragment is its own listener for taps on the capture, switch and share buttons, for filter
 * list picks and for seek bar moves.
 */
@ELayout(Layout = R.layout.fragment_camera)
public class CameraFragment extends IWOWNBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Created in initView and tied to surfaceView there; applyFilter and configureCamera both use
     * it, so initView must run before a filter is applied or the camera is started.
     */
    private GPUImage gpuImage;
    /**
     * Always replaced together with filterAdjuster in applyFilter, so the seek bar always adjusts
     * the filter that is on screen.
     */
    private GPUImageFilter currentFilter;
    private GPUImageFilterTools.FilterAdjuster filterAdjuster;
    @EWidget(id = R.id.surfaceView)
    private GLSurfaceView surfaceView;
    private BaseAdapter filterAdapter;
    @EWidget(id = R.id.img_switch_camera)
    private ImageView switchCameraButton;
    @EWidget(id = R.id.seekBar)
    private SeekBar seekBar;
    @EWidget(id = R.id.button_capture)
    private ImageView captureButton;
    @EWidget(id = R.id.listView)
    private HorizontalListView filterList;
    @EWidget(id = R.id.lvJingZi)
    private LinearLayout overlayLayout;

    @EWidget(id = R.id.btn_share)
    private Button shareButton;

    /**
     * Backing list handed to filterAdapter; onItemClick edits the selection flags in place and
     * then calls notifyDataSetChanged, so the adapter and this list must stay the same instance.
     */
    private ArrayList<CameraFilterItem> filterItems;
    /**
     * Holds the decoded capture only until GPUImage has saved it, then it is recycled and cleared.
     */
    private Bitmap lastBitmap = null;

    /**
     * Built by getCameraManager, which initView calls; CameraSession reads this field directly, so
     * the camera can only be configured after initView has created it.
     */
    private CameraManager cameraManager;
    private CameraSession cameraSession;

    /**
     * Empty until the first photo is saved; shareImage then finds no file and shows a toast
     * instead of sharing.
     */
    private String photoPath = "";
    /**
     * Set before a capture starts and cleared when it ends or fails, so repeated taps or
     * notifications during a capture are ignored.
     */
    private boolean capturing = false;

    /**
     * Owns the open Camera and the index of the camera in use; camera is non-null only between a
     * successful configure and the next release.
     */
    private class CameraSession {
        private Camera camera;
        private int cameraIndex = 0;

        /**
         * Opens the camera at index, turns on continuous-picture focus when the device lists it,
         * and hands the camera to GPUImage with the display orientation. If opening fails,
         * acquireCamera returns null, the next call throws, and openCamera catches and prints the
         * exception.
         */
        private void configureCamera(int index) {
            camera = acquireCamera(index);
            Parameters param = camera.getParameters();    // 获取Camera的parameter
            List<String> focusModes = param.getSupportedFocusModes(); // 获取支持的对焦列表
            // 存在连续对焦模式，设置为连续对焦
            if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                // 设置对焦模式
                param.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(param);

            // Orientation and facing are read for the cameraIndex field; both callers pass that
            // same field as index, so they match the camera just opened.
            int orient = cameraManager.getDisplayOrientation(getActivity(), cameraIndex);
            CameraManager.CameraInfo cameraInfo = new CameraManager.CameraInfo();
            cameraManager.getCameraInfo(cameraIndex, cameraInfo);
            // A front camera is mirrored horizontally in the preview; a back camera is not.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            gpuImage.setUpCamera(camera, orient, flipHorizontal, false);
        }

        /**
         * Turns any open failure, for example a camera held by another app, into a null return
         * after printing the stack trace.
         */
        private Camera acquireCamera(int cameraIndex) {
            Camera cam;
            try {
                cam = cameraManager.openCamera(cameraIndex);
            } catch (Exception e) {
                e.printStackTrace();
                cam = null;
            }
            return cam;
        }

        private void releaseCamera() {
            if (camera == null) {
                return;
            }
            // The preview callback is cleared before release so no frame is delivered to a camera
            // that is already released.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        public void startCamera() {
            // A resume without a stop finds the camera still held, and it is kept.
            if (camera == null) {
                configureCamera(cameraIndex);
            }
        }

        public void stopCamera() {
            releaseCamera();
        }

        /**
         * Releases the current camera and opens the next index, wrapping around. With two cameras,
         * index 1 becomes (1 + 1) % 2 = 0. With no cameras the camera stays released.
         */
        public void switchCamera() {
            releaseCamera();
            if (cameraManager != null && cameraManager.getNumberOfCameras() != 0) {
                cameraIndex = (cameraIndex + 1) % cameraManager.getNumberOfCameras();
                configureCamera(cameraIndex);
            }
        }
    }

    public CameraSession getCameraSession() {
        if (cameraSession == null) {
            cameraSession = new CameraSession();
        }
        return cameraSession;
    }

    public CameraManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(getActivity());
        }
        return cameraManager;
    }

    private int counter = 0;

    /**
     * Called from onResume; after starting the camera, it sends the "CMD_PROJECT_PUBLIC"
     * notification of type 1048592 with true only while the Bluetooth model reports a connection,
     * and otherwise just shows a toast.
     */
    public void openCamera() {
        // 默认打开摄像头
        try {
            if (getCameraSession() != null) {
                getCameraSession().startCamera();
            }
            if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
                this.sendNotification(new Notification("CMD_PROJECT_PUBLIC",
                        mediatorName, 1048592, Boolean.valueOf(true)));
                showToast(R.string.bluetooth_control_camera);
            } else {
                showToast(R.string.device_not_connect_camera);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onStop; it releases the camera and, only when connected, sends the same
     * notification type with false.
     */
    public void closeCamera() {
        // 关闭摄像头
        try {
            if (getCameraSession() != null) {
                getCameraSession().stopCamera();
            }
            if (ZeronerMyApplication.getInstance().getBluetoothStateModel().isConnect()) {
                this.sendNotification(new Notification("CMD_PROJECT_PUBLIC",
                        mediatorName, 1048592, Boolean.valueOf(false)));
                showToast(R.string.camera_close);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the filter only when none is set yet or the new one is of another class. Picking
     * the active filter again keeps the existing instance and its adjuster, so the strength set on
     * the seek bar is kept.
     */
    private void applyFilter(GPUImageFilter filter) {
        if (currentFilter == null
                || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImage.setFilter(currentFilter);
            filterAdjuster = new GPUImageFilterTools.FilterAdjuster(currentFilter);
        }
    }

    // type: 1 = image, 2 = video
    private File getOutputMediaFile(int type) {
        // Builds a path under the public Pictures directory, in a folder named after the app,
        // creating the folder when needed. It returns null when the folder cannot be made or the
        // type is neither 1 nor 2.
        String mediaName = getResources().getString(R.string.app_name);
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mediaName);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        // The file name has one-second resolution, so two images taken in the same second get the
        // same name.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void handNotification(INotification notification) {
        // A remote capture request is accepted only for type 1048613 and goes through the same
        // capturing guard as the capture button.
        if ("RES_PROJECT_PUBLIC".equals(notification.getName())
                && notification.getType() == 1048613) {
            if (!capturing) {
                capturing = true;
                focusAndCapture();
            }
        }
    }

    @Override
    public void handleException(SoftException exception) {
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        filterItems = new ArrayList<>();
        captureButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        shareButton.setOnClickListener(this);

        // Create Renderer
        gpuImage = new GPUImage(getActivity());
        gpuImage.setGLSurfaceView(surfaceView); // 绑定预览用的GLSurfaceView

        // Must follow the GPUImage setup above, because populateFilters applies the default filter
        // through gpuImage.
        populateFilters();

        filterAdapter = new CameraFilterAdapter(getActivity(), filterItems);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(this);
        // An alpha of 200 out of 255 makes the overlay background partly see-through.
        if (null != overlayLayout.getBackground()) {
            overlayLayout.getBackground().setAlpha(200);
        }

        // The switch button is shown only when the device has both a front and a back camera;
        // otherwise switching would have nothing to switch to.
        if (!getCameraManager().hasFrontCamera() || !getCameraManager().hasBackCamera()) {
            switchCameraButton.setVisibility(View.GONE);
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_switch_camera:
                if (getCameraSession() != null) {
                    getCameraSession().switchCamera();
                }
                break;
            case R.id.button_capture:
                // A tap while a capture is running is dropped instead of queued.
                if (!capturing) {
                    capturing = true;
                    focusAndCapture();
                }
                break;

            case R.id.btn_share:
                shareImage();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        // The camera is released in onStop and reopened in onResume; startCamera keeps a camera
        // that was never released, so a resume without a stop does not open it twice.
        super.onStop();
        // 关闭摄像头
        closeCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 初始化、加载或者创建摄像头
        openCamera();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each filter type appears once in filterItems, so this loop leaves exactly one item
        // selected.
        CameraFilterItem filterItem = (CameraFilterItem) parent.getItemAtPosition(position);
        for (int i = 0; i < filterItems.size(); i++) {
            CameraFilterItem item = filterItems.get(i);
            if (item.getFilterType() == filterItem.getFilterType()) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            filterItems.set(i, item);
        }
        filterAdapter.notifyDataSetChanged();
        if (null != filterItem) {
            // Only adjustable filters show the seek bar; Sketch and Invert hide it.
            if (filterItem.isAdjustable()) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.GONE);
            }
            // A new filter is created on every pick, but applyFilter discards it when its class
            // matches the current one.
            GPUImageFilter filter = GPUImageFilterTools.createFilter(getActivity(), filterItem.getFilterType());
            if (null != filter) {
                applyFilter(filter);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The raw progress value is passed straight to the adjuster, which maps it to the filter's
        // own range.
        if (null != filterAdjuster) {
            filterAdjuster.adjust(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Adds nine filter items, with labels taken from the application's resources. The first item,
     * Contrast, is marked selected and applied, so the preview starts filtered before any pick.
     */
    private void populateFilters() {
        String contrast = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.contrast);
        String pixelation = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.pixelation);
        String sepia = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.sepia);
        String emboss = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.emboss);
        String invert = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.invert);
        String vignette = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.vignette);
        String blur = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.gaussian_blur);
        String posterize = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.posterize);
        String sketch = ZeronerMyApplication.getInstance().getResources().
                getString(R.string.sketch);

        filterItems.add(new CameraFilterItem(contrast, R.drawable.icon_camera1, FilterType.CONTRAST, true));
        filterItems.add(new CameraFilterItem(pixelation, R.drawable.icon_camera2, FilterType.PIXELATION, true));
        filterItems.add(new CameraFilterItem(sepia, R.drawable.icon_camera3, FilterType.SEPIA, true));
        filterItems.add(new CameraFilterItem(emboss, R.drawable.icon_camera4, FilterType.EMBOSS, true));
        filterItems.add(new CameraFilterItem(posterize, R.drawable.icon_camera5, FilterType.POSTERIZE, true));
        filterItems.add(new CameraFilterItem(vignette, R.drawable.icon_camera6, FilterType.VIGNETTE, true));
        filterItems.add(new CameraFilterItem(blur, R.drawable.icon_camera7, FilterType.GAUSSIAN_BLUR, true));
        filterItems.add(new CameraFilterItem(sketch, R.drawable.icon_camera8, FilterType.SKETCH, false));
        filterItems.add(new CameraFilterItem(invert, R.drawable.icon_camera10, FilterType.INVERT, false));

        CameraFilterItem defaultFilterItem = filterItems.get(0);
        defaultFilterItem.setSelected(true);

        GPUImageFilter defaultFilter = GPUImageFilterTools.createFilter(getActivity(),defaultFilterItem.getFilterType());
        applyFilter(defaultFilter);
    }

    // 返回列表中第一个不小于当前记录的尺寸（即第一个尺寸）
    private int[] findLargestSize(List<Size> sizes) {
        // Returns {0, 0} for an empty list, or when reading the list throws, for example on a null
        // list; takePicture treats {0, 0} as "no size found".
        int[] pictureSize = {0, 0};
        try {
            // In the loop the first element always passes the test against {0, 0}. For [(4000,
            // 3000), (1920, 1080)] it returns {4000, 3000}.
            if (sizes.size() > 1) {
                for (Size size : sizes) {

                    if (size.width >= pictureSize[0] && size.height >= pictureSize[1]) {
                        pictureSize[0] = size.width;
                        pictureSize[1] = size.height;
                        return pictureSize;
                    }
                }
            } else if (sizes.size() == 1) {
                Size size = sizes.get(0);
                pictureSize[0] = size.width;
                pictureSize[1] = size.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictureSize;
    }

    private void focusAndCapture() {
        // 读取当前对焦模式后直接拍照
        try {
            // Both branches take the picture at once; the focus mode is only read. Any exception
            // clears capturing so that later captures can still start.
            if (getCameraSession().camera != null
                    && getCameraSession().camera.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                takePicture();
            }
        } catch (Exception e) {
            e.printStackTrace();
            capturing = false;
        }
    }

    private void shareImage() {
        try {
            // An empty photoPath names no existing file, so before the first saved photo this
            // always reaches the toast branch.
            File imgFile = new File(photoPath);
            if (imgFile.exists()) {
                Uri uri = Uri.fromFile(imgFile);
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                        .getString(R.string.friend_share));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, getResources()
                        .getString(R.string.share_camera)));
            } else {
                this.showToast(R.string.photo_not_product_not_share);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void takePicture() {
        // Sets the JPEG rotation, picture size and quality on the session's camera before the
        // shot. If setting them fails, the exception is printed and the picture is still taken
        // with the previous parameters.
        Parameters param = cameraSession.camera.getParameters();
        param.setRotation(90);
        if (null != param) {
            try {
                WindowManager wm = (WindowManager) getActivity().getSystemService(
                        Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                List<Size> sizes = param.getSupportedPictureSizes();
                int pictureSize[] = findLargestSize(sizes);

                // When no size is found, the display's width and height are used for both the
                // picture and the preview size.
                if (pictureSize[0] == 0 && pictureSize[1] == 0) {
                    param.setPictureSize(display.getWidth(), display.getHeight());
                    param.setPreviewSize(display.getWidth(), display.getHeight());
                } else {
                    param.setPictureSize(pictureSize[0], pictureSize[1]);
                }
                param.setPictureFormat(ImageFormat.JPEG);
                param.set("jpeg-quality", 80);
                cameraSession.camera.setParameters(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a JPEG callback is given; the shutter and raw callbacks are null. The preview stops
        // after a shot, so every exit of the callback restarts it.
        cameraSession.camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                // The raw JPEG goes into a temporary IMG_ file first; it is decoded from there and
                // deleted once GPUImage has saved the filtered copy.
                final File pictureFile = getOutputMediaFile(1);
                if (pictureFile == null) {
                    Log.d(
                            "ASDF",
                            "Error creating media file, check storage permissions");
                    camera.startPreview();
                    capturing = false;
                    return;
                }

                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    // The file is decoded from the bytes BitmapUtils returns, and only when those
                    // are null is it decoded from its path.
                    byte[] rawImage = BitmapUtils
                            .getBitmapByteFromPath((pictureFile.getAbsolutePath()));
                    if (rawImage != null) {
                        lastBitmap = BitmapFactory.decodeByteArray(rawImage, 0,
                                rawImage.length);
                    } else {
                        lastBitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
                    }
                    // Continuous rendering is paused while GPUImage saves, and it is turned back
                    // on in onPictureSaved.
                    surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    //generate new picture and save it to gallery.
                    String directoryName = getResources().getString(R.string.app_name);
                    // The preview is restarted and capturing is cleared in this completion callback
                    // (or where the picture can't be written), so no second capture can start until
                    // the processed image has been saved.
                    final String fileName = System.currentTimeMillis() + ".jpg";
                    // GPUImage applies its current filter to lastBitmap and writes the result to
                    // Pictures/<app_name>/<fileName>, then calls the listener with the saved
                    // image's Uri.
                    gpuImage.saveToPictures(lastBitmap, directoryName, fileName, new GPUImage.OnPictureSavedListener() {
                        @Override
                        public void onPictureSaved(Uri uri) {
                            // The photo is saved as Pictures/<app_name>/<fileName>, the folder of pictureFile; Share sends it.
                            photoPath = new File(pictureFile.getParent(), fileName).getPath();
                            // Only the filtered copy is kept; the unfiltered temporary file is
                            // removed.
                            pictureFile.delete();
                            camera.startPreview();

                            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            capturing = false;
                            if (!HeartUtils.isEmptyString(photoPath)) {
                                showToast(photoPath);
                            }
                            // The bitmap is recycled only after the save has finished with it, and
                            // is set to null so that it cannot be reused.
                            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                                lastBitmap.recycle();
                                lastBitmap = null;
                            }
                        }
                    });
                } catch (FileNotFoundException e) {
                    // On a write failure no photo is saved and photoPath keeps the previous value,
                    // so Share still sends the last good photo.
                    Log.d("ASDF", "File not found: " + e.getMessage());
                    camera.startPreview();
                    capturing = false;
                } catch (IOException e) {
                    Log.d("ASDF", "Error accessing file: " + e.getMessage());
                    camera.startPreview();
                    capturing = false;
                }
            }
        });
    }

}
