package com.jallatra.heart.util;

import android.content.Context;

/**
 * dp to pixel conversion under the two names the screens use; both hand on to
 * HeartUtils.dpToPx.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(float dp, Context context) {
        return HeartUtils.dpToPx(context, dp);
    }

    public static int dpToPx(float dp, Context context) {
        return HeartUtils.dpToPx(context, dp);
    }
}
