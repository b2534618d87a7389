/*
 * Drops a status listener from the helper's collection. Removing one that was never added changes
 * nothing, and nothing is unbound here.
 */
package com.norrirel.afu.core.preload;

class RemoveListenerTask implements Runnable {

    final AfuPreloadHelper helper;
    final AfuPreloadHelper.OnAfuPreloadStatusListener listener;

    RemoveListenerTask(AfuPreloadHelper helper, AfuPreloadHelper.OnAfuPreloadStatusListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void run() {
        helper.mListeners.remove(listener);
    }
}
