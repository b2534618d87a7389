/*
 * Forwards bridge events to StatManager, which queues them for background reporting. logShare
 * copies four fields (platform, shareType, from, shareUrl) out of the ShareParameter into a new
 * map and reports them under the action "share".
 */
package cn.brivovia.library.stat;

import cn.brivovia.library.stat.event.StatManager;

import com.alibaba.game.assistant.share.core.ShareParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Events raised by the web pages' bridge.
 */
public class StatHelper {

    public static void logEvent(String action, Map<String, String> params) {
        StatManager.statEvent(action, params);
    }

    public static void logShare(ShareParameter shareParameter) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", shareParameter.get("platform"));
        params.put("shareType", shareParameter.get("shareType"));
        params.put("from", shareParameter.get("from"));
        params.put("shareUrl", shareParameter.get("shareUrl"));
        StatManager.statEvent("share", params);
    }
}
