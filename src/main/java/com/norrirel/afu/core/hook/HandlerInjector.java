/*
 * An Injector that reads ActivityThread's mH handler by reflection and replaces its mCallback with
 * a wrapper. The wrapper runs patchComponents on each message's obj and then defers to the
 * previous callback. When there was no previous callback it returns false, so
 * Handler.dispatchMessage goes on to mH's own handleMessage. The handler and the previous callback
 * are kept so that revert can restore the callback.
 */
package com.norrirel.afu.core.hook;

import android.content.pm.ComponentInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.version.VersionInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Puts a callback in front of the ActivityThread's handler mH: before an activity, service or
 * receiver is created, the component info its message carries gets the upgrade's theme, labels and
 * paths (VersionInfo.patchComponent). The message itself is still handled by mH.
 */
public class HandlerInjector implements Injector {
    private final Object activityThread;
    /**
     * Both stay null until inject succeeds. Revert checks handler to see whether there is anything
     * to undo.
     */
    private Handler handler;
    private Handler.Callback originalCallback;

    public HandlerInjector(Object activityThread) {
        this.activityThread = activityThread;
    }

    @Override
    public long inject(final VersionInfo versionInfo) throws Throwable {
        long start = SystemClock.elapsedRealtime();
        Field mHField = activityThread.getClass().getDeclaredField("mH");
        mHField.setAccessible(true);
        Handler h = (Handler) mHField.get(activityThread);
        final Field callbackField = Handler.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        // May be null when no callback was set. It is captured by the wrapper and also stored for
        // revert.
        final Handler.Callback original = (Handler.Callback) callbackField.get(h);
        callbackField.set(h, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Runs for every message, not only component launches. patchComponents accepts any
                // object and logs rather than throws, so a failure there never blocks the message.
                patchComponents(msg.obj, versionInfo);
                // If the original callback returns true, the message is consumed before mH sees
                // it.
                return original != null && original.handleMessage(msg);
            }
        });
        handler = h;
        originalCallback = original;
        return SystemClock.elapsedRealtime() - start;
    }

    /**
     * Patches each component info field of the message's object and, for a client transaction,
     * of each of its items.
     */
    private static void patchComponents(Object obj, VersionInfo versionInfo) {
        if (obj == null) {
            return;
        }
        try {
            // Walks the class and its superclasses up to Object, so component fields declared in a
            // parent class are found too.
            for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Any field whose declared type is ComponentInfo or a subclass, such as
                    // ActivityInfo or ServiceInfo, qualifies. A null value is passed on to
                    // patchComponent as it is.
                    if (ComponentInfo.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        versionInfo.patchComponent((ComponentInfo) field.get(obj));
                    }
                }
            }
            // Matches by class-name suffix, and getCallbacks is looked up on the runtime class
            // alone. Each item is patched by recursion: a transaction holding two callback items
            // is scanned first, then each item.
            if (obj.getClass().getName().endsWith("ClientTransaction")) {
                Method getCallbacks = obj.getClass().getDeclaredMethod("getCallbacks");
                List<?> items = (List<?>) getCallbacks.invoke(obj);
                if (items != null) {
                    for (Object item : items) {
                        patchComponents(item, versionInfo);
                    }
                }
            }
        } catch (Throwable t) {
            // One catch covers the whole walk, so an exception stops patching the rest of this
            // object and is only logged.
            Logger.error(t);
        }
    }

    @Override
    public void revert(VersionInfo versionInfo) {
        if (handler == null) {
            return;
        }
        try {
            Field callbackField = Handler.class.getDeclaredField("mCallback");
            callbackField.setAccessible(true);
            callbackField.set(handler, originalCallback);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    @Override
    public String name() {
        return "activity_thread_handler";
    }
}
