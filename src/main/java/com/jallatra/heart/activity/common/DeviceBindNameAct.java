/*
 * Lets the user rename the bracelet device bound in the current session and change its image. On
 * start it looks up the stored device by the session's uid and Bluetooth device id, then shows
 * that device's image and name. Tapping the image opens a dialog offering camera or gallery.
 * Either result is passed to PhotoClipAct with cliptype "DeviceBindName". An image path that
 * arrives later in a "RES_PROJECT_PUBLIC" notification of type 1048639 is kept and displayed.
 * Saving writes a device record through BraceletDeviceDao, updates the session's name and image
 * path, and stores the session under "PARAM_SESSION" before closing.
 */
package com.jallatra.heart.activity.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.data.BraceletDeviceDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.IosDialog;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.io.File;

import org.aiven.framework.controller.net.bitmap.FinalBitmap;
import org.aiven.framework.controller.net.bitmap.tsz.bitmap.core.BitmapDisplayConfig;
import org.aiven.framework.controller.net.bitmap.tsz.utils.BitmapUtils;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_device_bind_name)
public class DeviceBindNameAct extends IWOWNBaseAct implements
		View.OnClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView mBack;

	@EWidget(id = R.id.title)
	private TextView mTitle;

	@EWidget(id = R.id.tvRight)
	private TextView mSave;

	@EWidget(id = R.id.iv_device)
	private ImageView mDevice;

	@EWidget(id = R.id.etDeviceName)
	private EditText mDeviceName;

	@EWidget(id = R.id.ll_root)
	private LinearLayout ll_root;

	private FinalBitmap mLoader;
	private IosDialog photoDialog = null;
	private BitmapDisplayConfig config = null;
	/**
	 * Stays empty until onNotificationPro receives a non-empty path. saveDevice treats empty as
	 * "no new image" and falls back to the session's stored image path.
	 */
	String strImgPath = "";

	@Override
	public void initView(View view, Bundle in) {
		mTitle.setText(R.string.replace_device_title);
		mBack.setOnClickListener(this);
		mSave.setText(R.string.save);
		mSave.setOnClickListener(this);
		mSave.setVisibility(View.VISIBLE);
		mDevice.setOnClickListener(this);
		mLoader = FinalBitmap.create(this); 

		// Every image loaded into mDevice, from the stored device or from a notification, uses
		// this config, decoded at 100 by 100 pixels.
		config = mLoader.loadDefautConfig();
		config.setBitmapHeight(100);
		config.setBitmapWidth(100);
		config.setCornerPx(110);

		HeartUtils.applyFontRecursively(ll_root);
		showDeviceInfo();
	}

	private void showDeviceInfo() {
		Session sessionModel = ZeronerMyApplication.getInstance()
				.getSession();
		TbV3BraceletDeviceModel device = BraceletDeviceDao.getInstance()
				.findDevice(String.valueOf(sessionModel.getUid()),
						sessionModel.getBluetoothDeviceId());
		if (null != device) {
			// An empty stored path shows the default circle drawable instead. In both branches the
			// background is cleared, so only the image is shown.
			if (!device.getPath().isEmpty()) {
				mLoader.display(mDevice, HeartUtils.emptyToDefault(device.getPath(),""), 
						config);
			} else {
				mDevice.setImageResource(R.drawable.device_big_circle);
			}
			mDevice.setBackgroundResource(0);
			mDeviceName.setText(device.getBluetoothDeviceName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.iv_device:
			if (!isFinishing()) {
				if (getPhotoDialog() != null) {
					getPhotoDialog().show();
				}
			}
			break;
		case R.id.tvRight:
			saveDevice();
			break;
		case R.id.make_photo:
			takePhoto();
			break;
		case R.id.chosen_photo:
			takeAlbumPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * Created lazily and reused. Its two options use this activity as their listener, so their
	 * clicks reach onClick as make_photo and chosen_photo.
	 */
	private IosDialog getPhotoDialog() {
		if (null == photoDialog) {
			photoDialog = new IosDialog(this, R.layout.ui_ios_dialog);
			Window window = photoDialog.getWindow();
			TextView makePhoto = (TextView) window.findViewById(R.id.make_photo);
			makePhoto.setOnClickListener(this);
			TextView choosePhoto = (TextView) window
					.findViewById(R.id.chosen_photo);
			choosePhoto.setOnClickListener(this);
		}
		return photoDialog;
	}

	private void takeAlbumPhoto() {
		// 从相册选取
		try {
			Intent intentPhotoAlbum;
			intentPhotoAlbum = new Intent(Intent.ACTION_PICK, null);
			intentPhotoAlbum.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 4661 is routed to onActivityForPhotoAlbum in onActivityResult.
			startActivityForResult(intentPhotoAlbum, 4661);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the dialog closes even if launching the picker threw.
		dismissDialog(getPhotoDialog());
	}

	private void takePhoto() {
		// 拍照
		try {
			// The camera writes to the cache directory "camera" under the name DeviceLogo.jpg.
			// onActivityForTakePhoto rebuilds this same path, so the two must stay in step. Each
			// capture reuses the file.
			File file = new File(BitmapUtils.getDiskCacheDir(this, "camera")
					.getAbsolutePath()
					+ File.separator);
			if (!file.exists()) {
				file.mkdirs();
			}
			File fileImage = new File(file, "DeviceLogo.jpg");
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(fileImage));

			// Request code 4660 is routed to onActivityForTakePhoto, but only on RESULT_OK.
			startActivityForResult(intent, 4660);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismissDialog(getPhotoDialog());
	}

	private void saveDevice() {
		// A name that is only spaces trims to empty, so it is rejected with a toast and nothing is
		// saved.
		if (HeartUtils.isEmptyString(mDeviceName.getText()
				.toString().trim())) {
			showToast(R.string.add_device_name);
			return;
		}
		Session sessionModel = ZeronerMyApplication
				.getInstance().getSession();
		// Builds a fresh record rather than editing the loaded one. It uses the session's id, two
		// empty strings, today's date as yyyy-MM-dd, the uid and "1". The name given here is
		// overwritten just below by the trimmed text.
		TbV3BraceletDeviceModel device = new TbV3BraceletDeviceModel(
				sessionModel.getBluetoothDeviceName(),
				sessionModel.getBluetoothDeviceId(),
				"",
				"",
				DateUtil.format(System.currentTimeMillis(),
						"yyyy-MM-dd"),
				String.valueOf(sessionModel.getUid()), String.valueOf(1));
		// Picks the image path. A newly received strImgPath wins. Otherwise the session's path is
		// used if it is non-empty. Otherwise the path keeps whatever the constructor set. For
		// example, with strImgPath "" and a session path "/a.jpg", the record gets "/a.jpg".
		if (HeartUtils.isEmptyString(strImgPath)) {
			if (!HeartUtils.isEmptyString(sessionModel.getDeviceImagePath()))
				device.setPath(sessionModel.getDeviceImagePath());
		} else {
			device.setPath(strImgPath);
		}
		device.setBluetoothDeviceName(mDeviceName.getText()
				.toString().trim());
		BraceletDeviceDao.getInstance().updateDevice(
				String.valueOf(sessionModel.getUid()),
				sessionModel.getBluetoothDeviceId(), device);
		sessionModel.setBluetoothDeviceName(mDeviceName.getText()
				.toString().trim());
		// Copied from the record so the session and the stored device hold the same path.
		sessionModel.setDeviceImagePath(device.getPath());
		PrefsUtil.putObject(this,"PARAM_SESSION",sessionModel);
		finish();
	}

	@Override
	public void handNotification(INotification notification) {
		// Only the name and type pair is acted on; other notifications are ignored.
		if ("RES_PROJECT_PUBLIC".equals(notification.getName())
				&& notification.getType() == 1048639) {
			onNotificationPro(notification);
		}
	}
	
	private void onNotificationPro(INotification notification) {
		// A null or empty object leaves the current image and strImgPath unchanged.
		if (notification.getObj() != null
				&& !HeartUtils.isEmptyString(notification.getObj()
						.toString())) {
			strImgPath = notification.getObj().toString();
			mLoader.display(mDevice, HeartUtils.emptyToDefault(strImgPath,""), config);
			mDevice.setBackgroundResource(0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4660:
			// A cancelled capture leaves the previous photo in the file, so only RESULT_OK crops it.
			if (resultCode == RESULT_OK) {
				onActivityForTakePhoto();
			}
			break;
		case 4661:
			// resultCode is not checked here. A cancelled pick is handled by the null checks in
			// onActivityForPhotoAlbum.
			onActivityForPhotoAlbum(data);
			break;
		default:
			break;
		}
		// The base class receives every result after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 拍照功能
	 */
	private void onActivityForTakePhoto() {
		String fileName = BitmapUtils.getDiskCacheDir(this, "camera")
				.getAbsolutePath()
				+ File.separator + "DeviceLogo.jpg";
		File fileImage = new File(fileName);
		// If no file exists at the capture path, nothing is opened for clipping.
		if (!fileImage.exists()) {
			return;
		}
		Intent clipIntent = new Intent(this, PhotoClipAct.class);
		clipIntent.putExtra("key", fileImage.getAbsolutePath());
		clipIntent.putExtra("cliptype", "DeviceBindName");
		startActivity(clipIntent);
	}

	/** 相册选图结果，跳转裁剪 */
	private void onActivityForPhotoAlbum(Intent data) {
		ContentResolver resolver = getContentResolver();
		if (data != null) {
			if (null != resolver && null != data.getData()) {
				// Asks the content provider for the DATA column to turn the picked content URI
				// into a file path.
				Cursor cursor = resolver.query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor != null) {
					// Only the first row is read, and its one column, the file path, is taken.
					// The cursor is closed whether or not a row exists.
					if (cursor.moveToFirst()) {
						String imagePath = cursor
								.getString(0);
						if (!HeartUtils.isEmptyString(imagePath)) {
							Intent clipIntent = new Intent(this,
									PhotoClipAct.class);
							clipIntent.putExtra("key", imagePath);
							clipIntent.putExtra("cliptype", "DeviceBindName");
							startActivity(clipIntent);
						}
					}
					cursor.close();
				} else if (data.getData() != null && data.getData().getPath() != null) {
					Intent it = new Intent(this, PhotoClipAct.class);
					it.putExtra("key", data.getData().getPath());
					it.putExtra("cliptype", "DeviceBindName");
					startActivity(it);

				}
			}
		}
	}

	@Override
	public String[] listNotificationInterests() {
		// Only notifications with this name are delivered to handNotification.
		return new String[] { "RES_PROJECT_PUBLIC" };
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
