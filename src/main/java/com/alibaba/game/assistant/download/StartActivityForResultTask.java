/*
 * Background task that starts the install intent from the given activity for result, under the
 * request code allocated in InstallHelper.
 */
package com.alibaba.game.assistant.download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;

final class StartActivityForResultTask extends NGRunnable {

    final Intent intent;
    final Activity activity;
    final int requestCode;

    StartActivityForResultTask(NGRunnableEnum type, Intent intent, Activity activity, int requestCode) {
        super(type);
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void run() {
        try {
            // EXTRA_RETURN_RESULT asks the installer to return a result code, which
            // onInstallResult reads; any failure to start is only logged.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            InstallHelper.LOG.logException(e);
        }
    }
}
