/*
 * Tells every status listener registered with the helper that preload finished, passing on the
 * version string given at construction.
 */
package com.norrirel.afu.core.preload;

class NotifyCompleteTask implements Runnable {

    final AfuPreloadHelper helper;

    final String version;

    NotifyCompleteTask(AfuPreloadHelper helper, String version) {
        this.helper = helper;
        this.version = version;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            l.onAfuPreloadComplete(version);
        }
    }
}
