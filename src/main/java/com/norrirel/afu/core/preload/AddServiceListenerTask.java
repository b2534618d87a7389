/*
 * Adds a remote message listener to the service's map, keyed by its binder. Registering the same
 * binder again keeps the existing entry and does nothing.
 */
package com.norrirel.afu.core.preload;

import android.os.IBinder;

class AddServiceListenerTask implements Runnable {

    final AfuPreloadService.ServiceImpl impl;
    final IAfuPreloadMessageListener listener;

    AddServiceListenerTask(AfuPreloadService.ServiceImpl impl, IAfuPreloadMessageListener listener) {
        this.impl = impl;
        this.listener = listener;
    }

    @Override
    public void run() {
        IBinder binder = listener.asBinder();
        if (!impl.mListeners.containsKey(binder)) {
            impl.mListeners.put(binder, listener);
        }
    }
}
