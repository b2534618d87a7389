/*
 * Fills the shared environment fields from the running application. start reads the server url and
 * app key from string resources, takes the debug flag from the application info, turns statistics
 * on and builds the user agent. getBuild, getVersion and getChannelId read the resources, the
 * package or the channel again on every call, so they need start to have set context first.
 */
package cn.brivovia.library.env;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.brivovia.library.base.EnvSetting;

import com.alibaba.game.assistant.GameConfigHelper;
import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.R;

/**
 * The main settings: fills EnvSetting's shared fields from the application and its resources.
 */
public class MainEnvSetting extends EnvSetting {

    @Override
    public boolean start() {
        context = MainApp.getInstance();
        serverUrl = context.getString(R.string.server_url);
        appKey = context.getString(R.string.umeng_app_key);
        // Debug follows the manifest's debuggable flag, so a build without that flag reports
        // false.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        statEnabled = true;
        // System.getProperty returns null when http.agent is unset, and string concatenation then
        // inserts the text null.
        userAgent = System.getProperty("http.agent") + " GameAssistant/" + getVersion();
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    public String getBuild() {
        return context.getString(R.string.build_time);
    }

    @Override
    public String getVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getChannelId() {
        return GameConfigHelper.getChannel(context);
    }
}
