/*
 * Every entry point passes straight to StatManager.statEvent, so each report is queued on a
 * background pool and is not sent on the calling thread. The one-argument report sends null
 * params, which StatManager.report treats as an event with no parameters.
 */
package cn.brivovia.library.stat;

import cn.brivovia.library.stat.event.StatManager;

import java.util.Map;

/**
 * Upgrade (afu) events.
 */
public class StatUtil {

    public static void report(String action) {
        StatManager.statEvent(action, null);
    }

    public static void report(String action, Map<String, String> params) {
        StatManager.statEvent(action, params);
    }

    public static void commitEvent(String action, Map<String, String> params) {
        StatManager.statEvent(action, params);
    }
}
