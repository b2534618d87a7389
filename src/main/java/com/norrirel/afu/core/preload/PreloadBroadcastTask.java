/*
 * Posted to the main handler once a preload succeeds. It logs, then hands the package's version
 * name and the main process pid to the completion receiver's static sender, using the preload's
 * application context.
 */
package com.norrirel.afu.core.preload;

import com.norrirel.afu.core.log.Logger;

// 发送preload complete的广播
class PreloadBroadcastTask implements Runnable {

    final PreloadTask task;
    final String versionName;
    final int mainPid;

    PreloadBroadcastTask(PreloadTask task, String versionName, int mainPid) {
        this.task = task;
        this.versionName = versionName;
        this.mainPid = mainPid;
    }

    @Override
    public void run() {
        Logger.info("Preload complete, send broadcast.");
        // 通知AfuPreloadCompleteReceiver
        AfuPreloadCompleteReceiver.sendPreloadComplete(task.preload.appContext, versionName, mainPid);
    }
}
