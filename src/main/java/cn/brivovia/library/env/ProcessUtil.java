/*
 * Classifies the current process as main, core, channel or unknown. It finds the current pid in
 * the running-process list and checks that process's name for ":core", then ":channel". A lazily
 * created singleton runs detection once when it is built, and keeps the name and type for the
 * isMain, isCore and isChannel checks. killOtherProcesses queues a ProcessKiller that reads this
 * classification.
 */
package cn.brivovia.library.env;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import cn.brivovia.library.thread.ThreadUtil;
import cn.brivovia.library.thread.task.NGRunnableEnum;

import com.alibaba.game.assistant.MainApp;

import java.util.List;

public class ProcessUtil {
    private static final String CHANNEL_SUFFIX = ":channel";
    private static final String CORE_SUFFIX = ":core";
    private static final String EMPTY_STRING = "";
    /**
     * Volatile so that the double-checked locking in getInstance publishes the new object across
     * threads.
     */
    private static volatile ProcessUtil instance = null;
    private static final int TYPE_CHANNEL = 3;
    private static final int TYPE_CORE = 2;
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_UNKNOWN = -1;
    private String processName;
    private int processType;

    public ProcessUtil() {
        this.processType = TYPE_UNKNOWN;
        this.processName = EMPTY_STRING;
    }

    public static ProcessUtil getInstance() {
        if (instance == null) {
            synchronized (ProcessUtil.class) {
                if (instance == null) {
                    instance = new ProcessUtil();
                    instance.resolveType();
                }
            }
        }
        return instance;
    }

    public boolean isMain() {
        return this.processType == TYPE_MAIN;
    }

    public boolean isCore() {
        return this.processType == TYPE_CORE;
    }

    public boolean isChannel() {
        return this.processType == TYPE_CHANNEL;
    }

    /**
     * Detects only while the type is unknown, so a failed detection is retried on the next call.
     */
    private int resolveType() {
        if (this.processType == TYPE_UNKNOWN) {
            detectProcessType();
        }
        return this.processType;
    }

    /**
     * An empty name triggers detection; if the pid is not found, the name stays empty.
     */
    public String getProcessName() {
        if (TextUtils.isEmpty(this.processName)) {
            resolveType();
        }
        return this.processName;
    }

    // Finds the current process by pid and classifies it by its process-name suffix
    public int detectProcessType() {
        List<RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) MainApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == Process.myPid()) {
                    this.processName = runningAppProcessInfo.processName;
                    // The ":core" check runs before ":channel", so a name containing both counts
                    // as core. For example "pkg:core" gives 2, "pkg:channel" gives 3 and "pkg"
                    // gives 1.
                    if (runningAppProcessInfo.processName.contains(CORE_SUFFIX)) {
                        this.processType = TYPE_CORE;
                        return this.processType;
                    } else if (runningAppProcessInfo.processName.contains(CHANNEL_SUFFIX)) {
                        this.processType = TYPE_CHANNEL;
                        return this.processType;
                    } else {
                        this.processType = TYPE_MAIN;
                        return this.processType;
                    }
                }
            }
        }
        // A null list or no pid match leaves the type unknown.
        this.processType = TYPE_UNKNOWN;
        return this.processType;
    }

    public void killOtherProcesses() {
        // Runs the kill after a 5000 delay, as an IO-type task.
        ThreadUtil.postDelayed(5000L, new ProcessKiller(this, NGRunnableEnum.IO));
    }
}
