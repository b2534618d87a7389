/*
 * Handles the app-scoped preload-complete broadcast, acting at most once per process. The preload
 * process ignores it, and so does a process whose installed versionName already equals the
 * broadcast upgrade version. Any other process runs a KillProcessTask with the main pid carried in
 * the intent. sendPreloadComplete builds and sends that broadcast.
 */
package com.norrirel.afu.core.preload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.util.ProcessUtils;

public class AfuPreloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Set on the first onReceive and never reset here; AfuPreloadHelper.isCompleted returns true
     * once it is set, without making a remote call.
     */
    private static volatile boolean handled;

    public static boolean isHandled() {
        return handled;
    }

    public static final String ACTION_PRELOAD_COMPLETE = "afu_action_preload_complete";

    public static final String KEY_UPGRADE_VERSION = "afu_key_upgrade_version";
    public static final String KEY_MAIN_PID        = "afu_key_main_pid";


    public static void sendPreloadComplete(Context context, String upgradeVersion, int mainPid) {
        Intent intent = new Intent(ACTION_PRELOAD_COMPLETE);
        intent.putExtra(KEY_UPGRADE_VERSION, upgradeVersion);
        intent.putExtra(KEY_MAIN_PID, mainPid);
        // Restricting the intent to this package keeps the broadcast from reaching other apps'
        // receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handled) {return;}
        // The flag is set before any check, so even a broadcast that returns early in the preload
        // process or on a same-version match uses up the single handling.
        handled = true;
        Logger.info("PreloadCompleteReceiver onReceive.");
        if (ProcessUtils.isPreloadProcess(context)) {
            Logger.info("PreloadCompleteReceiver onReceive, preload process, just return!");
        } else {
            try {
                String upgradeVersion = intent.getStringExtra(KEY_UPGRADE_VERSION);
                String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        0).versionName;
                Logger.info("PreloadCompleteReceiver onReceive, upgradeVersion=" + upgradeVersion +
                        ", currentVersion=" + currentVersion);

                // Returns early only when the upgrade version is non-empty and equal to the
                // installed version. If getPackageInfo throws, the error is logged and execution
                // goes on to the kill task.
                if (!TextUtils.isEmpty(upgradeVersion) && TextUtils.equals(upgradeVersion, currentVersion)) {
                    Logger.info("PreloadCompleteReceiver onReceive, same version, just return!");
                    return;
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
            // -1 when the sender put no pid in the intent.
            int mainPid = intent.getIntExtra(KEY_MAIN_PID, -1);
            KillProcessTask task = new KillProcessTask(this, context, mainPid);
            task.execute();
        }
    }

}
