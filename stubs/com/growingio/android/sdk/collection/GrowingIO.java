/*
 * Stand-in for GrowingIO's com.growingio.android.sdk.collection.GrowingIO (analytics SDK, not
 * obtainable): a no-op. Nothing is tracked or sent.
 */
package com.growingio.android.sdk.collection;

import android.content.Context;

public class GrowingIO {
    /** Would start tracking for the project id; does nothing here. */
    public static void startTracing(Context context, String projectId) {
    }

    /** Would set the URL scheme for GrowingIO's circle mode; does nothing here. */
    public static void setScheme(String scheme) {
    }
}
