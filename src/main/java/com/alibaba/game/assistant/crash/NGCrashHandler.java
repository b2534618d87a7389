/*
 * Process-wide uncaught-exception handler, held as one static instance. init must run with a
 * Context: it fixes the crash folder and installs itself in front of whatever default handler was
 * set before. On a crash it logs the error, then writes a timestamped file with the thread name
 * and stack trace. Next it sends a "crash" statistics event on the crashing thread, and finally it
 * hands the crash to the earlier handler.
 */
package com.alibaba.game.assistant.crash;

import android.content.Context;

import cn.brivovia.library.stat.event.StatEvent;
import cn.brivovia.library.stat.event.StatReporter;
import cn.brivovia.library.stat.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Records an uncaught exception in the crash folder of the app's files and reports it to the
 * statistics, then hands it on to the handler that was there before.
 */
public class NGCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger LOG = Logger.getLogger(NGCrashHandler.class.getName());
    private static final NGCrashHandler INSTANCE = new NGCrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;
    private File crashDir;

    public static NGCrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // crashDir also serves as the initialised flag. Without this return, a second call would
        // store this handler as previousHandler and recurse forever on the next crash.
        if (crashDir != null) {
            return;
        }
        crashDir = new File(context.getFilesDir(), "crash");
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LOG.error(throwable);
        try {
            // mkdirs does no harm when the folder exists. A failure here or in the write is caught
            // and logged, so the report and the hand-off below still run.
            crashDir.mkdirs();
            PrintStream out = new PrintStream(new FileOutputStream(
                    new File(crashDir, "crash_" + System.currentTimeMillis() + ".log")));
            try {
                out.println("thread: " + thread.getName());
                throwable.printStackTrace(out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LOG.error(e);
        }
        // Sent on this thread, before the process may end.
        StatEvent event = StatEvent.createEvent("crash");
        event.putParam("thread", thread.getName());
        event.putParam("exception", throwable.getClass().getName());
        event.putParam("message", throwable.getMessage());
        StatReporter.reportEventDirect("ctBase", event);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
