package com.alibaba.game.assistant;

import cn.brivovia.library.thread.ThreadUtil;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.thread.task.NGRunnablePriority;

/**
 * MainActivity's set-up that can wait until the home page is open; the background-service check
 * may show a dialog, so it runs on the UI thread.
 */
class DeferredInitTask extends NGRunnable {
    final MainActivity activity;

    DeferredInitTask(MainActivity activity, NGRunnableEnum type, NGRunnablePriority priority) {
        super(type, priority);
        this.activity = activity;
    }

    @Override
    public void run() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                activity.checkBackgroundServices();
            }
        });
    }
}
