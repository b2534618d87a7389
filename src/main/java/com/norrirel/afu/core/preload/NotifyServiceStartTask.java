/*
 * Announces the start of a preload, with its version, to each remote listener in the service's
 * binder-keyed map. Any listener that fails with a remote exception is logged and taken out of the
 * map, so one unreachable client does not stop the others from being told.
 */
package com.norrirel.afu.core.preload;

import android.os.IBinder;
import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;

import java.util.Iterator;
import java.util.Map;

class NotifyServiceStartTask implements Runnable {

    final AfuPreloadService.ServiceImpl impl;

    final String version;

    NotifyServiceStartTask(AfuPreloadService.ServiceImpl impl, String version) {
        this.impl = impl;
        this.version = version;
    }

    @Override
    public void run() {
        Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> itr = impl.mListeners.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<IBinder, IAfuPreloadMessageListener> entry = itr.next();
            try {
                entry.getValue().onPreloadStart(version);
            }
            catch (RemoteException e) {
                Logger.error(e);
                itr.remove();
            }
        }
    }
}
