/*
 * Null type, priority or name default to OTHER, NORMAL and the subclass's simple name. compareTo
 * ranks higher priority first and breaks ties by a global creation counter, so tasks of equal
 * priority leave a priority queue in the order they were made.
 */
package cn.brivovia.library.thread.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task for TaskExecutor: its type chooses the pool, its priority its place in that pool's queue
 * (tasks of equal priority run in the order they were made).
 */
public abstract class NGRunnable implements Runnable, Comparable<NGRunnable> {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String name;
    private final NGRunnableEnum type;
    private final NGRunnablePriority priority;
    /**
     * Taken when the object is constructed, not when it is queued, so of two equal-priority tasks
     * the older one runs first even if it was submitted later.
     */
    private final long sequence = SEQUENCE.getAndIncrement();

    public NGRunnable(NGRunnableEnum type) {
        this(null, type, NGRunnablePriority.NORMAL);
    }

    public NGRunnable(NGRunnableEnum type, NGRunnablePriority priority) {
        this(null, type, priority);
    }

    public NGRunnable(String name, NGRunnableEnum type) {
        this(name, type, NGRunnablePriority.NORMAL);
    }

    private NGRunnable(String name, NGRunnableEnum type, NGRunnablePriority priority) {
        this.name = name != null ? name : getClass().getSimpleName();
        this.type = type != null ? type : NGRunnableEnum.OTHER;
        this.priority = priority != null ? priority : NGRunnablePriority.NORMAL;
    }

    public String getName() {
        return name;
    }

    public NGRunnableEnum getType() {
        return type;
    }

    public NGRunnablePriority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(NGRunnable other) {
        // Ordinals are LOWER 0, NORMAL 1, HIGHER 2. For a HIGHER task compared with a LOWER one
        // the result is 0 - 2 = -2, so the HIGHER task sorts first.
        int result = other.priority.ordinal() - priority.ordinal();
        if (result == 0) {
            // The longs are compared directly, not subtracted, because a long difference cast to
            // int could overflow and flip the sign.
            result = sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
        return result;
    }
}
