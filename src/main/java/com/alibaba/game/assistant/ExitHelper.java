package com.alibaba.game.assistant;

import android.app.Activity;
import android.os.Process;

import com.aligames.framework.basic.FrameworkFacade;

/**
 * Ends the app: finishes its activities and the main process.
 */
class ExitHelper {

    static void exit(Activity activity) {
        FrameworkFacade.getInstance().getEnvironment().finishAllActivities();
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
