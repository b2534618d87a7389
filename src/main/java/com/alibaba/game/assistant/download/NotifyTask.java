/*
 * Carries a framework notification onto TaskExecutor and, when run, passes it to
 * HostsConfigManager.onFlexParamChanged, so config parsing happens in this task rather than inside
 * onNotify.
 */
package com.alibaba.game.assistant.download;

import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.thread.task.NGRunnablePriority;

import com.aligames.framework.basic.Notification;

class NotifyTask extends NGRunnable {
    final HostsConfigManager owner;
    final Notification notification;

    NotifyTask(HostsConfigManager owner, NGRunnableEnum type, NGRunnablePriority priority, Notification notification) {
        super(type, priority);
        this.owner = owner;
        this.notification = notification;
    }

    @Override
    public void run() {
        this.owner.onFlexParamChanged(this.notification);
    }
}
