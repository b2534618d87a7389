/*
 * Singleton that unpacks push payloads and routes them to observers by module. handleMessage
 * parses three nested JSON layers: the outer object's "text" string is itself JSON holding
 * "module" and "moduleData", and "moduleData" is parsed again only to read its "type" for
 * statistics. The statistic is sent first, then dispatchMessage hands the raw moduleData string to
 * every observer listed under that module. The observers map is filled only from the private
 * constructor, so the set of observers is fixed once the instance exists.
 */
package com.alibaba.game.assistant.accs;

import android.text.TextUtils;
import android.util.Log;

import cn.brivovia.library.stat.PushStat;
import cn.brivovia.library.stat.log.Logger;

import com.alibaba.game.assistant.notification.NotificationMessageObserver;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分发中心.
 */
public class AgooMessageCenter {

    private static final Logger logger = Logger.getLogger(AgooMessageCenter.class.getName());

    public static final String ACTION_PUSH = "com.netease.mrzh.aligames.agoopush";

    public static final String KEY_COMMAND = "command";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String VALUE_REGISTERED = "registered";
    public static final String VALUE_UNREGISTERED = "unregistered";
    public static final String VALUE_MESSAGE = "message";
    public static final String VALUE_ERROR = "error";

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MSG_SOURCE = "msg_source";
    public static final String KEY_TASK_ID = "task_id";
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_ERROR_ID = "error_id";

    private static final String KEY_TEXT = "text";
    private static final String KEY_MODULE = "module";
    private static final String KEY_MODULE_DATA = "moduleData";
    private static final String KEY_TYPE = "type";

    /**
     * Holder.
     */
    private static class Holder {
        /**
         * Created on the first getInstance call; class initialization guarantees a single
         * instance.
         */
        private static final AgooMessageCenter INSTANCE = new AgooMessageCenter();
    }

    /**
     * 接口监听
     */
    private HashMap<String, ArrayList<IAgooMsgObserver>> observers = new HashMap<String, ArrayList<IAgooMsgObserver>>();

    private AgooMessageCenter() {

        // Registers the notification observer under four module keys; a payload naming any other
        // module is still reported but reaches no observer.
        addObserver(new String[] { "OP", "US", "ST", "MB" }, NotificationMessageObserver.getInstance());

    }

    public final static AgooMessageCenter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Example: the outer object is {"text": T}, T is the string {"module":"OP","moduleData":M},
     * and M is {"type":"a"}; this yields module "OP" and type "a", and NotificationMessageObserver
     * receives M as a string. Empty input is reported as ERROR_EMPTY and any parse failure as
     * ERROR_JSON, and neither case dispatches anything.
     */
    public void handleMessage(String message, String msgSource, String taskId, String msgId) {

        if (TextUtils.isEmpty(message)) {
            PushStat.reportError( "ERROR_EMPTY", "empty");
        } else {
            try {
                JSONObject messageJson = new JSONObject(message);
                // A missing "text" gives "", which the next line cannot parse, so the message ends
                // as ERROR_JSON.
                String text = messageJson.optString(KEY_TEXT);
                JSONObject json = new JSONObject(text);
                String module = null;
                // Left null when absent; the message is still reported, but dispatchMessage then
                // drops it.
                if (json.has(KEY_MODULE)) {
                    module = json.optString(KEY_MODULE);
                }
                // Without "moduleData" the empty string fails to parse and is reported as ERROR_JSON.
                String moduleData = "";
                if (json.has(KEY_MODULE_DATA)) {
                    moduleData = json.optString(KEY_MODULE_DATA);
                }
                JSONObject moduleJson = new JSONObject(moduleData);
                String type = null;
                if (moduleJson.has(KEY_TYPE)) {
                    type = moduleJson.optString(KEY_TYPE);
                }
                // Sent before dispatch, so every payload that parses is counted even when no
                // observer handles it.
                PushStat.reportMessage( module, type,  msgSource, taskId, msgId);
                dispatchMessage(module, moduleData);
            } catch (JSONException e) {
                logger.error(e);
                PushStat.reportError("ERROR_JSON", e.getMessage());
            }

        }
    }

    private void dispatchMessage(String module, String moduleData) {
        // A null or empty module or data ends dispatch silently.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(moduleData)) {
            return;
        }
        Log.i("tbpush", "dispatchMessage");
        // A module with no registered list is ignored.
        ArrayList<IAgooMsgObserver> list = observers.get(module);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                IAgooMsgObserver o = list.get(i);
                o.onMessage(module, moduleData);
            }
        }
    }

    /**
     * 增加接口消息的监听
     */
    private void addObserver(String[] modules, IAgooMsgObserver observer) {
        // Null arguments are ignored. Within each module, an observer already in the list (by
        // equals) is not added twice, and a key mapped to a null list is left unchanged.
        if (null == modules || null == observer) {
            return;
        }
        for (int j = 0; j < modules.length; j++) {
            String module = modules[j];
            if (observers.containsKey(module)) {
                ArrayList<IAgooMsgObserver> list = observers.get(module);
                if (list != null) {
                    if (!list.contains(observer)) {
                        list.add(observer);
                    }
                }
            } else {
                ArrayList<IAgooMsgObserver> list = new ArrayList<IAgooMsgObserver>();
                list.add(observer);
                observers.put(module, list);
            }
        }
    }
}
