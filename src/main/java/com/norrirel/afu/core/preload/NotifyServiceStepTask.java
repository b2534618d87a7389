package com.norrirel.afu.core.preload;

import android.os.IBinder;
import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;

import java.util.Iterator;
import java.util.Map;

class NotifyServiceStepTask implements Runnable {

    final AfuPreloadService.ServiceImpl impl;

    final String packageName;
    final int step;
    final int result;

    NotifyServiceStepTask(AfuPreloadService.ServiceImpl impl, String packageName, int step, int result) {
        this.impl = impl;
        this.packageName = packageName;
        this.step = step;
        this.result = result;
    }

    @Override
    public void run() {
        Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> itr = impl.mListeners.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<IBinder, IAfuPreloadMessageListener> entry = itr.next();
            try {
                // A failed remote call removes that listener through the iterator, so later
                // notifications skip it. Runtime exceptions are not caught and end the loop.
                entry.getValue().onPreloadStep(packageName, step, result);
            }
            catch (RemoteException e) {
                Logger.error(e);
                itr.remove();
            }
        }
    }
}
