/*
 * Decides, from the current wall-clock minute, whether a drink, meal or sleep reminder is due, and
 * posts it as a system notification. remindIfDue is the entry point. It checks a per-device
 * preference, stores a fresh Calendar in the calendar field, then picks one slot method based on
 * the 24-hour setting and the locale's country code. Each slot method turns the time into a minute
 * count and compares it with a fixed table of minute marks, returning a message key or the string
 * it was given. The key is looked up in the lazily built messages map and shown through
 * showAppNotification, while lastReminderKey keeps the same key from being posted twice in a row.
 */
package com.jallatra.heart.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;

/**
 * General class to issue drink reminder.
 */
public class DrinkReminder {

    /**
     * Maps each message key to its text and is filled by loadMessages from string resources. The
     * field is public, so outside code can replace or clear it; a null or empty map is rebuilt on
     * the next lookup.
     */
    public HashMap<String, String> messages;
    /**
     * Assigned in remindIfDue before any slot method runs, because every slot method passes this
     * field to DateUtil.getField. Calling a slot method on an instance where remindIfDue has not
     * yet run passes null.
     */
    private Calendar calendar = null;
    /**
     * Key of the last posted reminder. Because it starts empty, the first matched key always
     * differs and is posted. It is not cleared when no slot matches, so only an immediate repeat
     * of the same key is suppressed, and only within this one instance.
     */
    private String lastReminderKey = "";
    /**
     * Half-width of each slot window. Every test is strict on both sides, so with 1 a mark m
     * matches only when currentMinutes equals m. For 420 the test is 419 < x < 421, which holds
     * from 07:00:00 to 07:00:59. Raising the value widens the windows, lets nearby marks overlap,
     * and then the branch order decides the key.
     */
    private int toleranceMinutes = 1;

    /**
     * Uses R.string.app_name as the title, so every reminder shows the app name above its text.
     */
    public static void showAppNotification(String text, Context c) {
        String title = c.getResources().getString(R.string.app_name);
        showNotification(title, text, c);
    }

