// Stand-in for the org.aiven framework: Application base that prepares the app's working directory.
package org.aiven.framework.controller.util.imp;

import android.app.Application;

import java.io.File;

public class FrameworkApplication extends Application {
    /** The app's own directory on external storage (internal files dir when there is none). */
    public static String appDirPath;

    @Override
    public void onCreate() {
        super.onCreate();
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        appDirPath = dir.getAbsolutePath();
    }
}
