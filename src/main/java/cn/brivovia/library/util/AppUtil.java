/*
 * Kills this app's own process by passing its pid to Process.killProcess.
 */
package cn.brivovia.library.util;

import android.os.Process;

public class AppUtil {

    /**
     * Ends this process.
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
