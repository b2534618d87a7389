/*
 * execute sends UI tasks to the main-thread handler and every other task to the pool for its type.
 * executeDelayed waits on a single scheduler thread and then hands the work to execute, wrapping a
 * plain Runnable as an OTHER task first. Each pool has a fixed thread count over an unbounded
 * priority queue, so surplus tasks wait in the order of NGRunnable.compareTo. Idle threads end
 * after 30 seconds.
 */
package cn.brivovia.library.thread;

import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;

import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs NGRunnable tasks: IO, NETWORK and OTHER each have their own pool whose queue is ordered by the
 * task's priority; UI tasks go to the main thread.
 */
public class TaskExecutor {

    private static final ThreadPoolExecutor IO_POOL = createPool("ng-io", 2);
    private static final ThreadPoolExecutor NETWORK_POOL = createPool("ng-network", 4);
    private static final ThreadPoolExecutor OTHER_POOL = createPool("ng-other", 2);
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("ng-delay"));

    public static void execute(NGRunnable runnable) {
        if (runnable.getType() == NGRunnableEnum.UI) {
            ThreadUtil.post(runnable);
            return;
        }
        // getPool sends every type except IO and NETWORK to OTHER_POOL; UI tasks have already
        // returned above.
        getPool(runnable.getType()).execute(runnable);
    }

    /**
     * Runs the runnable on a pool thread (the UI thread for a UI task) once delayMs has passed.
     */
    public static void executeDelayed(long delayMs, final Runnable runnable) {
        SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                if (runnable instanceof NGRunnable) {
                    execute((NGRunnable) runnable);
                } else {
                    // PriorityBlockingQueue compares its elements as NGRunnables, so a bare
                    // Runnable must be wrapped before it can wait in the queue beside them.
                    OTHER_POOL.execute(new PlainTask(runnable));
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static ThreadPoolExecutor getPool(NGRunnableEnum type) {
        switch (type) {
            case IO:
                return IO_POOL;
            case NETWORK:
                return NETWORK_POOL;
            default:
                return OTHER_POOL;
        }
    }

    private static ThreadPoolExecutor createPool(String name, int size) {
        // Core and maximum sizes are equal and the queue is unbounded, so a pool never grows past
        // size threads and extra tasks wait in the queue instead of being rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory(name));
        // Lets even core threads end after 30 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * A plain Runnable queued among NGRunnables (the pools' queues hold NGRunnables only).
     */
    private static class PlainTask extends NGRunnable {
        private final Runnable runnable;

        PlainTask(Runnable runnable) {
            super(NGRunnableEnum.OTHER);
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named "ng-io-1", "ng-io-2" and so on, counted per factory.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads don't by themselves keep the JVM running.
            thread.setDaemon(true);
            return thread;
        }
    }
}
