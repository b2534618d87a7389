/*
 * Sends one request to the uninstall URL from StatEnvSetting, carrying the device id, the package
 * name and the version. The response is only logged, success at info and failure at warn, so the
 * caller gets no result back.
 */
package cn.brivovia.library.stat;

import android.content.Context;

import cn.brivovia.library.base.StatEnvSetting;
import cn.brivovia.library.net.RequestTask;
import cn.brivovia.library.stat.log.Logger;

/**
 * Registers this device with the uninstall statistics server, so that an uninstall can be counted
 * against it.
 */
public class UninstallStat {
    private static final Logger LOG = Logger.getLogger(UninstallStat.class.getName());

    public static void init(Context context) {
        StatEnvSetting setting = StatEnvSetting.getInstance();
        // The listener's parse returns the raw response unchanged, so onSuccess logs exactly what
        // the server sent.
        new RequestTask<String>(setting.getUninstallUrl(), new RequestTask.RequestListener<String>() {
            @Override
            public String parse(String response) {
                return response;
            }

            @Override
            public void onSuccess(String result) {
                LOG.info("uninstall stat registered: %s", result);
            }

            @Override
            public void onFailure(String message) {
                LOG.warn("uninstall stat failed: %s", message);
            }
        }).addParam("device_id", setting.getDeviceId())
                .addParam("package", context.getPackageName())
                .addParam("version", setting.getVersion())
                .execute();
    }
}
