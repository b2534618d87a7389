/*
 * Serves as the AFU callback for a resume download: on success it kills the app's other processes
 * through ProcessUtil, and on failure it does nothing.
 */
package com.alibaba.game.assistant.download;

import cn.brivovia.library.env.ProcessUtil;

import com.alibaba.game.assistant.afu.AfuAdapter;

class AfuCallbackAdapter implements AfuAdapter.AfuCallBack {

    final ResumeDownloadNotifier owner;

    AfuCallbackAdapter(ResumeDownloadNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        ProcessUtil.getInstance().killOtherProcesses();
    }

    @Override
    public void onFail() {
    }
}
