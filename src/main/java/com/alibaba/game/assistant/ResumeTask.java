/*
 * Background task for the NGRunnable scheduler. It sets the "desktop_notif_count" preference to 0
 * and then clears the launcher icon badge through ShortcutBadger, using the application context.
 */
package com.alibaba.game.assistant;

import cn.brivovia.library.storage.sp.SharedPreferencesHelper;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Clears the launcher badge count that arriving push messages raise.
 */
class ResumeTask extends NGRunnable {
    final MainActivity activity;

    ResumeTask(MainActivity activity, NGRunnableEnum type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferencesHelper.getInstance().put("desktop_notif_count", 0);
        ShortcutBadger.removeCount(activity.getApplicationContext());
    }
}
