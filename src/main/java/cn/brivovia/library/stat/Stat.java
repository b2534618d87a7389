package cn.brivovia.library.stat;

import cn.brivovia.library.stat.event.StatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Download and install events.
 */
public class Stat {

    public static void statEvent(String action, Map<String, String> params) {
        StatManager.statEvent(action, params);
    }

    /**
     * step: 1 the package is handed to the installer, 2 the installer is started, 3 its result.
     */
    public static void statInstall(int step, String gameId, int result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("step", String.valueOf(step));
        params.put("game_id", gameId);
        params.put("result", String.valueOf(result));
        StatManager.statEvent("install", params);
    }
}
