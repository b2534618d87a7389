/*
 * Announces the start of a preload to every status listener that the helper currently holds,
 * iterating over its live listener collection.
 */
package com.norrirel.afu.core.preload;

class NotifyStartTask implements Runnable {

    final AfuPreloadHelper helper;

    final String version;

    NotifyStartTask(AfuPreloadHelper helper, String version) {
        this.helper = helper;
        this.version = version;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            // Passes the stored version to each listener's start callback.
            l.onAfuPreloadStart(version);
        }
    }
}
