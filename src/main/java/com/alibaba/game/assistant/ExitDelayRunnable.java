package com.alibaba.game.assistant;

/**
 * Ends the wait for a second back press.
 */
class ExitDelayRunnable implements Runnable {
    final MainActivity activity;

    ExitDelayRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
