/*
 * Callback contract with two hooks, each given a Context; the first also receives the upgrade
 * version.
 */
package com.norrirel.afu.core.preload;

import android.content.Context;

public interface AfuPreloadCompleteListener {


    void onKillMyProcess(Context context, String upgradeVersion);

    void onAllProcessesKilled(Context context);
}
