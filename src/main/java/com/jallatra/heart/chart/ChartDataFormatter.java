package com.jallatra.heart.chart;

import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Turns chart points {"x_point", "y_point"} into the y-series the chart page draws: a JS array
 * literal with one value for each fixed x label of the period, 0 where no point falls.
 * <ul>
 * <li>TYPE_DAY: 24 hours 0..23 (x = hour; hour 24, a session ending at midnight, counts to 23)</li>
 * <li>TYPE_SLEEP_DAY: 17 hours 19..23, 0..11 (x = hour; other hours are outside the night)</li>
 * <li>TYPE_WEEK: 7 days Mon..Sun (x = English short weekday name, as DateUtil.getWeekDayLabel)</li>
 * <li>TYPE_MONTH: days 1..31 (x = day of month)</li>
 * <li>TYPE_YEAR: months 1..12 (x = month)</li>
 * </ul>
 * Points falling on the same label are added up.
 */
public class ChartDataFormatter {

    public static final int TYPE_DAY = 0;
    public static final int TYPE_SLEEP_DAY = 1;
    public static final int TYPE_WEEK = 2;
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_YEAR = 4;

    /** The x labels of TYPE_WEEK, in the order of R.string.week_and_month_bottom_name. */
    public static final String[] WEEK_LABELS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    private final ArrayList<HashMap<String, Object>> points;
    private final SportType sportType;

    public ChartDataFormatter(ArrayList<HashMap<String, Object>> points, SportType sportType) {
        this.points = points == null ? new ArrayList<HashMap<String, Object>>() : points;
        this.sportType = sportType;
    }

    /**
     * The series for the period type. With isYingzhi (imperial units) a distance series is turned
     * from km into miles; calories, heart-zone values and sleep hours have no imperial unit.
     */
    public String getChartData(int type, boolean isYingzhi) {
        double[] values = slots(type);
        if (isYingzhi && sportType == SportType.SPORT_DISTANCE) {
            for (int i = 0; i < values.length; i++) {
                values[i] = HeartUtils.parseNumber(HeartUtils.toMiles(String.valueOf(values[i])), 0);
            }
        }
        return toScript(values, 1);
    }

    /** The values as they are, in whole units (minutes for sleep, kcal for sport). */
    public String formatMinutes(int type) {
        return toScript(slots(type), 0);
    }

    /** The values taken as minutes and shown in hours, one decimal. */
    public String formatHours(int type) {
        double[] values = slots(type);
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i] / 60.0;
        }
        return toScript(values, 1);
    }

    /** The summed value of every label of the period, in label order. */
    public double[] slots(int type) {
        double[] values = new double[slotCount(type)];
        for (HashMap<String, Object> point : points) {
            if (point == null) {
                continue;
            }
            int index = indexOf(type, point.get("x_point"));
            Object y = point.get("y_point");
            if (index < 0 || index >= values.length || y == null) {
                continue;
            }
            values[index] += HeartUtils.parseNumber(y.toString(), 0);
        }
        return values;
    }

    private static int slotCount(int type) {
        switch (type) {
            case TYPE_DAY:
                return 24;
            case TYPE_SLEEP_DAY:
                return 17;
            case TYPE_WEEK:
                return 7;
            case TYPE_MONTH:
                return 31;
            case TYPE_YEAR:
                return 12;
            default:
                return 0;
        }
    }

    private static int indexOf(int type, Object x) {
        if (x == null) {
            return -1;
        }
        String text = x.toString().trim();
        if (type == TYPE_WEEK) {
            for (int i = 0; i < WEEK_LABELS.length; i++) {
                if (WEEK_LABELS[i].equalsIgnoreCase(text)) {
                    return i;
                }
            }
            return -1;
        }
        int n;
        try {
            n = (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
        switch (type) {
            case TYPE_DAY:
                return n == 24 ? 23 : n;
            case TYPE_SLEEP_DAY:
                if (n >= 19 && n <= 23) {
                    return n - 19;
                }
                return n >= 0 && n <= 11 ? n + 5 : -1;
            case TYPE_MONTH:
            case TYPE_YEAR:
                return n - 1;
            default:
                return -1;
        }
    }

    private static String toScript(double[] values, int scale) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            BigDecimal v = BigDecimal.valueOf(values[i]).setScale(scale, BigDecimal.ROUND_HALF_UP);
            sb.append(v.stripTrailingZeros().scale() <= 0
                    ? String.valueOf(v.longValue()) : String.format(Locale.US, "%." + scale + "f", v.doubleValue()));
        }
        return sb.append(']').toString();
    }
}