    /**
     * Posts a notification that opens SplshAct when tapped. Devices at JELLY_BEAN or later get the
     * compat builder with a BigTextStyle; older ones get it without the style.
     */
    public static void showNotification(String title, String text, Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call asks for an activity PendingIntent pointing at SplshAct, with request code 0
        // and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0,
                new Intent(c, SplshAct.class), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

            style.bigText(text);
            style.setBigContentTitle(title);
            Resources res = ZeronerMyApplication.getInstance()
                    .getResources();
            Bitmap optBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
            Notification notificationCompat = builder
                    .setStyle(style)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(contentIntent).build();
            // The second assignment overwrites the first, so the notification ends up with
            // DEFAULT_ALL, which turns on default sound, vibration and lights together.
            notificationCompat.defaults = Notification.DEFAULT_SOUND;
            notificationCompat.defaults = Notification.DEFAULT_ALL;
            // The id is a random number from 0 to 99999, so successive reminders normally show
            // side by side instead of replacing each other. If the same id is drawn again, the
            // newer notification replaces the older one with that id.
            nm.notify(new Random().nextInt(100000), notificationCompat);
        } else {
            // Older platforms get no BigTextStyle but do get a ticker and an explicit when
            // timestamp. The defaults and the random id follow the same rules as the branch above.
            Notification notification = new NotificationCompat.Builder(c).setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(text).setWhen(System.currentTimeMillis()).setContentTitle(title)
                    .setContentText(text).setContentIntent(contentIntent).build();
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.defaults = Notification.DEFAULT_ALL;
            nm.notify(new Random().nextInt(100000), notification);

        }
    }

    /**
     * Builds the key map only on first use or after it was emptied. The texts come from the
     * resources of the context passed on that call and are kept for later calls, even when a
     * different context is passed. The eleven keys put here are exactly the keys the slot methods
     * can return, so a matched slot always finds an entry.
     */
    private HashMap<String, String> loadMessages(Context context) {
        if (messages == null || messages.isEmpty()) {
            messages = new HashMap<>();
            messages.put("drink_0700", context.getResources().getString(R.string.drink_0700));
            messages.put("drink_0840", context.getResources().getString(R.string.drink_0840));
            messages.put("drink_1000", context.getResources().getString(R.string.drink_1000));
            messages.put("drink_1150", context.getResources().getString(R.string.drink_1150));
            messages.put("drink_1400", context.getResources().getString(R.string.drink_1400));
            messages.put("drink_1600", context.getResources().getString(R.string.drink_1600));
            messages.put("drink_1750", context.getResources().getString(R.string.drink_1750));
            messages.put("drink_2200", context.getResources().getString(R.string.drink_2200));
            messages.put("dinner_1200", context.getResources().getString(R.string.dinner_1200));
            messages.put("dinner_1800", context.getResources().getString(R.string.dinner_1800));
            messages.put("sleep_2300", context.getResources().getString(R.string.sleep_2300));
        }
        return messages;
    }

    /**
     * Resolves the reminder for the current minute and posts it, but posts the same key at most
     * once across consecutive matches.
     */
    public void remindIfDue(Context context) {
        // The on/off switch is stored under "DRINK" for the current Bluetooth device id from the
        // session. When it reads false the method returns at once, leaving calendar and
        // lastReminderKey as they were.
        boolean enabled = PreferenceUtil.getBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "DRINK", true);
        if (!enabled)
            return;
        // A new Calendar for the default time zone and locale is stored before the slot methods
        // run, since they all read this field.
        calendar = Calendar.getInstance();
        // The country comes from the configuration locale, for example "IT". endsWith compares
        // against the two-letter code. An empty country matches none of the branches and falls
        // through to the default tables.
        String regionCode = context.getResources().getConfiguration().locale.getCountry();
        // An empty key means no slot is due. Each slot method returns its argument unchanged when
        // no mark matches, so this empty string passes straight through.
        String remindIndex = "";
        // Both branches choose among the same seven countries plus a default. For any one country,
        // the 24-hour and 12-hour methods map the same wall-clock minutes to the same keys, so the
        // clock style changes only how the time is read, not which reminder fires.
        if (DateFormat.is24HourFormat(context)) {
            if (regionCode.endsWith("IT")) {
                remindIndex = getSlotItaly24h(remindIndex);
            }else if(regionCode.endsWith("ES")) {
                remindIndex = getSlotSpain24h(remindIndex);
            }else if(regionCode.endsWith("FR")) {
                remindIndex = getSlotFrance24h(remindIndex);
            }else if(regionCode.endsWith("GB")) {
                remindIndex = getSlotUk24h(remindIndex);
            }else if(regionCode.endsWith("DE")) {
                remindIndex = getSlotGermany24h(remindIndex);
            }else if(regionCode.endsWith("NL")) {
                remindIndex = getSlotNetherlands24h(remindIndex);
            }else if(regionCode.endsWith("DK")) {
                remindIndex = getSlotDenmark24h(remindIndex);
            } else {
                remindIndex = getSlotDefault24h(remindIndex);
            }
        } else {
            // The 12-hour path calls the methods that also read AM_PM to tell the morning half
            // from the afternoon half.
            if (regionCode.endsWith("IT")){
                remindIndex = getSlotItalyTwelveHour(remindIndex);
            } else if (regionCode.endsWith("ES")){
                remindIndex = getSlotSpainTwelveHour(remindIndex);
            } else if (regionCode.endsWith("FR")){
                remindIndex = getSlotFranceTwelveHour(remindIndex);
            } else if (regionCode.endsWith("GB")){
                remindIndex = getSlotUkTwelveHour(remindIndex);
            } else if (regionCode.endsWith("DE")){
                remindIndex = getSlotGermanyTwelveHour(remindIndex);
            } else if (regionCode.endsWith("NL")){
                remindIndex = getSlotNetherlandsTwelveHour(remindIndex);
            } else if (regionCode.endsWith("DK")){
                remindIndex = getSlotDenmarkTwelveHour(remindIndex);
            }
            else {
                remindIndex = getSlotDefaultTwelveHour(remindIndex);
            }
        }
        String msg = "";
        // Messages are loaded only after a slot has matched, so calls that fall between marks
        // never touch the resources.
        if (!HeartUtils.isEmptyString(remindIndex)) {
            HashMap<String, String> msgs = loadMessages(context);
            // When remindIndex is empty this lookup is skipped and msg stays empty, which also
            // skips posting below.
            msg = msgs.get(remindIndex);
        }
        // Each slot is notified only once while it stays current
        if (!HeartUtils.isEmptyString(msg)) {
            // Example with the default 24-hour table: calls at 07:00:10 and 07:00:40 both yield
            // drink_0700. The first posts and records it; the second finds it equal to
            // lastReminderKey and stays silent. A call at 08:40 yields drink_0840, which differs,
            // so it posts.
            if (!remindIndex.equals(lastReminderKey)) {
                // Uses the app name as the title, so the message text alone tells reminders apart.
                showAppNotification(msg, context);
                lastReminderKey = remindIndex;
            }
        }
    }

    /**
     * Italian table for a 24-hour clock. Returns the key whose mark equals the current minute of
     * the day, or remindIndex unchanged when none does.
     */
    public String getSlotItaly24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // Hour 0–23 times 60 plus the minute gives a value from 0 to 1439. For example, 19:30
        // gives 1170, which selects dinner_1800 below.
        int currentMinutes = hour * 60 + minute;
        // The marks are tested in turn and the first hit wins. All eleven marks differ, so order
        // matters only if toleranceMinutes grows. At 16, for example, the windows around 720 and
        // 750 would overlap, and 735 would go to drink_1150.
        if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 750 - this.toleranceMinutes && currentMinutes < 750 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 780 - this.toleranceMinutes && currentMinutes < 780 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 900 - this.toleranceMinutes && currentMinutes < 900 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 960 - this.toleranceMinutes && currentMinutes < 960 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1170 - this.toleranceMinutes && currentMinutes < 1170 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 1020 - this.toleranceMinutes && currentMinutes < 1020 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1350 - this.toleranceMinutes && currentMinutes < 1350 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }
    /**
     * Italian table for a 12-hour clock, mirroring getSlotItaly24h. Morning marks keep their
     * 24-hour numbers; afternoon marks are the 24-hour mark minus 720, so 19:30 is PM with 450 and
     * still yields dinner_1800.
     */
    public String getSlotItalyTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // HOUR runs from 0 to 11, with noon and midnight both 0. So currentMinutes is 0–719 and
        // repeats every half day: 13:00 and 01:00 both give 60.
        int currentMinutes = hour * 60 + minute;
        // A separate GregorianCalendar at the present time supplies AM_PM, which is 0 before noon
        // and 1 after. It decides which half of the table applies, and it shadows the calendar
        // field only inside this method.
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        // In the morning half the marks are the 24-hour values unchanged, because before noon HOUR
        // equals HOUR_OF_DAY; at midnight both are 0.
        if (am==0){
            if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "drink_1000";
        } else if(am==1){
            // currentMinutes < toleranceMinutes is true only for 0, meaning 12:00 PM. That yields
            // drink_1150, the same key the 24-hour table gives for 720.
            if (currentMinutes > 60 - this.toleranceMinutes && currentMinutes < 60 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes < this.toleranceMinutes)
                remindIndex = "drink_1150";
            else if (currentMinutes > 30 - this.toleranceMinutes && currentMinutes < 30 + this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 180 - this.toleranceMinutes && currentMinutes < 180 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 240 - this.toleranceMinutes && currentMinutes < 240 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 450 - this.toleranceMinutes && currentMinutes < 450 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 300 - this.toleranceMinutes && currentMinutes < 300 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 630 - this.toleranceMinutes && currentMinutes < 630 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }

    /**
     * Danish 24-hour table. Its marks and keys equal the Italian ones, but the values are written
     * out separately, so changing one country's times leaves the other unchanged.
     */
    public String getSlotDenmark24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 16:00 gives 960 and yields drink_1750, the same result as in Italy at that
        // minute.
        int currentMinutes = hour * 60 + minute;
        if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 750 - this.toleranceMinutes && currentMinutes < 750 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 780 - this.toleranceMinutes && currentMinutes < 780 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 900 - this.toleranceMinutes && currentMinutes < 900 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 960 - this.toleranceMinutes && currentMinutes < 960 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1170 - this.toleranceMinutes && currentMinutes < 1170 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 1020 - this.toleranceMinutes && currentMinutes < 1020 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1350 - this.toleranceMinutes && currentMinutes < 1350 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }
    /**
     * Danish 12-hour table with the same marks as getSlotItalyTwelveHour. AM_PM picks the half; in
     * the afternoon, 0 is noon and 630 is 22:30, which gives sleep_2300.
     */
    public String getSlotDenmarkTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // At 22:30 HOUR is 10, so the value is 10 * 60 + 30 = 630 with AM_PM 1.
        int currentMinutes = hour * 60 + minute;
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        if (am==0){
            if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "drink_1000";
        } else if(am==1){
            if (currentMinutes > 60 - this.toleranceMinutes && currentMinutes < 60 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes < this.toleranceMinutes)
                remindIndex = "drink_1150";
            else if (currentMinutes > 30 - this.toleranceMinutes && currentMinutes < 30 + this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 180 - this.toleranceMinutes && currentMinutes < 180 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 240 - this.toleranceMinutes && currentMinutes < 240 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 450 - this.toleranceMinutes && currentMinutes < 450 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 300 - this.toleranceMinutes && currentMinutes < 300 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 630 - this.toleranceMinutes && currentMinutes < 630 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }

    /**
     * Dutch 24-hour table, holding the same marks and keys as the Italian and Danish tables.
     */
    public String getSlotNetherlands24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 17:00 gives 1020 and yields drink_2200. It is tested after the 1170 mark,
        // but the two never coincide.
        int currentMinutes = hour * 60 + minute;
        if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 750 - this.toleranceMinutes && currentMinutes < 750 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 780 - this.toleranceMinutes && currentMinutes < 780 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 900 - this.toleranceMinutes && currentMinutes < 900 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 960 - this.toleranceMinutes && currentMinutes < 960 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1170 - this.toleranceMinutes && currentMinutes < 1170 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 1020 - this.toleranceMinutes && currentMinutes < 1020 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1350 - this.toleranceMinutes && currentMinutes < 1350 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }
    /**
     * Dutch 12-hour table. Afternoon marks are the 24-hour marks minus 720, so 17:00 is PM 300 and
     * yields drink_2200.
     */
    public String getSlotNetherlandsTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // At 14:00 HOUR is 2 and the value is 120; no mark here equals 120, so remindIndex comes
        // back unchanged.
        int currentMinutes = hour * 60 + minute;
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        if (am==0){
            if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "drink_1000";
        } else if(am==1){
            if (currentMinutes > 60 - this.toleranceMinutes && currentMinutes < 60 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes < this.toleranceMinutes)
                remindIndex = "drink_1150";
            else if (currentMinutes > 30 - this.toleranceMinutes && currentMinutes < 30 + this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 180 - this.toleranceMinutes && currentMinutes < 180 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 240 - this.toleranceMinutes && currentMinutes < 240 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 450 - this.toleranceMinutes && currentMinutes < 450 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 300 - this.toleranceMinutes && currentMinutes < 300 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 630 - this.toleranceMinutes && currentMinutes < 630 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }

    /**
     * German 24-hour table with earlier marks than the Italian one: 10:00 (600) yields drink_1150,
     * 14:00 (840) drink_1750, and 21:00 (1260) sleep_2300.
     */
    public String getSlotGermany24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 16:00 gives 960, which here yields drink_2200 rather than drink_1750.
        int currentMinutes = hour * 60 + minute;
        if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 600 - this.toleranceMinutes && currentMinutes < 600 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 780 - this.toleranceMinutes && currentMinutes < 780 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 900 - this.toleranceMinutes && currentMinutes < 900 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 840 - this.toleranceMinutes && currentMinutes < 840 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1020 - this.toleranceMinutes && currentMinutes < 1020 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 960 - this.toleranceMinutes && currentMinutes < 960 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1260 - this.toleranceMinutes && currentMinutes < 1260 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }

    /**
     * German 12-hour table. drink_1150 sits in the morning half at 600 (10:00 AM), so the
     * afternoon half starts with noon (0) as dinner_1200. The other afternoon marks are the
     * 24-hour ones minus 720; 21:00, for example, becomes 540.
     */
    public String getSlotGermanyTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // After 12:00 PM the value counts minutes since noon, so 17:00 gives 300, which maps to
        // dinner_1800 below.
        int currentMinutes = hour * 60 + minute;
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        if (am==0){
            if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "drink_1000";
            else if (currentMinutes > 600 - this.toleranceMinutes && currentMinutes < 600 + this.toleranceMinutes)
                remindIndex = "drink_1150";
        } else if(am==1){
            // At 14:00, HOUR is 2 and the minute is 0, so currentMinutes is 120 and AM_PM is 1.
            // The tests for 60, 0 and 180 fail, 120 matches, and drink_1750 is returned, matching
            // 840 in the 24-hour table.
            if (currentMinutes > 60 - this.toleranceMinutes && currentMinutes < 60 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes < this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 180 - this.toleranceMinutes && currentMinutes < 180 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 120 - this.toleranceMinutes && currentMinutes < 120 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 300 - this.toleranceMinutes && currentMinutes < 300 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 240 - this.toleranceMinutes && currentMinutes < 240 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 540 - this.toleranceMinutes && currentMinutes < 540 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }

    /**
     * British 24-hour table. Its marks include 450 (07:30) for drink_0840, 690 (11:30) for
     * drink_1150, and 1320 (22:00) for sleep_2300.
     */
    public String getSlotUk24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 21:00 gives 1260, which here yields drink_1750.
        int currentMinutes = hour * 60 + minute;
        // Debug trace tagged "hitteen" with the hour and minute read here, followed by the
        // calendar field's text.
        Log.d("hitteen", "onReceive: entering4   " + hour + ":" + minute + calendar);
        if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 450 - this.toleranceMinutes && currentMinutes < 450 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 690 - this.toleranceMinutes && currentMinutes < 690 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 780 - this.toleranceMinutes && currentMinutes < 780 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 840 - this.toleranceMinutes && currentMinutes < 840 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 1260 - this.toleranceMinutes && currentMinutes < 1260 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1020 - this.toleranceMinutes && currentMinutes < 1020 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 960 - this.toleranceMinutes && currentMinutes < 960 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1320 - this.toleranceMinutes && currentMinutes < 1320 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }

    /**
     * British 12-hour table. The morning half has four marks up to 690 (11:30 AM); the afternoon
     * half maps noon (0) to dinner_1200 and 600 (22:00) to sleep_2300.
     */
    public String getSlotUkTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // Morning values run from 0 to 719, so 690 is 11:30 AM and 450 is 07:30 AM.
        int currentMinutes = hour * 60 + minute;
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        if (am==0){
            if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 450 - this.toleranceMinutes && currentMinutes < 450 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "drink_1000";
            else if (currentMinutes > 690 - this.toleranceMinutes && currentMinutes < 690 + this.toleranceMinutes)
                remindIndex = "drink_1150";
        } else if(am==1){
            // At 21:00, HOUR is 9, so currentMinutes is 540 with AM_PM 1. The chain skips 60, 0
            // and 120 and matches 540 as drink_1750, the same key the 24-hour table gives for
            // 1260.
            if (currentMinutes > 60 - this.toleranceMinutes && currentMinutes < 60 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes < this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 120 - this.toleranceMinutes && currentMinutes < 120 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 540 - this.toleranceMinutes && currentMinutes < 540 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 300 - this.toleranceMinutes && currentMinutes < 300 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 240 - this.toleranceMinutes && currentMinutes < 240 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 600 - this.toleranceMinutes && currentMinutes < 600 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }

    /**
     * French 24-hour table, with the same marks and keys as the Italian one.
     */
    public String getSlotFrance24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 12:30 gives 750 and yields dinner_1200; 12:00 gives 720 and yields
        // drink_1150.
        int currentMinutes = hour * 60 + minute;
        if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 750 - this.toleranceMinutes && currentMinutes < 750 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 780 - this.toleranceMinutes && currentMinutes < 780 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 900 - this.toleranceMinutes && currentMinutes < 900 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 960 - this.toleranceMinutes && currentMinutes < 960 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1170 - this.toleranceMinutes && currentMinutes < 1170 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 1020 - this.toleranceMinutes && currentMinutes < 1020 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1350 - this.toleranceMinutes && currentMinutes < 1350 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }
    /**
     * French 12-hour table. In the afternoon, 0 (noon) is drink_1150 and 30 (12:30) is
     * dinner_1200, mirroring 720 and 750 in the 24-hour table.
     */
    public String getSlotFranceTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 12:30 PM has HOUR 0 and minute 30, so the value is 30 and AM_PM is 1.
        int currentMinutes = hour * 60 + minute;
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        if (am==0){
            if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "drink_1000";
        } else if(am==1){
            if (currentMinutes > 60 - this.toleranceMinutes && currentMinutes < 60 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes < this.toleranceMinutes)
                remindIndex = "drink_1150";
            else if (currentMinutes > 30 - this.toleranceMinutes && currentMinutes < 30 + this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 180 - this.toleranceMinutes && currentMinutes < 180 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 240 - this.toleranceMinutes && currentMinutes < 240 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 450 - this.toleranceMinutes && currentMinutes < 450 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 300 - this.toleranceMinutes && currentMinutes < 300 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 630 - this.toleranceMinutes && currentMinutes < 630 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }

    /**
     * Spanish 24-hour table, shifted later: the first mark is 480 (08:00) for drink_0700,
     * dinner_1800 is at 1260 (21:00), and sleep_2300 is at 1380 (23:00).
     */
    public String getSlotSpain24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 12:30 gives 750, which here yields drink_1400, while 13:00 gives 780 and
        // yields dinner_1200.
        int currentMinutes = hour * 60 + minute;
        if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 510 - this.toleranceMinutes && currentMinutes < 510 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 780 - this.toleranceMinutes && currentMinutes < 780 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 750 - this.toleranceMinutes && currentMinutes < 750 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 840 - this.toleranceMinutes && currentMinutes < 840 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 900 - this.toleranceMinutes && currentMinutes < 900 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1260 - this.toleranceMinutes && currentMinutes < 1260 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 1080 - this.toleranceMinutes && currentMinutes < 1080 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1380 - this.toleranceMinutes && currentMinutes < 1380 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }

    /**
     * Spanish 12-hour table. Afternoon marks are the 24-hour marks minus 720: drink_1400 at 750
     * (12:30) becomes 30, and drink_2200 at 1080 becomes 360 (18:00).
     */
    public String getSlotSpainTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // At 23:00, HOUR is 11, so the value is 660 with AM_PM 1, which matches sleep_2300 below.
        int currentMinutes = hour * 60 + minute;
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        if (am==0){
            if (currentMinutes > 480 - this.toleranceMinutes && currentMinutes < 480 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 510 - this.toleranceMinutes && currentMinutes < 510 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "drink_1000";
        } else if(am==1){
            // In the afternoon, 30 (12:30) is drink_1400 and 60 (13:00) is dinner_1200. Since each
            // window is a single minute, testing 120 before 60 does not change which key 13:00
            // gets.
            if (currentMinutes > 30 - this.toleranceMinutes && currentMinutes < 30 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes < this.toleranceMinutes)
                remindIndex = "drink_1150";
            else if (currentMinutes > 120 - this.toleranceMinutes && currentMinutes < 120 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 60 - this.toleranceMinutes && currentMinutes < 60 + this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 180 - this.toleranceMinutes && currentMinutes < 180 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 540 - this.toleranceMinutes && currentMinutes < 540 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 360 - this.toleranceMinutes && currentMinutes < 360 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }

    /**
     * Fallback 24-hour table for any other country. Marks such as 520 (08:40), 710 (11:50) and
     * 1070 (17:50) sit close to neighbours like 720 and 1080, so 11:50 and 12:00 give different
     * keys.
     */
    public String getSlotDefault24h(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR_OF_DAY);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // For example, 08:40 gives 8 * 60 + 40 = 520 and yields drink_0840.
        int currentMinutes = hour * 60 + minute;
        if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
            remindIndex = "drink_0700";
        else if (currentMinutes > 520 - this.toleranceMinutes && currentMinutes < 520 + this.toleranceMinutes)
            remindIndex = "drink_0840";
        else if (currentMinutes > 600 - this.toleranceMinutes && currentMinutes < 600 + this.toleranceMinutes)
            remindIndex = "drink_1000";
        else if (currentMinutes > 710 - this.toleranceMinutes && currentMinutes < 710 + this.toleranceMinutes)
            remindIndex = "drink_1150";
        else if (currentMinutes > 720 - this.toleranceMinutes && currentMinutes < 720 + this.toleranceMinutes)
            remindIndex = "dinner_1200";
        else if (currentMinutes > 840 - this.toleranceMinutes && currentMinutes < 840 + this.toleranceMinutes)
            remindIndex = "drink_1400";
        else if (currentMinutes > 960 - this.toleranceMinutes && currentMinutes < 960 + this.toleranceMinutes)
            remindIndex = "drink_1600";
        else if (currentMinutes > 1070 - this.toleranceMinutes && currentMinutes < 1070 + this.toleranceMinutes)
            remindIndex = "drink_1750";
        else if (currentMinutes > 1080 - this.toleranceMinutes && currentMinutes < 1080 + this.toleranceMinutes)
            remindIndex = "dinner_1800";
        else if (currentMinutes > 1320 - this.toleranceMinutes && currentMinutes < 1320 + this.toleranceMinutes)
            remindIndex = "drink_2200";
        else if (currentMinutes > 1380 - this.toleranceMinutes && currentMinutes < 1380 + this.toleranceMinutes)
            remindIndex = "sleep_2300";
        return remindIndex;
    }

    /**
     * Fallback 12-hour table. Its afternoon half has no 60 mark; noon (0) yields dinner_1200,
     * 14:00 (120) drink_1400, and 23:00 (660) sleep_2300.
     */
    public String getSlotDefaultTwelveHour(String remindIndex) {
        int hour = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.HOUR);
        int minute = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.MINUTE);
        int second = DateUtil.getField(calendar, System.currentTimeMillis(),
                Calendar.SECOND);
        // The value restarts at 0 at noon, so the 24-hour marks 720 and beyond show up below as
        // their value minus 720.
        int currentMinutes = hour * 60 + minute;
        GregorianCalendar calendar = new GregorianCalendar();
        int am = calendar.get(Calendar.AM_PM);
        if (am==0){
            if (currentMinutes > 420 - this.toleranceMinutes && currentMinutes < 420 + this.toleranceMinutes)
                remindIndex = "drink_0700";
            else if (currentMinutes > 520 - this.toleranceMinutes && currentMinutes < 520 + this.toleranceMinutes)
                remindIndex = "drink_0840";
            else if (currentMinutes > 600 - this.toleranceMinutes && currentMinutes < 600 + this.toleranceMinutes)
                remindIndex = "drink_1000";
            else if (currentMinutes > 710 - this.toleranceMinutes && currentMinutes < 710 + this.toleranceMinutes)
                remindIndex = "drink_1150";
        } else if(am==1){
            // At 17:50, HOUR is 5, so currentMinutes is 350 and drink_1750 matches. Ten minutes
            // later, 360 gives dinner_1800, mirroring 1070 and 1080 in the 24-hour table.
            if (currentMinutes < this.toleranceMinutes)
                remindIndex = "dinner_1200";
            else if (currentMinutes > 120 - this.toleranceMinutes && currentMinutes < 120 + this.toleranceMinutes)
                remindIndex = "drink_1400";
            else if (currentMinutes > 240 - this.toleranceMinutes && currentMinutes < 240 + this.toleranceMinutes)
                remindIndex = "drink_1600";
            else if (currentMinutes > 350 - this.toleranceMinutes && currentMinutes < 350 + this.toleranceMinutes)
                remindIndex = "drink_1750";
            else if (currentMinutes > 360 - this.toleranceMinutes && currentMinutes < 360 + this.toleranceMinutes)
                remindIndex = "dinner_1800";
            else if (currentMinutes > 600 - this.toleranceMinutes && currentMinutes < 600 + this.toleranceMinutes)
                remindIndex = "drink_2200";
            else if (currentMinutes > 660 - this.toleranceMinutes && currentMinutes < 660 + this.toleranceMinutes)
                remindIndex = "sleep_2300";
        }
        return remindIndex;
    }
}
