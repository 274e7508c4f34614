package com.jallatra.heart.util;

import android.content.Context;

/**
 * Builds the y-series of the sleep-day chart: the deep-sleep and the light-sleep series, each a
 * JS array literal over the hours 19..11, put together as one JS array of two series, which the
 * chart page (assets/chart/chart.html) draws stacked.
 */
public class ChartScriptUtil {

    private ChartScriptUtil() {
    }

    public static String getChartScript(Context context, String deepSeries, String lightSeries) {
        return "[" + orEmpty(deepSeries) + "," + orEmpty(lightSeries) + "]";
    }

    private static String orEmpty(String series) {
        return HeartUtils.isEmptyString(series) ? "[]" : series;
    }
}
