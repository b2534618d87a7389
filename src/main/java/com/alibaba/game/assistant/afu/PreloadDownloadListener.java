/*
 * Status listener that startAfu attaches for one preload run. Start, success and failure are each
 * reported as a statistic with the package path. Success and failure both unregister the listener
 * from the helper. Success also stores "afuStatus" = "succ" in the channel-process preferences
 * before calling onSuccess. Failure falls back to a normal install of the downloaded package
 * before calling onFail.
 */
package com.alibaba.game.assistant.afu;

import cn.brivovia.library.stat.StatUtil;
import cn.brivovia.library.storage.sp.GlobalProcessSharePrefUtil;
import cn.brivovia.library.util.ApkUtil;

import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.download.InstallHelper;
import com.alibaba.game.assistant.download.SimpleDownloadRecord;
import com.norrirel.afu.core.preload.AfuPreloadHelper;

import java.util.HashMap;
import java.util.Map;

class PreloadDownloadListener extends AfuPreloadHelper.StatusListenerAdapter {
    final AfuPreloadHelper helper;
    final AfuAdapter.AfuCallBack callback;
    final SimpleDownloadRecord record;
    final AfuAdapter adapter;

    PreloadDownloadListener(AfuAdapter adapter, AfuPreloadHelper helper,
                            AfuAdapter.AfuCallBack callBack, SimpleDownloadRecord afuRecord) {
        this.adapter = adapter;
        this.helper = helper;
        this.callback = callBack;
        this.record = afuRecord;
    }

    @Override
    public void onAfuPreloadStart(String packagePath) {
        AfuAdapter.LOG.debug("AfuAdapter start path:" + packagePath);
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", packagePath);
        StatUtil.report("afu_install_start", params);
    }

    @Override
    public void onAfuPreloadComplete(String packagePath) {
        AfuAdapter.LOG.debug("AfuAdapter complete path:" + packagePath);
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", packagePath);
        StatUtil.report("afu_install_succ", params);
        // Unregistering here and in onAfuPreloadFailed stops later helper events from reaching
        // this run's callback; the start event leaves the listener registered.
        helper.unregisterListener(this);
        GlobalProcessSharePrefUtil.putInChannelProcess("afuStatus", "succ");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onAfuPreloadFailed(String packagePath, int errorCode, String errorMessage) {
        AfuAdapter.LOG.debug(String.format("AfuAdapter fail path:%s,error:%s,msg:%s", packagePath, errorCode, errorMessage));
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", packagePath);
        params.put("errorCode", String.valueOf(errorCode));
        params.put("errorMsg", errorMessage);
        StatUtil.report("afu_install_fail", params);
        helper.unregisterListener(this);
        // Fallback install: prepares the file at record.destPath and then installs it
        // asynchronously, so record must be non-null whenever a preload fails. The callback runs
        // only after installPkgAsync returns.
        ApkUtil.prepareInstall(MainApp.getInstance(), record.destPath);
        InstallHelper.installPkgAsync(record);
        if (callback != null) {
            callback.onFail();
        }
    }
}
