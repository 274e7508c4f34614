// Stand-in for the org.aiven framework: android.util.Log wrapper governed by LogConfig.
package org.aiven.framework.controller.util.imp.log;

import android.util.Log;

import org.aiven.framework.controller.util.imp.FrameworkApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class Logs {

    private Logs() {
    }

    public static void logPint(String tag, String msg) {
        if (LogConfig.Debug) {
            Log.d(tag, String.valueOf(msg));
        }
        if (LogConfig.recodeAble && FrameworkApplication.appDirPath != null) {
            record(tag, msg);
        }
    }

    private static synchronized void record(String tag, String msg) {
        try {
            Writer out = new FileWriter(new File(FrameworkApplication.appDirPath, "log.txt"), true);
            try {
                out.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w("Logs", "cannot record log", e);
        }
    }
}
