/*
 * Sends stat events to one of two places. The first is a method taking a single Map, found by
 * reflection on the host Application class; the second, used only when no such method was found,
 * is the reporter from StatInitializer. initReporter should run before any report, because it sets
 * the shared static reportMethod that dispatch checks on every call.
 */
package com.norrirel.afu.core.stat;

import android.app.Application;

import com.norrirel.afu.core.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stat Utils
 *
 */
public class StatHelper {

    private static final String ACTION_KEY = "afu_action";

    private static Method reportMethod;

    public static void initReporter(Application application) {
        try {
            Class cls = application.getClass();
            // Climbs to the class directly below Application. For MyApp extends BaseApp extends
            // Application the search stops at BaseApp, so only BaseApp's declared methods are
            // scanned.
            while (cls.getSuperclass() != null && cls.getSuperclass() != Application.class) {
                cls = cls.getSuperclass();
            }
            Method[] methods = cls.getDeclaredMethods();
            if (methods != null) {
                for (Method method : methods) {
                    Class<?>[] params = method.getParameterTypes();
                    if (params != null && params.length == 1 && params[0] == Map.class) {
                        method.setAccessible(true);
                        // There is no break, so if several methods take one Map, the last one
                        // returned by getDeclaredMethods is kept.
                        reportMethod = method;
                    }
                }
            }
        } catch (Throwable e) {
            // Reflection failures are only logged. If reportMethod stays null, dispatch uses the
            // StatInitializer reporter instead.
            Logger.logError(e);
        }
    }

    /**
     * Report a stat
     *
     * @param action the action name
     * @param args   the action args
     */
    public static void report(String action, String... args) {
        dispatch(buildParams(action, args));
    }

    /**
     * Build stat params
     *
     * @param action the action name
     * @param args   the action args
     * @return stat params map
     */
    public static Map<String, String> buildParams(String action, String... args) {
        Map<String, String> params = new HashMap<>();
        params.put(ACTION_KEY, action);
        if (args != null) {
            // Arguments are read as key/value pairs, and a repeated key keeps its later value. An
            // odd trailing key is dropped, so report("open", "a", "1", "b") yields
            // {afu_action=open, a=1}.
            for (int i = 0; i + 1 < args.length; i += 2) {
                params.put(args[i], args[i + 1]);
            }
        }
        return params;
    }

    /**
     * Dispatch stat params to the app
     *
     * @param params the params
     */
    public static void dispatch(Map<String, String> params) {
        // Null or empty maps are ignored. Maps from buildParams always hold the action entry, so
        // they always pass this check.
        if (params != null && params.size() > 0) {
            if (reportMethod != null) {
                try {
                    reportMethod.invoke(reportMethod.getDeclaringClass(), params);
                } catch (Throwable e) {
                    // Invocation errors are logged and swallowed, and the StatInitializer reporter
                    // is not tried in that case.
                    Logger.logError(e);
                }
            } else {
                AfuStatReporter statReporter = StatInitializer.getReporter();
                if (statReporter != null) {
                    statReporter.report(params);
                }
            }
        }
    }
}
