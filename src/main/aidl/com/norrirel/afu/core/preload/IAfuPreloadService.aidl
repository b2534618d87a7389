package com.norrirel.afu.core.preload;

import com.norrirel.afu.core.preload.IAfuPreloadMessageListener;

// Binder interface of AfuPreloadService.
interface IAfuPreloadService {
    void requestPreload(String apkFilePath);

    boolean isPreloading();

    boolean isPreloadCompleted();

    int currentPreloadStep();

    void registerPreloadMessageListener(IAfuPreloadMessageListener messageListener);

    void unregisterPreloadMessageListener(IAfuPreloadMessageListener messageListener);
}
