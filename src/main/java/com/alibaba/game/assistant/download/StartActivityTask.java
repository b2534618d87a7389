/*
 * Background task that starts an intent plainly from a context, logging any failure instead of
 * throwing.
 */
package com.alibaba.game.assistant.download;

import android.content.Context;
import android.content.Intent;

import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;

final class StartActivityTask extends NGRunnable {

    final Intent intent;
    final Context context;

    StartActivityTask(NGRunnableEnum type, Intent intent, Context context) {
        super(type);
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // setFlags replaces every existing flag with NEW_TASK, which is needed when the
            // context is not an activity, such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            InstallHelper.LOG.logException(e);
        }
    }
}
