/*
 * Stand-in for com.analytics.agent.AnalyticsAgent (an unidentified analytics SDK, not obtainable):
 * a no-op. Screen sessions are not recorded.
 */
package com.analytics.agent;

import android.content.Context;

public class AnalyticsAgent {
    /** Would record that a screen came to the front; does nothing here. */
    public static void onResume(Context context) {
    }

    /** Would record that a screen left the front; does nothing here. */
    public static void onPause(Context context) {
    }
}
