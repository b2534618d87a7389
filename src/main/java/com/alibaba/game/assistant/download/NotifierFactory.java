/*
 * Single shared factory for NotificationStateChangeNotifier that reuses the notifier
 * DownloadManager already holds for a record id instead of building a second one.
 */
package com.alibaba.game.assistant.download;

import android.content.Context;

public class NotifierFactory implements NotificationStateChangeNotifier.Factory {

    private static class SingletonHolder {

        private static final NotifierFactory INSTANCE = new NotifierFactory();
    }

    public static NotifierFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }


    @Override
    public NotificationStateChangeNotifier create(Context context, SimpleDownloadRecord downloadRecord,
                                                  IDownloadStateChangeNotifier delegate) {
        // An existing notifier keeps its state but takes the new delegate; a fresh notifier is
        // built only when none exists.
        NotificationStateChangeNotifier exist = this.get(downloadRecord.recordId);
        if (exist == null) {
            exist = new NotificationStateChangeNotifier(context, downloadRecord, delegate);
        } else {
            // 更新被替代的notifier
            exist.setDelegate(delegate);
        }
        return exist;
    }

    @Override
    public NotificationStateChangeNotifier get(int recordId) {
        // A notifier of any other type, or no notifier, yields null.
        IDownloadStateChangeNotifier notifier = DownloadManager.getInstance().getNotifier(recordId);
        if (notifier instanceof NotificationStateChangeNotifier) {
            return (NotificationStateChangeNotifier) notifier;
        }
        return null;
    }
}
