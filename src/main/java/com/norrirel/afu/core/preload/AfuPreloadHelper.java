/*
 * Client-side singleton that binds to AfuPreloadService, registers itself as the remote
 * IAfuPreloadMessageListener, and relays every remote callback to local listeners on the main
 * thread. ensureBind hands work to a ConnectAndRunTask on the main thread; mPendingRunnableList is
 * run in order and cleared when the connection arrives. The status queries call the service
 * synchronously and fall back to false when no service is bound or a RemoteException occurs.
 */
package com.norrirel.afu.core.preload;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.util.ProcessUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AfuPreloadHelper extends IAfuPreloadMessageListener.Stub {
    public interface OnAfuPreloadStatusListener {

        void onAfuPreloadServiceConnected();

        void onAfuPreloadMessage(String msg);

        void onAfuPreloadStart(String version);

        void onAfuPreloadStep(String version, int step, int total);

        void onAfuPreloadFailed(String version, int step, String msg);

        void onAfuPreloadComplete(String version);
    }

    public static class StatusListenerAdapter implements OnAfuPreloadStatusListener {

        @Override
        public void onAfuPreloadServiceConnected() {

        }

        @Override
        public void onAfuPreloadMessage(String msg) {

        }

        @Override
        public void onAfuPreloadStart(String version) {

        }

        @Override
        public void onAfuPreloadStep(String version, int step, int total) {

        }

        @Override
        public void onAfuPreloadFailed(String version, int step, String msg) {

        }

        @Override
        public void onAfuPreloadComplete(String version) {

        }
    }

    private static AfuPreloadHelper sInstance;
    private final Handler mMainHandler;
    private final Context mContext;
    /**
     * Set in onServiceConnected; isConnected also checks that the binder is still alive, not only
     * that this field is non-null.
     */
    IAfuPreloadService mService;
    final List<OnAfuPreloadStatusListener> mListeners;
    List<Runnable> mPendingRunnableList;
    private PreloadConnection mConnection;
    /**
     * Blocks a second bindService call while one is in flight; onServiceConnected clears it.
     */
    private boolean mBinding;

    public static AfuPreloadHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AfuPreloadHelper.class) {
                if (sInstance == null) {
                    sInstance = new AfuPreloadHelper(context);
                }
            }
        }
        return sInstance;
    }

    private AfuPreloadHelper(Context context) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mListeners = new CopyOnWriteArrayList<>();
        mContext = context.getApplicationContext();
    }

    final boolean isConnected() {
        return mService != null && mService.asBinder().isBinderAlive();
    }

    final void bind() {
        // Calls made while a bind is pending do nothing, so only one PreloadConnection is created
        // per bind attempt.
        if (!mBinding) {
            mBinding = true;
            mConnection = new PreloadConnection();
            AfuPreloadService.bindPreloadService(mContext, mConnection);
        }
    }

    private void ensureBind(Runnable runnable) {
        runOnMainThread(new ConnectAndRunTask(this, runnable));
    }

    public boolean isPreloadProcessExist() {
        return ProcessUtils.isProcessRunning(mContext, ProcessUtils.getProcessName(mContext));
    }


    public boolean isCompleted() {
        // Answers true from the local receiver flag first, with no remote call.
        if (AfuPreloadCompleteReceiver.isHandled()) {
            return true;
        }
        if (mService != null) {
            try {
                return mService.isPreloadCompleted();
            } catch (RemoteException rex) {
                Logger.error(rex);
            }
        }
        return false;
    }

    public boolean isPreloading() {
        if (mService != null) {
            try {
                return mService.isPreloading();
            } catch (RemoteException rex) {
                Logger.error(rex);
            }
        }
        return false;
    }

    /**
     * Starts the service with the path in the intent; no binding or connection is needed.
     */
    public void startPreloadByIntent(String apkFilePath) {
        AfuPreloadService.startPreloadService(mContext, apkFilePath);
    }

    public void startPreloadByBind(String apkFilePath) {
        // Goes through ensureBind, so a request made before the service connects is run later
        // rather than lost.
        ensureBind(new RequestPreloadTask(this, apkFilePath));
    }

    /**
     * A null listener is ignored. List changes run on the main thread, the same thread dispatch
     * uses, so mListeners needs no lock; it is copied on write, so a listener may unregister itself
     * while it is being notified.
     */
    public void registerListener(OnAfuPreloadStatusListener l) {
        if (l != null) {
            runOnMainThread(new AddListenerTask(this, l));
        }
    }

    public void unregisterListener(OnAfuPreloadStatusListener l) {
        if (l != null) {
            runOnMainThread(new RemoveListenerTask(this, l));
        }
    }

    @Override
    public void onMessage(String msg) throws RemoteException {
        dispatchMessage(msg);
    }

    @Override
    public void onPreloadStart(String version) throws RemoteException {
        dispatchPreloadStart(version);
    }

    @Override
    public void onPreloadStep(String version, int step, int total) throws RemoteException {
        dispatchPreloadStep(version, step, total);
    }

    @Override
    public void onPreloadFailed(String version, int step, String msg) throws RemoteException {
        dispatchPreloadFailed(version, step, msg);
    }

    @Override
    public void onPreloadComplete(String version) throws RemoteException {
        dispatchPreloadComplete(version);
    }

    private class PreloadConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("AfuPreloadHelper onServiceConnected");
            IAfuPreloadService preloadService = IAfuPreloadService.Stub.asInterface(service);
            mService = preloadService;
            try {
                // The helper registers itself before listeners hear that the service connected, so
                // listeners react to the connection already receive remote events.
                preloadService.registerPreloadMessageListener(AfuPreloadHelper.this);
                dispatchServiceConnected();
            } catch (RemoteException rex) {
                Logger.error(rex);
            }
            // Cleared even when registration threw, so later bind calls are not blocked; the
            // queued runnables still run against mService.
            mBinding = false;
            if (mPendingRunnableList != null) {
                for (Runnable r : mPendingRunnableList) {
                    r.run();
                }
                mPendingRunnableList.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info("AfuPreloadHelper onServiceDisconnected");
        }
    }

    private void dispatchServiceConnected() {
        runOnMainThread(new NotifyConnectedTask(this));
    }

    private void dispatchMessage(final String msg) {
        runOnMainThread(new NotifyMessageTask(this, msg));
    }

    private void dispatchPreloadStart(final String version) {
        runOnMainThread(new NotifyStartTask(this, version));
    }

    private void dispatchPreloadStep(final String version, final int step, final int total) {
        runOnMainThread(new NotifyStepTask(this, version, step, total));
    }

    final void dispatchPreloadFailed(final String version, final int step, final String msg) {
        runOnMainThread(new NotifyFailedTask(this, version, step, msg));
    }

    private void dispatchPreloadComplete(final String version) {
        runOnMainThread(new NotifyCompleteTask(this, version));
    }

    /**
     * Null is ignored. On the main looper the runnable runs inline and keeps order with the
     * caller; from any other thread it is posted to the main handler.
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
