/*
 * Removes a remote listener from the service's map by its binder key; an unknown binder leaves the
 * map unchanged.
 */
package com.norrirel.afu.core.preload;

class RemoveServiceListenerTask implements Runnable {

    final AfuPreloadService.ServiceImpl impl;
    final IAfuPreloadMessageListener listener;

    RemoveServiceListenerTask(AfuPreloadService.ServiceImpl impl, IAfuPreloadMessageListener listener) {
        this.impl = impl;
        this.listener = listener;
    }

    @Override
    public void run() {
        impl.mListeners.remove(listener.asBinder());
    }
}
