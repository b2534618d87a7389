/*
 * Asks the bound service to preload the given APK path. If the remote call fails, the error is
 * logged and passed to the helper's failure dispatch with code 0.
 */
package com.norrirel.afu.core.preload;

import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;

class RequestPreloadTask implements Runnable {

    final AfuPreloadHelper helper;

    final String apkPath;

    RequestPreloadTask(AfuPreloadHelper helper, String apkPath) {
        this.helper = helper;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        try {
            helper.mService.requestPreload(apkPath);
        }
        catch (RemoteException e) {
            Logger.error(e);
            helper.dispatchPreloadFailed(apkPath, 0, e.getMessage());
        }
    }
}
