/*
 * Hosts preloading in a service with two entry points. onStartCommand reads the APK path extra and
 * calls AfuPreload.startPreload. onBind returns a process-wide ServiceImpl binder that answers
 * status queries and keeps remote message listeners. ServiceImpl makes itself the AfuPreload
 * listener and moves each event to the main thread before notifying the registered remote
 * listeners.
 */
package com.norrirel.afu.core.preload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norrirel.afu.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AfuPreloadService extends Service {

    private static final String KEY_UPGRADE_APK_PATH = "afu_upgrade_apk_path";

    /**
     * Static and created lazily on the first bind, so every later bind in this process gets the
     * same binder and the same listener map.
     */
    private static ServiceImpl serviceImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("AfuPreloadService onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("AfuPreloadService onBind");
        if (serviceImpl == null) {
            serviceImpl = new ServiceImpl(this);
        }
        return serviceImpl;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("AfuPreloadService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("AfuPreloadService onStartCommand " + intent);
        // A null intent is skipped; START_NOT_STICKY keeps the system from restarting the service
        // after it is killed.
        if (intent != null) {
            String path = intent.getStringExtra(KEY_UPGRADE_APK_PATH);
            AfuPreload preload = AfuPreload.getInstance(this);
            preload.startPreload(path);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("AfuPreloadService onDestroy");
    }

    public static void startPreloadService(Context context, String apkFilePath) {
        Intent intent = new Intent(context, AfuPreloadService.class);
        intent.putExtra(KEY_UPGRADE_APK_PATH, apkFilePath);
        context.startService(intent);
    }

    public static void bindPreloadService(Context context, ServiceConnection serviceConnection) {
        try {
            // Bind failures are only logged; the caller gets no callback on the connection it
            // passed.
            context.bindService(new Intent(context, AfuPreloadService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public static void unbindPreloadService(Context context, ServiceConnection serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    static class ServiceImpl extends IAfuPreloadService.Stub
            implements AfuPreload.OnMessageListener {

        private final AfuPreload mPreload;
        private final Handler mMainHandler;

        /**
         * A plain HashMap; all adds and removes are posted to the main thread, where the notifier
         * tasks also run, so the map is touched from a single thread.
         */
        final Map<IBinder, IAfuPreloadMessageListener> mListeners;

        ServiceImpl(Context context) {
            mMainHandler = new Handler(Looper.getMainLooper());
            mListeners = new HashMap<>();
            mPreload = AfuPreload.getInstance(context);
            // Replaces any earlier listener on the AfuPreload singleton, so AfuPreload events go
            // only to this ServiceImpl.
            mPreload.setListener(this);
        }

        @Override
        public void requestPreload(String apkFilePath) {
            mPreload.startPreload(apkFilePath);
        }

        @Override
        public boolean isPreloading() {
            return mPreload.isPreloading();
        }

        @Override
        public boolean isPreloadCompleted() {
            return mPreload.isCompleted();
        }

        @Override
        public int currentPreloadStep() {
            return mPreload.getStep();
        }

        @Override
        public void unregisterPreloadMessageListener(IAfuPreloadMessageListener messageListener) {
            if (messageListener != null) {
                runOnMainThread(new RemoveServiceListenerTask(this, messageListener));
            }
        }

        @Override
        public void registerPreloadMessageListener(IAfuPreloadMessageListener messageListener) {
            if (messageListener != null) {
                runOnMainThread(new AddServiceListenerTask(this, messageListener));
            }
        }

        @Override
        public void onMessage(String msg) {
            dispatchMessage(msg);
        }

        @Override
        public void onPreloadStart(String upgradeVersion) {
            dispatchPreloadStart(upgradeVersion);
        }

        @Override
        public void onPreloadStep(String upgradeVersion, int step, int total) {
            dispatchPreloadStep(upgradeVersion, step, total);
        }

        @Override
        public void onPreloadFailed(String upgradeVersion, int step, String msg) {
            dispatchPreloadFailed(upgradeVersion, step, msg);
        }

        @Override
        public void onPreloadComplete(final String version) {
            dispatchPreloadComplete(version);
        }

        private void dispatchPreloadStart(final String version) {
            runOnMainThread(new NotifyServiceStartTask(this, version));
        }


        private void dispatchPreloadStep(final String version, final int step, final int total) {
            runOnMainThread(new NotifyServiceStepTask(this, version, step, total));
        }

        private void dispatchPreloadFailed(final String version, final int step, final String msg) {
            runOnMainThread(new NotifyServiceFailedTask(this, version, step, msg));
        }

        private void dispatchPreloadComplete(final String version) {
            runOnMainThread(new NotifyServiceCompleteTask(this, version));
        }


        private void dispatchMessage(final String msg) {
            runOnMainThread(new MessageNotifier(this, msg));
        }

        /**
         * Runs inline on the main looper and posts otherwise, so binder-thread calls and
         * AfuPreload worker-thread events both reach the main thread. Null is ignored.
         */
        private void runOnMainThread(Runnable r) {
            if (r != null) {
                Looper mainLooper = mMainHandler.getLooper();
                Looper currentLooper = Looper.myLooper();
                if (currentLooper == mainLooper) {
                    r.run();
                } else {
                    mMainHandler.post(r);
                }
            }
        }
    }
}
