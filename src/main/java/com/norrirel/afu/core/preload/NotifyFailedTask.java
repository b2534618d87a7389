package com.norrirel.afu.core.preload;

class NotifyFailedTask implements Runnable {

    final AfuPreloadHelper helper;

    final String packageName;
    final int code;
    final String message;

    NotifyFailedTask(AfuPreloadHelper helper, String packageName, int code, String message) {
        this.helper = helper;
        this.packageName = packageName;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            // Each listener receives the failure code and message exactly as given at
            // construction.
            l.onAfuPreloadFailed(packageName, code, message);
        }
    }
}
