/*
 * Each method builds a new string map of its arguments under fixed keys and sends it to
 * StatManager under a single event name: push_register, push_arrive, push_message or push_error.
 * Arrival and message events share the keys source, task_id and msg_id.
 */
package cn.brivovia.library.stat;

import cn.brivovia.library.stat.event.StatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Push events: registration, arrivals, messages and errors.
 */
public class PushStat {

    public static void reportRegister(String deviceId, String result) {
        Map<String, String> params = new HashMap<String, String>();
        // HashMap accepts null values, so a null argument is kept as a null entry rather than
        // dropped.
        params.put("device_id", deviceId);
        params.put("result", result);
        StatManager.statEvent("push_register", params);
    }

    /**
     * The arrival of a push message, counted before the message is handled.
     */
    public static void reportArrive(String msgSource, String taskId, String msgId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", msgSource);
        params.put("task_id", taskId);
        params.put("msg_id", msgId);
        StatManager.statEvent("push_arrive", params);
    }

    public static void reportMessage(String module, String type, String msgSource, String taskId, String msgId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", module);
        params.put("type", type);
        params.put("source", msgSource);
        params.put("task_id", taskId);
        params.put("msg_id", msgId);
        StatManager.statEvent("push_message", params);
    }

    public static void reportError(String code, String message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("message", message);
        StatManager.statEvent("push_error", params);
    }
}
