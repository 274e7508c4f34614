package com.jallatra.heart.util;

import android.content.Context;

import com.jallatra.heart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers. Field getters taking a millisecond time return MONTH 1-based and DAY_OF_WEEK
 * 0-based (0 = Sunday), other fields as Calendar gives them. Dates kept as numbers are yyyyMMdd.
 */
public class DateUtil {

    // Weekday names by repeat bit: bit 0 Sunday, bit 1 Saturday ... bit 6 Monday.
    private static final int[] WEEKDAY_NAMES = {R.string.sunday, R.string.saturday, R.string.friday,
            R.string.thursday, R.string.wednesday, R.string.tuesday, R.string.monday};

    private DateUtil() {
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    /**
     * The time text parsed with pattern, in milliseconds; 0 when it cannot be parsed.
     */
    public static long parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static int getDateField(long millis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int value = calendar.get(field);
        if (field == Calendar.MONTH) {
            return value + 1;
        }
        if (field == Calendar.DAY_OF_WEEK) {
            return value - 1;
        }
        return value;
    }

    /**
     * The raw Calendar field of millis, read through the given calendar.
     */
    public static int getField(Calendar calendar, long millis, int field) {
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }

    /**
     * The week of the year of millis; the week number stored with sport totals.
     */
    public static int getWeekOfDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public static int getCurrentWeek() {
        return getWeekOfDate(System.currentTimeMillis());
    }

    /**
     * The day before the yyyyMMdd date, as yyyyMMdd (the evening that starts the night ending on
     * that date); "" when the date cannot be read.
     */
    public static String toDateString(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(yyyyMMdd));
            calendar.add(Calendar.DATE, -1);
            return format.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The weekday of the yyyyMMdd date as an English short name ("Mon" ... "Sun"), the x label of
     * week charts; "" when the date cannot be read.
     */
    public static String getWeekDayLabel(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("EEE", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Minutes of the day as "HH:mm", or as "hh:mm AM"/"hh:mm PM" when is24Hour is false; 1440
     * (end of the day) gives "24:00", or "12:00 AM".
     */
    public static String formatMinutes(int minutesOfDay, boolean is24Hour) {
        int hour = minutesOfDay / 60;
        int minute = minutesOfDay % 60;
        if (is24Hour) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%02d:%02d %s", hour12, minute,
                hour % 24 < 12 ? "AM" : "PM");
    }

    /**
     * The localized name of the weekday of a repeat bit (0 Sunday, 1 Saturday ... 6 Monday).
     */
    public static String getWeekDayName(int bitIndex, Context context) {
        return context.getString(WEEKDAY_NAMES[bitIndex]);
    }

    /** The day before date, both in pattern; date itself when it cannot be read. */
    public static String getPreviousDay(String date, String pattern) {
        return addDays(date, pattern, -1);
    }

    /** The day after date, both in pattern; date itself when it cannot be read. */
    public static String getNextDay(String date, String pattern) {
        return addDays(date, pattern, 1);
    }

    private static String addDays(String date, String pattern, int days) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DATE, days);
            return format.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return date;
    }

    /** Month numbers (1-12) of year; the caller keeps them within the year. */
    public static int getPreviousMonth(int month, int year) {
        return month - 1;
    }

    public static int getNextMonth(int month, int year) {
        return month + 1;
    }

    /** Week numbers of year (WEEK_OF_YEAR); the caller keeps them within the year. */
    public static int getPreviousWeek(int week, int year) {
        return week - 1;
    }

    public static int getNextWeek(int week, int year) {
        return week + 1;
    }

    public static int getPreviousYear(int year) {
        return year - 1;
    }

    public static int getNextYear(int year) {
        return year + 1;
    }

    /** The number of weeks (WEEK_OF_YEAR) in year. */
    public static int getWeeksOfYear(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
    }

    /**
     * The first and last day of week weekOfYear of year (weeks as the default locale counts them),
     * formatted with pattern; e.g. {"03.09", "03.15"} for "MM.dd".
     */
    public static String[] getWeekRange(int year, int weekOfYear, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        String first = format.format(calendar.getTime());
        calendar.add(Calendar.DATE, 6);
        return new String[]{first, format.format(calendar.getTime())};
    }
}
