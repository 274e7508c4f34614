/*
 * Stand-in for com.d.a.b (an obfuscated class of an unidentified SDK, not obtainable; the splash
 * screen calls c(activity) once at start, probably an SDK init or session start): a no-op.
 */
package com.d.a;

import android.content.Context;

public class b {
    /** Called once by the splash screen; does nothing here. */
    public static void c(Context context) {
    }
}
