/*
 * Callback passed to AfuAdapter when the completion event could not reach the other process; on
 * success it calls ProcessUtil's killOtherProcesses, and failure does nothing.
 */
package com.alibaba.game.assistant.download;

import cn.brivovia.library.env.ProcessUtil;

import com.alibaba.game.assistant.afu.AfuAdapter;

class AfuFallbackCallback implements AfuAdapter.AfuCallBack {
    final IpcDownloadStateNotifier notifier;

    AfuFallbackCallback(IpcDownloadStateNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onSuccess() {
        ProcessUtil.getInstance().killOtherProcesses();
    }

    @Override
    public void onFail() {
    }
}
