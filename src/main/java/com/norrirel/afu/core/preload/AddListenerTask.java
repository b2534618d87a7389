/*
 * Registers a status listener with the helper only if it is not already present. A listener added
 * while the service is connected is told so at once; otherwise the helper is asked to bind.
 */
package com.norrirel.afu.core.preload;

class AddListenerTask implements Runnable {

    final AfuPreloadHelper helper;
    final AfuPreloadHelper.OnAfuPreloadStatusListener listener;

    AddListenerTask(AfuPreloadHelper helper, AfuPreloadHelper.OnAfuPreloadStatusListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!helper.mListeners.contains(listener)) {
            helper.mListeners.add(listener);
            if (helper.isConnected()) {
                listener.onAfuPreloadServiceConnected();
            }
            else {
                helper.bind();
            }
        }
    }
}
