/*
 * Wraps an event, its owning StatManager, and a task type and priority in an NGRunnable, so that
 * running the task later hands the event to the owner's report method.
 */
package cn.brivovia.library.stat.event;

import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.thread.task.NGRunnablePriority;

import com.aligames.framework.basic.Event;

/**
 * Hands an event to StatManager as a prioritized task.
 */
class ReportTask extends NGRunnable {

    final Event event;
    final StatManager owner;

    ReportTask(StatManager owner, NGRunnableEnum type, NGRunnablePriority priority, Event event) {
        super(type, priority);
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        // The event goes to the owner on whatever thread executes this task.
        this.owner.report(this.event);
    }
}
