/*
 * Reports a preload failure to every status listener registered with the helper. The version,
 * numeric code and message are passed through exactly as stored at construction.
 */
package com.norrirel.afu.core.preload;

class NotifyFailedTask implements Runnable {

    final AfuPreloadHelper helper;

    final String version;
    final int code;
    final String message;

    NotifyFailedTask(AfuPreloadHelper helper, String version, int code, String message) {
        this.helper = helper;
        this.version = version;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            l.onAfuPreloadFailed(version, code, message);
        }
    }
}
