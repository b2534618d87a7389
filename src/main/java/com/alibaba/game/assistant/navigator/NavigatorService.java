/*
 * Started service that hands each non-null start intent to InstallHelper.handleInstallIntent and
 * then stops itself for that start id. START_NOT_STICKY keeps the system from restarting it with a
 * null intent after the process is killed.
 */
package com.alibaba.game.assistant.navigator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.game.assistant.download.InstallHelper;

/**
 * Receives the install requests of the download notification and of InstallHelper.sendInstallRequest.
 */
public class NavigatorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            InstallHelper.handleInstallIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
