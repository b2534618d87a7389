/*
 * Singleton entry point to the Afu preload helper, bound to the main application.
 * checkPreloadComplete answers at once when preloading has finished or its process is gone.
 * Otherwise it defers to a PreloadServiceListener, which decides when the preload service
 * connects. startAfu attaches a PreloadDownloadListener and then starts a preload from the
 * downloaded package path, so the listener is in place before the preload begins.
 */
package com.alibaba.game.assistant.afu;

import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.download.SimpleDownloadRecord;
import com.norrirel.afu.core.preload.AfuPreloadHelper;

import cn.brivovia.library.env.ProcessUtil;
import cn.brivovia.library.stat.log.Logger;

/**
 * 调用 Afu 的适配器
 */
public class AfuAdapter {

    public static final String ACTION = "afu_adapter_action";
    /**
     * Package-visible so both preload listeners log through it.
     */
    static final Logger LOG = Logger.getLogger(AfuAdapter.class.getName());

    private static class Holder {
        private static AfuAdapter INSTANCE = new AfuAdapter();
    }

    private AfuAdapter() {

    }

    public static AfuAdapter getInstance() {
        return Holder.INSTANCE;
    }

    public interface AfuCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * 检查 Afu 预加载是否已完成，未完成且预加载进程存在时等待其结果。
     */
    public static void checkPreloadComplete(final AfuCallBack callBack) {
        final AfuPreloadHelper helper = AfuPreloadHelper.getInstance(MainApp.getInstance());
        // If preloading is complete, a callback gets success; without a callback,
        // killOtherProcesses is called instead.
        if (helper.isCompleted()) {
            if (callBack != null) {
                LOG.debug("AfuAdapter check comp");
                callBack.onSuccess();
            } else {
                LOG.debug("AfuAdapter check comp null");
                ProcessUtil.getInstance().killOtherProcesses();
            }
        } else if (!helper.isPreloadProcessExist()) {
            LOG.debug("AfuAdapter check fail");
            if (callBack != null) {
                callBack.onFail();
            }
        } else {
            helper.registerListener(new PreloadServiceListener(helper, callBack));
        }
    }

    /**
     * 启动 Afu 。
     *
     * @param afuRecord  安装包缓存地址，不能为空
     * @param afuCallBack 使用了 Afu 进行安装的结果回调
     */
    public void startAfu(SimpleDownloadRecord afuRecord, AfuCallBack afuCallBack) {
        LOG.debug("AfuAdapter start afu");
        final AfuPreloadHelper helper = AfuPreloadHelper.getInstance(MainApp.getInstance());
        helper.registerListener(new PreloadDownloadListener(this, helper, afuCallBack, afuRecord));
        // afuRecord must be non-null; its destPath is the package handed to the preload.
        helper.startPreloadByIntent(afuRecord.destPath);
    }
}
