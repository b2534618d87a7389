/*
 * Listener that checkPreloadComplete attaches when a preload process exists but has not finished.
 * Once the service connects, it repeats that check. A finished preload gives onSuccess, or
 * killOtherProcesses when there is no callback. A preload still running waits for the complete or
 * failed event, and anything else gives onFail.
 */
package com.alibaba.game.assistant.afu;

import cn.brivovia.library.env.ProcessUtil;

import com.norrirel.afu.core.preload.AfuPreloadHelper;

final class PreloadServiceListener extends AfuPreloadHelper.StatusListenerAdapter {
    final AfuPreloadHelper helper;
    final AfuAdapter.AfuCallBack callback;

    PreloadServiceListener(AfuPreloadHelper helper, AfuAdapter.AfuCallBack callBack) {
        this.helper = helper;
        this.callback = callBack;
    }

    @Override
    public void onAfuPreloadServiceConnected() {
        if (helper.isCompleted()) {
            if (callback != null) {
                AfuAdapter.LOG.debug("AfuAdapter check comp2");
                callback.onSuccess();
            } else {
                AfuAdapter.LOG.debug("AfuAdapter check comp2 null");
                ProcessUtil.getInstance().killOtherProcesses();
            }
        } else if (helper.isPreloading()) {
            AfuAdapter.LOG.debug("AfuAdapter check wait");
        } else {
            if (callback != null) {
                AfuAdapter.LOG.debug("AfuAdapter check fail2");
                callback.onFail();
            }
        }
    }

    @Override
    public void onAfuPreloadComplete(String packagePath) {
        if (callback != null) {
            callback.onSuccess();
        } else {
            ProcessUtil.getInstance().killOtherProcesses();
        }
    }

    @Override
    public void onAfuPreloadFailed(String packagePath, int errorCode, String errorMessage) {
        // Without a callback, a failure does nothing.
        if (callback != null) {
            callback.onFail();
        }
    }
}
