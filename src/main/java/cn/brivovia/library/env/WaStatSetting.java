/*
 * Statistics setting that supplies ids, server URLs and flags, mostly read from string resources.
 * It also returns fixed send values and stub storage for session id, referer, last send time and
 * extra config, whose setters keep nothing. start loads the logger config from the app's files
 * directory and falls back to a path on external storage. Encryption follows SecurityChecker, and
 * the network type comes from APNUtil.
 */
package cn.brivovia.library.env;

import cn.brivovia.library.base.StatEnvSetting;
import cn.brivovia.library.security.SecurityChecker;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.util.APNUtil;

import com.alibaba.game.assistant.GameConfigHelper;
import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.notification.NotificationsPushService;
import com.alibaba.game.assistant.R;

import java.util.Map;

public class WaStatSetting extends StatEnvSetting {
    @Override
    public boolean start() {
        // The external-storage path is tried only when the first load returns false; start returns
        // true either way.
        if (!Logger.loadConfig(context.getFilesDir() + "/NGLog.conf")) {
            Logger.loadConfig("/sdcard/NGLog.conf");
        }
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    public final String getWaId() {
        // Reads through the shared static context, while the server URLs below are read through
        // the MainApp instance.
        return context.getString(R.string.wa_id);
    }

    @Override
    public final String getWaServerUrl() {
        return MainApp.getInstance().getString(R.string.wa_server_url);
    }

    @Override
    public final String getWaServerUrl1() {
        return MainApp.getInstance().getString(R.string.wa_server_url1);
    }

    @Override
    public final String getWaServerUrl2() {
        return MainApp.getInstance().getString(R.string.wa_server_url2);
    }

    @Override
    public final String getDeviceId() {
        return GameConfigHelper.getDeviceId(context);
    }

    @Override
    public final String getServerAppFlag() {
        return context.getString(R.string.server_app_flag);
    }

    @Override
    public final String getSessionId() {
        // setSessionId keeps nothing, so this always returns null.
        return null;
    }

    @Override
    public final void setSessionId(String sessionId) {
    }

    /**
     * Fixed values; neither can be changed at runtime.
     */
    @Override
    public final int getSendTimeout() {
        return 30000;
    }

    @Override
    public final int getSendInterval() {
        return 120000;
    }

    @Override
    public final long getLastSendTime() {
        // setLastSendTime keeps nothing, so this always returns 0.
        return 0;
    }

    @Override
    public final void setLastSendTime(long time) {
    }

    @Override
    public final String getStatPrefix() {
        return "";
    }

    @Override
    public final String getStatSuffix() {
        return "";
    }

    @Override
    public final String getStatKey() {
        return "";
    }

    @Override
    public final boolean isFiltered(Map<String, String> params) {
        return false;
    }

    @Override
    public final String getRefererUrl() {
        return "";
    }

    @Override
    public final void setRefererUrl(String url) {
    }

    @Override
    public final int getMaxRetry() {
        return -1;
    }

    @Override
    public boolean isEncryptEnabled() {
        return SecurityChecker.getInstance().isSafe();
    }

    @Override
    public boolean isUploadEnabled() {
        return true;
    }

    @Override
    public String getExtraConfig() {
        // A fixed JSON string with isWaOn set to "1"; setExtraConfig does not change it.
        return "{\"isWaOn\" : \"1\"}";
    }

    @Override
    public void setExtraConfig(String config) {
    }

    @Override
    public String getNetworkType() {
        return APNUtil.getNetworkState(context).getType();
    }

    @Override
    public boolean isWifi() {
        // Compares the NetworkState value with WIFI and queries the network state again on each
        // call.
        return APNUtil.getNetworkState(context) == APNUtil.NetworkState.WIFI;
    }

    @Override
    public String getUninstallUrl() {
        return context.getResources().getString(R.string.uninstall_stat_url);
    }

    @Override
    public String getPushServiceName() {
        // Returns the push service's class name rather than an instance.
        return NotificationsPushService.class.getName();
    }
}
