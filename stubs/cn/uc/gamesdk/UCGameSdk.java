/*
 * Stand-in for the UC game SDK's entry point (cn.uc.gamesdk.UCGameSdk). No account service is
 * rebuilt here: init, logout and exit succeed, sign-in answers failure. Results reach the
 * registered receivers' @Subscribe(event = N) methods on the UI thread, as the SDK delivers them.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {

    private static final String TAG = "UCGameSdk";

    static final int EVENT_INIT_SUCC = 1;
    static final int EVENT_LOGIN_FAILED = 5;
    static final int EVENT_LOGOUT_SUCC = 13;
    static final int EVENT_EXIT_SUCC = 15;

    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        Log.d(TAG, "initSdk " + params);
        initialized = true;
        deliver(EVENT_INIT_SUCC);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        // Sign-in fails at once and shows no view, unlike the real SDK, whose login opens its own
        // account page and reports the user's result.
        deliver(EVENT_LOGIN_FAILED, "no account service");
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        deliver(EVENT_LOGOUT_SUCC);
    }

    public void execute(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        Log.d(TAG, "execute " + params + ": no SDK view here");
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        initialized = false;
        // Exit always reports success straight away, unlike the real SDK, which first shows an
        // exit dialog and can report a cancel instead.
        deliver(EVENT_EXIT_SUCC, "exit");
    }

    private void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    /**
     * Calls, on the UI thread, each registered receiver's methods subscribed to the event, with as
     * many of the arguments as the method takes.
     */
    private void deliver(final int event, final Object... args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
                        for (Method method : type.getDeclaredMethods()) {
                            Subscribe subscribe = method.getAnnotation(Subscribe.class);
                            if (subscribe != null && subscribe.event() == event) {
                                invoke(receiver, method, Arrays.copyOf(args, method.getParameterTypes().length));
                            }
                        }
                    }
                }
            }
        });
    }

    private void invoke(SDKEventReceiver receiver, Method method, Object[] args) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, args);
        } catch (Exception e) {
            Log.e(TAG, "event delivery failed: " + method, e);
        }
    }
}
