/*
 * Shows toasts through the context held in ContextHolder, so UikitInitializer.init must have run
 * first.
 */
package cn.brivovia.uikit.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.brivovia.uikit.framework.ContextHolder;

/**
 * Short toasts from any thread; they are shown on the UI thread.
 */
public class NGToast {

    public static void show(int resId) {
        show(ContextHolder.get().getText(resId));
    }

    public static void show(final CharSequence text) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextHolder.get(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast is shown at once. From any other thread it is posted to the
        // main looper, since Toast.makeText needs a thread with a looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
