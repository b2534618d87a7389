/*
 * Sends app-level events through StatManager. init reports app_start, statEvent sends any action
 * without parameters, and statWirelessGuard reports an error code and a duration.
 */
package cn.brivovia.library.stat;

import cn.brivovia.library.stat.event.StatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's own events: start, and the timing of the security set-up.
 */
public class AppStat {

    public static void init() {
        statEvent("app_start");
    }

    public static void statEvent(String action) {
        StatManager.statEvent(action, null);
    }

    public static void statWirelessGuard(int errorCode, long duration) {
        Map<String, String> params = new HashMap<String, String>();
        // Both numbers go out as decimal text, because event parameters are a string map.
        params.put("code", String.valueOf(errorCode));
        params.put("duration", String.valueOf(duration));
        StatManager.statEvent("wireless_guard", params);
    }
}
