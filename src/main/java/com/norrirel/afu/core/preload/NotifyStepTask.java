package com.norrirel.afu.core.preload;

class NotifyStepTask implements Runnable {

    final AfuPreloadHelper helper;

    final String version;
    final int step;
    final int total;

    NotifyStepTask(AfuPreloadHelper helper, String version, int step, int total) {
        this.helper = helper;
        this.version = version;
        this.step = step;
        this.total = total;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            // Each listener receives the same version, step and total as given at
            // construction.
            l.onAfuPreloadStep(version, step, total);
        }
    }
}
