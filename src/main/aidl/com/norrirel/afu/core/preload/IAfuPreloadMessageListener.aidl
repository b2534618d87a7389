package com.norrirel.afu.core.preload;

// Receives the progress of a preload running in the preload service's process.
interface IAfuPreloadMessageListener {
    void onMessage(String msg);

    void onPreloadStart(String version);

    void onPreloadStep(String version, int step, int total);

    void onPreloadFailed(String version, int step, String msg);

    void onPreloadComplete(String version);
}
