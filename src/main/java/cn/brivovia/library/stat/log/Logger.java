/*
 * Loggers are cached per full name in a concurrent map and tagged with the simple name after the
 * last dot. Each write compares its priority against one process-wide minimum, which loadConfig
 * may change, and formats the message only when it passes. A Throwable becomes its stack trace. A
 * format string whose arguments don't fit falls back to the text followed by the arguments.
 */
package cn.brivovia.library.stat.log;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named logger writing through android.util.Log. A message is a format string with %s/%d arguments,
 * or a Throwable whose stack trace is logged. loadConfig reads the lowest level written from a log
 * configuration file ("level=trace|debug|info|warn|error|off").
 */
public class Logger {

    private static final ConcurrentHashMap<String, Logger> LOGGERS = new ConcurrentHashMap<String, Logger>();
    private static final String[] LEVEL_NAMES = {"trace", "debug", "info", "warn", "error", "off"};
    /**
     * Lines up index for index with LEVEL_NAMES. "off" maps to Integer.MAX_VALUE, so no Log
     * priority reaches the minimum and nothing is written.
     */
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Integer.MAX_VALUE};

    /**
     * Shared by all loggers. It starts at VERBOSE, so everything is written until a configuration
     * file says otherwise.
     */
    private static volatile int sMinPriority = Log.VERBOSE;

    private final String tag;

    private Logger(String name) {
        int dot = name.lastIndexOf('.');
        // "cn.brivovia.library.stat.UninstallStat" gives the tag "UninstallStat"; a name without a
        // dot is used whole.
        this.tag = dot >= 0 ? name.substring(dot + 1) : name;
    }

    public static Logger getLogger(String name) {
        Logger logger = LOGGERS.get(name);
        if (logger == null) {
            logger = new Logger(name);
            // Two threads may each build a Logger for a new name. putIfAbsent keeps the first one
            // stored, so every caller ends up with the same instance.
            Logger existing = LOGGERS.putIfAbsent(name, logger);
            if (existing != null) {
                logger = existing;
            }
        }
        return logger;
    }

    /**
     * Reads the log configuration at path. Returns false when the file can't be read, leaving the
     * current level unchanged.
     */
    public static boolean loadConfig(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            Properties properties = new Properties();
            properties.load(in);
            String level = properties.getProperty("level");
            // A missing or unrecognized level leaves the minimum unchanged, yet the method still
            // returns true because the file was read.
            if (level != null) {
                level = level.trim().toLowerCase(Locale.US);
                for (int i = 0; i < LEVEL_NAMES.length; i++) {
                    if (LEVEL_NAMES[i].equals(level)) {
                        sMinPriority = PRIORITIES[i];
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a missing file ends here too.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void trace(Object msg, Object... args) {
        write(Log.VERBOSE, msg, args);
    }

    public void debug(Object msg, Object... args) {
        write(Log.DEBUG, msg, args);
    }

    public void info(Object msg, Object... args) {
        write(Log.INFO, msg, args);
    }

    public void warn(Object msg, Object... args) {
        write(Log.WARN, msg, args);
    }

    public void error(Object msg, Object... args) {
        write(Log.ERROR, msg, args);
    }

    public void d(String fmt, Object... args) {
        write(Log.DEBUG, fmt, args);
    }

    public void i(String fmt, Object... args) {
        write(Log.INFO, fmt, args);
    }

    public void e(String fmt, Object... args) {
        write(Log.ERROR, fmt, args);
    }

    public void logException(Throwable throwable) {
        write(Log.ERROR, throwable);
    }

    private void write(int priority, Object msg, Object... args) {
        // Example: with level=warn the minimum is Log.WARN, so an info call (Log.INFO, a smaller
        // value) returns here before any formatting.
        if (priority < sMinPriority) {
            return;
        }
        String text;
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = format(String.valueOf(msg), args);
        }
        Log.println(priority, tag, text);
    }

    private static String format(String fmt, Object... args) {
        // With no arguments the message is used verbatim, so a lone "%" in it is never parsed.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            // Example: format "id=%d" with the argument "abc" throws
            // IllegalFormatConversionException, and the output becomes "id=%d abc".
            StringBuilder builder = new StringBuilder(fmt);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }
}
