/*
 * Delayed task queued by ProcessUtil.killOtherProcesses. In the main process it finishes the
 * current activity and then kills its own pid. In any other process it kills every running process
 * whose name equals the package name exactly.
 */
package cn.brivovia.library.env;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.thread.task.NGRunnable;

import com.alibaba.game.assistant.MainApp;
import com.aligames.framework.basic.ActivityTracker;

import java.util.List;

class ProcessKiller extends NGRunnable {
    final ProcessUtil processUtil;

    ProcessKiller(ProcessUtil processUtil, NGRunnableEnum type) {
        super(type);
        this.processUtil = processUtil;
    }

    @Override
    public void run() {
        // isMain reflects the type detected when ProcessUtil was created; an unknown type takes
        // the secondary-process branch.
        if (this.processUtil.isMain()) {
            Activity currentActivity = ActivityTracker.getInstance().getActivityStack().getCurrentActivity();
            if (currentActivity != null) {
                // The top activity is finished before the kill, and a null activity simply skips
                // this step.
                currentActivity.finish();
            }
            Process.killProcess(Process.myPid());
            return;
        }
        // From a secondary process, kill the process named after the package (the main process)
        List<RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) MainApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String packageName = MainApp.getInstance().getPackageName();
        // A null process list means nothing is killed.
        if (runningAppProcesses != null) {
            for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (packageName.equals(runningAppProcessInfo.processName)) {
                    Process.killProcess(runningAppProcessInfo.pid);
                }
            }
        }
    }
}
