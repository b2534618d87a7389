/*
 * Callbacks from the preload library for the end of a preload. onKillMyProcess ends the current
 * process, whatever processName is passed. onAllProcessesKilled swaps which activity components
 * are enabled, starts the newly enabled launcher and posts ShowUpdateToastTask. It then blocks for
 * one second before returning.
 */
package com.alibaba.game.assistant.afu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.ThreadUtil;

import com.norrirel.afu.core.preload.AfuPreloadCompleteListener;

@Keep
public class AfuPreloadCompleteListenerImpl implements AfuPreloadCompleteListener {

    private static final Logger LOG = Logger.getLogger(AfuPreloadCompleteListenerImpl.class.getName());

    @Override
    public void onKillMyProcess(Context context, String processName) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onAllProcessesKilled(Context context) {
        // Two components are disabled and two enabled. DONT_KILL_APP keeps this process running
        // through each change, and each failure is only logged, so one failed swap does not stop
        // the rest.
        setComponentDisable(context, "com.sina.weibo.sdk.share.WbShareTransActivity");
        setComponentEnable(context, "com.netease.mrzh.aligames.wbapi.WBShareActivity");
        setComponentDisable(context, "com.alibaba.game.assistant.Launcher");
        setComponentEnable(context, "com.netease.g66.Launcher");
        try {
            Intent mIntent = new Intent();
            // The target was enabled just above; starting it while it is still disabled would fail
            // and land in the catch.
            mIntent.setClassName(context, "com.netease.g66.Launcher");
            // Required because the context here is not an activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } catch (Exception e) {
            LOG.error(e);
        }
        ThreadUtil.post(new ShowUpdateToastTask(this));
        try {
            // The caller of this callback waits a further second; an interrupt ends the wait
            // early.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // @ignore
        }
    }

    private void setComponentDisable(Context context, String className) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.setComponentEnabledSetting(new ComponentName(context, className),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    private void setComponentEnable(Context context, String className) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.setComponentEnabledSetting(new ComponentName(context, className),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            LOG.error(e);
        }
    }
}
