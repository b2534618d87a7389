/*
 * Sends the preload-complete callback with the stored version to every remote listener in the
 * service's binder-keyed map. A listener whose call throws a remote exception is logged and
 * dropped through the iterator. Later notifications then skip it, and the loop goes on to the
 * rest.
 */
package com.norrirel.afu.core.preload;

import android.os.IBinder;
import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;

import java.util.Iterator;
import java.util.Map;

class NotifyServiceCompleteTask implements Runnable {

    final AfuPreloadService.ServiceImpl impl;

    final String version;

    NotifyServiceCompleteTask(AfuPreloadService.ServiceImpl impl, String version) {
        this.impl = impl;
        this.version = version;
    }

    @Override
    public void run() {
        Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> itr = impl.mListeners.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<IBinder, IAfuPreloadMessageListener> entry = itr.next();
            try {
                entry.getValue().onPreloadComplete(version);
            }
            catch (RemoteException e) {
                Logger.error(e);
                itr.remove();
            }
        }
    }
}
