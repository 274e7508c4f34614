/*
 * Reacts to phone-state broadcasts and, while a call is ringing, sends the caller's contact name,
 * or the number when no contact matches, as a project notification. onReceive first reads
 * per-device switches for all alerts and for call alerts, then uses the telephony call state, the
 * incoming-number extra and lookupCaller to build the text. A reminding flag, cleared one second
 * later on the main looper, stops repeats from the same instance inside that window.
 */
package com.jallatra.heart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.lang.ref.WeakReference;

import org.aiven.framework.controller.util.imp.log.Logs;

public class CallReceiver extends BroadcastReceiver {
	/**
	 * Replaced on every accepted broadcast and only used to fetch system services within that
	 * call.
	 */
	private WeakReference<Context> contextRef;
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Static, so the last ringing number is shared by every instance of this receiver.
	 */
	private static String lastNumber;
	private TelephonyManager telephonyManager;
	private AudioManager audioManager;
	private boolean reminding = false;

	/** Incoming number and the name shown for it; the name defaults to the number. */
	public static class CallerInfo {
		private String number;
		private String name;

		public CallerInfo(String number) {
			this.number = number;
			this.name = number;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;

		}

	}

	/**
	 * Starts with the number as the name, then replaces it with the display name of the first row
	 * the phone lookup returns; if anything throws, the name is reset to the number, and the
	 * cursor is closed either way.
	 */
	public static CallerInfo lookupCaller(Context context, String number) {
		CallerInfo callerInfo = new CallerInfo(number);

		// An empty number yields an empty name, but the lookup below still runs.
		if (TextUtils.isEmpty(number)) {
			callerInfo.setName("");
		}

		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			// LIMIT 1 rides on the sort clause, so at most one row comes back.
			cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL}, null, null, PhoneLookup.DISPLAY_NAME + " LIMIT 1");// 先按名字排序

			if (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				callerInfo.setName(name);
			}
		} catch (Exception e) {
			callerInfo.setName(number);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return callerInfo;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Switches are stored under the current Bluetooth device id; missing values mean all
		// alerts stay on and call alerts default to on.
		boolean closeAll = PreferenceUtil.getBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "CLOSE_ALL", false);
		boolean phoneRemind = !closeAll && PreferenceUtil.getBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "PHONE_CALL", true);
		if (closeAll || !phoneRemind) {
			return;
		}
		Logs.logPint(tag, "+++++ 来电提醒手环 ++++++");
		contextRef = new WeakReference<>(context);

		telephonyManager = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) contextRef.get().getSystemService(Context.AUDIO_SERVICE);

		// Only the ringing state sends anything; offhook and idle broadcasts end here with no
		// effect.
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			lastNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			CallerInfo callerInfo = lookupCaller(context, lastNumber);
			String callName = callerInfo.getName();
			if (!HeartUtils.isEmptyString(callName) && !reminding) {
				reminding = true;
				// Text is prefixed with call| and sent with type 1.
				HeartUtils.sendProjectNotification(context, "call|" + callName, 1);
				// allow the next reminder after one second
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						reminding = false;
					}
				}, 1000);
			}
		}
	}

}
