/*
 * Runs the given action at once when the helper is connected. Otherwise it queues the action in
 * the helper's pending list, creating that list on first use, and asks the helper to bind. A null
 * action only triggers a bind.
 */
package com.norrirel.afu.core.preload;

import java.util.ArrayList;

class ConnectAndRunTask implements Runnable {

    final AfuPreloadHelper helper;

    final Runnable runnable;

    ConnectAndRunTask(AfuPreloadHelper helper, Runnable runnable) {
        this.helper = helper;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable != null && helper.isConnected()) {
            runnable.run();
        }
        else {
            if (runnable != null) {
                if (helper.mPendingRunnableList == null) {
                    helper.mPendingRunnableList = new ArrayList<Runnable>();
                }
                helper.mPendingRunnableList.add(runnable);
            }
            helper.bind();
        }
    }
}
