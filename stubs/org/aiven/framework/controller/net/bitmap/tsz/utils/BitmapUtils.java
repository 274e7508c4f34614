// Stand-in for the org.aiven framework: cache directory helper of the bitmap loader.
package org.aiven.framework.controller.net.bitmap.tsz.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * &lt;external cache dir&gt;/uniqueName when external storage is mounted, else &lt;cache dir&gt;/uniqueName.
     * The directory is not created.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }
}
