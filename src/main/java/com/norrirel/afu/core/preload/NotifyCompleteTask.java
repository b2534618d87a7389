package com.norrirel.afu.core.preload;

class NotifyCompleteTask implements Runnable {

    final AfuPreloadHelper helper;

    final String version;

    NotifyCompleteTask(AfuPreloadHelper helper, String apkPath) {
        this.helper = helper;
        // The field named version holds the apkPath given at construction.
        this.version = apkPath;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            l.onAfuPreloadComplete(version);
        }
    }
}
