// Stand-in for the org.aiven framework: switches for Logs.
package org.aiven.framework.controller.util.imp.log;

public class LogConfig {
    /** Write to logcat. */
    public static boolean Debug = true;
    /** Also append to appDirPath/log.txt. */
    public static boolean recodeAble = false;
}
