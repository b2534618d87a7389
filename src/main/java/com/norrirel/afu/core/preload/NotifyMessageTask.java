/*
 * Forwards one text message unchanged to each status listener registered with the helper, in the
 * helper's listener iteration order.
 */
package com.norrirel.afu.core.preload;

class NotifyMessageTask implements Runnable {

    final AfuPreloadHelper helper;

    final String message;

    NotifyMessageTask(AfuPreloadHelper helper, String message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            l.onAfuPreloadMessage(message);
        }
    }
}
