/*
 * Turns the result of the game SDK's exit flow into app behaviour. Success exits the app through
 * MainActivity. An error is only logged, and a cancel leaves the app running.
 */
package com.alibaba.game.assistant;

import com.alibaba.game.assistant.ucgamesdk.UCSdkManager;

/**
 * Exits the app once the game SDK has exited.
 */
class ExitCallback implements UCSdkManager.FinishCallback {
    final MainActivity activity;

    ExitCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.exitApp();
    }

    @Override
    public void onError(Throwable t) {
        MainActivity.LOG.error(t);
    }

    @Override
    public void onCancel() {
        MainActivity.LOG.info("exit canceled");
    }
}
