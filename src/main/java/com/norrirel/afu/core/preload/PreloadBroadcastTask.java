package com.norrirel.afu.core.preload;

import com.norrirel.afu.core.log.Logger;

// 发送preload complete的广播
class PreloadBroadcastTask implements Runnable {

    final PreloadTask task;
    final String versionName;
    final int version;

    PreloadBroadcastTask(PreloadTask runnable, String versionName, int pid) {
        this.task = runnable;
        this.versionName = versionName;
        this.version = pid;
    }

    @Override
    public void run() {
        Logger.info("Preload complete, send broadcast.");
        // 通知AfuPreloadCompleteReceiver
        AfuPreloadCompleteReceiver.sendPreloadComplete(task.preload.appContext, versionName, version);
    }
}
