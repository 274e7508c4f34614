// Stand-in for the org.aiven framework: external storage state.
package org.aiven.framework.controller.util.imp;

import android.os.Environment;

public final class SDCardUtils {

    private SDCardUtils() {
    }

    /** True when external storage is mounted and writable. */
    public static boolean sdIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
