package com.alibaba.game.assistant.afu;

import cn.brivovia.library.stat.StatUtil;
import cn.brivovia.library.util.AppUtil;
import cn.brivovia.uikit.toast.NGToast;

class ShowUpdateToastTask implements Runnable {
    final AfuPreloadCompleteListenerImpl listener;

    ShowUpdateToastTask(AfuPreloadCompleteListenerImpl listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        // Runs on whatever thread ThreadUtil.post uses. The app exits right after the toast is
        // shown.
        NGToast.show(
                "游戏资源已更新完成，请重新进入游戏！\n" +
                        " 登录游戏抽取iPhoneX、优酷会员等专属福利。");
        StatUtil.report("finishtoast");
        AppUtil.exitApp();
    }
}
