package cn.brivovia.library.stat;

import cn.brivovia.library.stat.event.StatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The arrival of a push message, counted before the message is handled.
 */
public class a_2 {

    public static void a(String source, String taskId, String msgId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        params.put("task_id", taskId);
        params.put("msg_id", msgId);
        StatManager.statEvent("push_arrive", params);
    }
}
