/*
 * Watches a content URI and, on each change, reads the newest inbox SMS and forwards it as a
 * project notification with the sender's contact name or address. onChange checks the per-device
 * switches for all alerts and message alerts, queries the newest message, and keeps lastKey so
 * that repeated callbacks for an unchanged newest message send nothing. findContactName turns a
 * number into a display name by exact match on the phone number column.
 */
package com.jallatra.heart.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

public class SmsContentObserver extends ContentObserver {
    private Context context;
    /**
     * Concatenation of address, body and date of the newest message last handled by onChange.
     */
    String lastKey = "";
    long lastTime = 0l;


    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    /**
     * Returns the display name of the first contact row whose number equals phoneNumber, or an
     * empty string when the cursor is null, has no rows or the query throws; the cursor is closed
     * in finally.
     */
    public String findContactName(Context context, String phoneNumber) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    Phone.DISPLAY_NAME,
                    Phone.NUMBER
            };
            // Exact equality, so a stored number written in another format, e.g. with spaces, does
            // not match.
            String selection = Phone.NUMBER + " = ?";

            cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, selection, new String[]{phoneNumber}, null
            );
            if (cursor == null) {
                return "";
            } else if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                String name = cursor.getString(
                        cursor.getColumnIndex(Phone.DISPLAY_NAME)
                );
                return name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return "";
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        Cursor sms_cursor = null;
        try {
            // Preferences are keyed by the current Bluetooth device id; missing values leave
            // alerts on.
            boolean closeAll = PreferenceUtil.getBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "CLOSE_ALL", false);
            boolean message = PreferenceUtil.getBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "MESSAGE", true);
            if (closeAll || !message) {
                return;
            }
            Uri sms_inbox = Uri.parse("content://sms/inbox");
            if (context == null) {
                return;
            }
            // Sorted newest first and limited to one row, so each change examines only the latest
            // inbox entry.
            sms_cursor = context.getContentResolver().query(sms_inbox, null, null, null, " date desc LIMIT 1");
            if (sms_cursor != null && sms_cursor.moveToNext()) {
                String address = sms_cursor.getString(sms_cursor.getColumnIndex("address"));
                String body = sms_cursor.getString(sms_cursor.getColumnIndex("body"));
                // 1 in the read column means already read, and such a message is skipped.
                int read = sms_cursor.getInt(sms_cursor.getColumnIndex("read"));
                long date = sms_cursor.getLong(sms_cursor.getColumnIndex("date"));
                // Milliseconds, compared with the message date below: a message dated 100000
                // passes the age check until the clock reaches 130000.
                long curentTime = System.currentTimeMillis();
                // Any difference in address, body or date counts as new; the key is stored before
                // the age and read checks, so a message rejected there is not tried again on later
                // callbacks.
                if (!lastKey.equals(address + body + date)) {
                    lastKey = address + body + date;
                    lastTime = curentTime;
                    // only unread messages received within the last 30 seconds
                    if (date + 30000L >= curentTime && read != 1) {
                        String str = "";
                        // When the address is empty or equals that one fixed number, str stays
                        // empty and the notification text is just SMS:.
                        if (!HeartUtils.isEmptyString(address) && !address.equals("705224124")) {
                            String contactName = findContactName(context, address);
                            if (HeartUtils.isEmptyString(contactName)) { // 没有联系人
                                str = address + ":" + body;
                            } else {
                                str = contactName + ":" + body;
                            }
                        }
                        System.out.println("pushMsg by observer.");
                        // Sent with type 2 and the SMS: prefix.
                        HeartUtils.sendProjectNotification(context, "SMS:" + str, 2);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sms_cursor != null) {
                sms_cursor.close();
            }
        }
    }

}
