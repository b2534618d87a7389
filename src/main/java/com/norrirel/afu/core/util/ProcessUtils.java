/*
 * Answers questions about processes from ActivityManager.getRunningAppProcesses, which running
 * wraps so that a null list reads as empty. Pids and names are compared with Process.myPid, with
 * the package name as the main process's name, and with the process the manifest gives
 * AfuPreloadService. waitProcessGone polls that list, and killProcesses sends a kill to each pid
 * in a list such as the one getOtherProcessPids returns.
 */
package com.norrirel.afu.core.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.preload.AfuPreloadService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's processes, as the activity manager lists them.
 */
public class ProcessUtils {

    private static List<ActivityManager.RunningAppProcessInfo> running(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // With no list from the system, every lookup below sees no processes: names come back
        // null, pids come back -1 and checks return false.
        return list == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : list;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : running(context)) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * The process that hosts the preload service, as the manifest declares it.
     */
    public static String getProcessName(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(
                    new ComponentName(context, AfuPreloadService.class), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing service declaration is logged as a warning and answered with null.
            Logger.warn(e);
            return null;
        }
    }

    public static boolean isProcessRunning(Context context, String processName) {
        for (ActivityManager.RunningAppProcessInfo info : running(context)) {
            if (info.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPreloadProcess(Context context) {
        String name = getCurrentProcessName(context);
        // False when either name is unknown. The null check covers the current name, and equals
        // returns false for a null argument.
        return name != null && name.equals(getProcessName(context));
    }

    /**
     * The pid of the process named after the package, or -1 when it is not running.
     */
    public static int getMainProcessPid(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : running(context)) {
            // The main process is taken to be the one whose name equals the package name.
            if (info.processName.equals(context.getPackageName())) {
                return info.pid;
            }
        }
        return -1;
    }

    /**
     * The pids of the app's processes that are neither the main process nor this one.
     */
    public static List<Integer> getOtherProcessPids(Context context) {
        List<Integer> pids = new ArrayList<Integer>();
        for (ActivityManager.RunningAppProcessInfo info : running(context)) {
            // Skips this process and the main one. For example, with pkg at pid 100, pkg:a at 101
            // and this process at 102, only 101 is returned.
            if (info.pid != Process.myPid() && !info.processName.equals(context.getPackageName())) {
                pids.add(info.pid);
            }
        }
        return pids;
    }

    /**
     * Returns once the process is no longer running; at once for this process's own pid.
     */
    public static void waitProcessGone(Context context, int pid) {
        // Its own pid would always be listed, so waiting on it would never end.
        if (pid == Process.myPid()) {
            return;
        }
        // Polls every 100 ms with no timeout. An interrupt is logged and polling resumes, and the
        // thread's interrupt status is cleared when sleep throws.
        while (hasAliveProcess(context, Collections.singletonList(pid))) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.error(e);
            }
        }
    }

    public static boolean hasAliveProcess(Context context, List<Integer> pids) {
        for (ActivityManager.RunningAppProcessInfo info : running(context)) {
            // True as soon as any listed pid appears among the running processes.
            if (pids.contains(info.pid)) {
                return true;
            }
        }
        return false;
    }

    public static void killProcesses(Context context, List<Integer> pids) {
        for (int pid : pids) {
            // Returns without checking the outcome; use hasAliveProcess or waitProcessGone to
            // learn when the processes have gone.
            Process.killProcess(pid);
        }
    }
}
