/*
 * Pushes a progress update to each remote listener of the service, carrying the version, the
 * current step and the step total, all forwarded unchanged. A listener that raises a remote
 * exception is logged and removed from the map through the iterator. The loop then carries on with
 * the remaining listeners.
 */
package com.norrirel.afu.core.preload;

import android.os.IBinder;
import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;

import java.util.Iterator;
import java.util.Map;

class NotifyServiceStepTask implements Runnable {

    final AfuPreloadService.ServiceImpl impl;

    final String version;
    final int step;
    final int total;

    NotifyServiceStepTask(AfuPreloadService.ServiceImpl impl, String version, int step, int total) {
        this.impl = impl;
        this.version = version;
        this.step = step;
        this.total = total;
    }

    @Override
    public void run() {
        Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> itr = impl.mListeners.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<IBinder, IAfuPreloadMessageListener> entry = itr.next();
            try {
                entry.getValue().onPreloadStep(version, step, total);
            }
            catch (RemoteException e) {
                Logger.error(e);
                itr.remove();
            }
        }
    }
}
