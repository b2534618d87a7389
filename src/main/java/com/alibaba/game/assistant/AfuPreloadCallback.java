package com.alibaba.game.assistant;

import com.alibaba.game.assistant.afu.AfuAdapter;
import com.alibaba.game.assistant.download.ResumeDownloadExecutor;

import cn.brivovia.library.env.ProcessUtil;

/**
 * The channel process's answer to a preload check: a completed preload ends the other processes so
 * that the next start loads the upgrade; otherwise the stored download goes on.
 */
class AfuPreloadCallback implements AfuAdapter.AfuCallBack {
    final MainApp app;

    AfuPreloadCallback(MainApp app) {
        this.app = app;
    }

    @Override
    public void onSuccess() {
        MainApp.LOG.info("afu preload complete");
        ProcessUtil.getInstance().killOtherProcesses();
    }

    @Override
    public void onFail() {
        MainApp.LOG.info("afu preload not running, resume download");
        ResumeDownloadExecutor.resumeDownload();
    }
}
