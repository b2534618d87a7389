package com.norrirel.afu.core.preload;

class NotifyStartTask implements Runnable {

    final AfuPreloadHelper helper;

    final String packageName;

    NotifyStartTask(AfuPreloadHelper helper, String packageName) {
        this.helper = helper;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            // Passes the stored packageName value to each listener's start callback.
            l.onAfuPreloadStart(packageName);
        }
    }
}
