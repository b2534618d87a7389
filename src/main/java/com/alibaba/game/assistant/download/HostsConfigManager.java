/*
 * Keeps a process-wide mapping from download host names to replacement hosts, plus an on/off flag.
 * The constructor registers for flex-parameter change notifications, fills a default map, then
 * parses an embedded JSON config that replaces that map. Later notifications are queued to
 * TaskExecutor as a NotifyTask, which calls back onFlexParamChanged to parse the pushed JSON
 * through the same parseConfig. Callers read the result through isOpen, getHost and getHostsMap.
 */
package com.alibaba.game.assistant.download;

import android.text.TextUtils;

import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.thread.task.NGRunnablePriority;

import com.aligames.framework.basic.FrameworkFacade;
import com.aligames.framework.basic.INotify;
import com.aligames.framework.basic.Notification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载域名映射配置管理器。
 *
 */
public class HostsConfigManager  implements INotify {

    public static final String IS_OPEN_KEY = "isOpen";
    public static final String HOSTS_MAP_KEY = "hostsMap";
    /**
     * Created lazily by the first getInstance call; because the constructor registers for
     * notifications, creating the instance also subscribes it.
     */
    private static HostsConfigManager instance;
    private static final Logger LOG = Logger.getLogger(HostsConfigManager.class.getName());

    /**
     * Set to true only when a parsed config has isOpen equal to 1; no code path sets it back to
     * false.
     */
    private boolean opened = false;

    private Map<String, String> hostsMap = null;

    private HostsConfigManager() {
        // 注册接收Flex参数通知的消息
        FrameworkFacade.getInstance().getEnvironment().registerNotification("base_biz_flex_param_changes", this);
        // 作为默认保底列表
        initDefaultHosts();
        parseConfig("{\"isOpen\": 1,\"hostsMap\":{\"dl5.cdn.example\": \"proxy.gateway.example\",\"proxy.mirror.example\": \"proxy.gateway.example\",\"proxy1.mirror.example\": \"proxy1.gateway.example\",\"dl2.cdn.example\": \"dl2.gateway.example\",\"dl4.cdn.example\": \"dl4.gateway.example\", \"dlmain.cdn.example\":\"dlmain.cdn.example\"}}");
    }

    public static HostsConfigManager getInstance() {
        if (instance == null) {
            instance = new HostsConfigManager();
        }
        return instance;
    }

    private void initDefaultHosts() {
        hostsMap = new HashMap<String, String>();
        hostsMap.put("dl5.cdn.example","proxy.gateway.example");
        hostsMap.put("proxy.mirror.example","proxy.gateway.example");
        hostsMap.put("dl2.cdn.example","dl2.gateway.example");
        hostsMap.put("dlmain.cdn.example","dlmain.cdn.example");
        hostsMap.put("proxy1.mirror.example","proxy1.gateway.example");
        hostsMap.put("dl4.cdn.example","dl4.gateway.example");
    }

    public Map<String, String> getHostsMap() {
        return hostsMap;
    }


    public boolean isOpen() {
        return opened;
    }

    /**
     * Returns the mapped host for srcHost, or null when the host has no entry or no map exists.
     */
    public String getHost(String srcHost) {
        if (hostsMap != null) {
           return hostsMap.get(srcHost);
        }
        return null;
    }

    /**
     * Empty content is ignored. A hostsMap object in the JSON replaces the whole map instead of
     * merging, so a host missing from the new config loses its mapping; a config without hostsMap
     * keeps the current map. A parse error is logged, and any state already applied before it
     * stays.
     */
    private void parseConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optInt yields 0 when the key is missing or not numeric, so a missing isOpen never
            // opens the flag.
            int isOpen = jsonObject.optInt(IS_OPEN_KEY);
            LOG.debug("isOpen:" + isOpen);
            if (isOpen == 1) {
                opened = true;
            }
            JSONObject hostsMapObject = jsonObject.optJSONObject(HOSTS_MAP_KEY);
            if ( hostsMapObject != null) {
                Iterator<String> iterator = hostsMapObject.keys();
                if (iterator != null) {
                    hostsMap = new HashMap<>();
                }
                while ((iterator != null) && (iterator.hasNext())) {
                    String key = iterator.next();
                    hostsMap.put(key,hostsMapObject.optString(key));
                    LOG.debug(key + ":" + hostsMapObject.optString(key));
                }
            }
        } catch (Exception e) {
            LOG.error("HijackDefense# onReceiveMessage FLEX_PARAMS_KEY_HIJACK_DEFENSE JSONException:" + e);
        }
    }

    @Override
    public void onNotify(Notification notification) {
        TaskExecutor.execute(new NotifyTask(this, NGRunnableEnum.OTHER, NGRunnablePriority.LOWER, notification));
    }

    void onFlexParamChanged(Notification notification) {
        // Only the flex-parameter notification id is handled; its bundle's jsonObject string is
        // checked as JSON before parseConfig, and a malformed string is just logged.
        if ("base_biz_flex_param_changes".equals(notification.id)) {

            String content = notification.bundle.getString("jsonObject");

            try {
                JSONObject jsonObject = new JSONObject(content);

                parseConfig(content);
            } catch (JSONException e) {
                LOG.error("HijackDefense# onReceiveMessage FLEX_PARAMS_KEY_HIJACK_DEFENSE JSONException:" + e);
            }
        }
    }
}
