/*
 * Calls the connected callback on every status listener the helper currently holds, in its
 * collection's iteration order.
 */
package com.norrirel.afu.core.preload;

class NotifyConnectedTask implements Runnable {

    final AfuPreloadHelper helper;

    NotifyConnectedTask(AfuPreloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            l.onAfuPreloadServiceConnected();
        }
    }
}
