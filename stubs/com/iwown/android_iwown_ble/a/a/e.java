/*
 * Stand-in for the band SDK's obfuscated class a.a.e (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): one write to the band, the bytes a command builder of a.b produced. Queued with
 * c.a().a(task).
 */
package com.iwown.android_iwown_ble.a.a;

import android.content.Context;

public class e {
    final byte[] data;

    public e(Context context, byte[] data) {
        this.data = data;
    }
}
