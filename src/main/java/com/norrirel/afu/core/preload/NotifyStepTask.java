package com.norrirel.afu.core.preload;

class NotifyStepTask implements Runnable {

    final AfuPreloadHelper helper;

    final String packageName;
    final int step;
    final int result;

    NotifyStepTask(AfuPreloadHelper helper, String packageName, int step, int result) {
        this.helper = helper;
        this.packageName = packageName;
        this.step = step;
        this.result = result;
    }

    @Override
    public void run() {
        for (AfuPreloadHelper.OnAfuPreloadStatusListener l : helper.mListeners) {
            // Each listener receives the same packageName, step and result as given at
            // construction.
            l.onAfuPreloadStep(packageName, step, result);
        }
    }
}
