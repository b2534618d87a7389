/*
 * Runnable that delivers one message string to each listener stored in the service's mListeners
 * map, dropping any listener whose call fails with RemoteException.
 */
package com.norrirel.afu.core.preload;

import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;

import java.util.Iterator;
import java.util.Map;

class MessageNotifier implements Runnable {

    private final String message;
    private final AfuPreloadService.ServiceImpl service;

    MessageNotifier(AfuPreloadService.ServiceImpl service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        Iterator it = service.mListeners.entrySet().iterator();
        while (it.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) it.next();
                ((IAfuPreloadMessageListener) entry.getValue()).onMessage(message);
            } catch (RemoteException e) {
                Logger.logError(e);
                // Removing through the iterator avoids a ConcurrentModificationException, and it
                // stops later messages from going to the failed listener. Exceptions other than
                // RemoteException are not caught and end the loop.
                it.remove();
            }
        }
    }
}
