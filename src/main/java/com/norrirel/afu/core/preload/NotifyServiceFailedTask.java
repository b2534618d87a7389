/*
 * Sends a failure callback with version, code and message to every remote listener held by the
 * service. A listener whose call raises a remote exception is logged and removed. The removal goes
 * through the iterator rather than the map, which keeps the ongoing iteration valid.
 */
package com.norrirel.afu.core.preload;

import android.os.IBinder;
import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;

import java.util.Iterator;
import java.util.Map;

class NotifyServiceFailedTask implements Runnable {

    final AfuPreloadService.ServiceImpl impl;

    final String version;
    final int code;
    final String message;

    NotifyServiceFailedTask(AfuPreloadService.ServiceImpl impl, String version, int code, String message) {
        this.impl = impl;
        this.version = version;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> itr = impl.mListeners.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<IBinder, IAfuPreloadMessageListener> entry = itr.next();
            try {
                entry.getValue().onPreloadFailed(version, code, message);
            }
            catch (RemoteException e) {
                Logger.error(e);
                itr.remove();
            }
        }
    }
}
