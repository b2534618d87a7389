/*
 * Background task that kills the current process after a preload completes, but only once the main
 * process with the given pid has gone. It blocks on that pid, then looks up a completion listener
 * named in metadata.
 */
package com.norrirel.afu.core.preload;

import android.content.Context;
import android.os.AsyncTask;

import com.norrirel.afu.core.AfuMetaData;
import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.util.ProcessUtils;

class KillProcessTask extends AsyncTask {

    final AfuPreloadCompleteReceiver receiver;
    final Context context;
    final int mainPid;

    KillProcessTask(AfuPreloadCompleteReceiver receiver, Context context, int mainPid) {
        this.receiver = receiver;
        this.context = context;
        this.mainPid = mainPid;
    }

    /**
     * Returns null because the task produces no result; its only effect is the process kill.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        Logger.info("PreloadCompleteReceiver onReceive check main process...");
        // 需要等主进程kill了myself之后，其他进程才能kill myself。
        ProcessUtils.waitProcessGone(context, mainPid);
        Logger.info("PreloadCompleteReceiver onReceive, main process is gone, kill my self...");

        final AfuPreloadCompleteListener listener = AfuMetaData.newInstanceFromMetaData(
                context, "afu_preload_complete_listener");
        // A configured listener takes over the kill completely. The direct kill of this pid in the
        // else branch runs only when the metadata key yields no listener.
        if (listener != null) {
            listener.onKillMyProcess(context, ProcessUtils.getCurrentProcessName(context));
        }
        else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return null;
    }
}
