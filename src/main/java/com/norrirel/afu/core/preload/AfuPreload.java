/*
 * Runs APK preload jobs one at a time on its own background thread and reports progress to a
 * single OnMessageListener. startPreload only posts a PreloadTask to the worker handler and
 * returns at once. The helpers recordMessage, notifyPreloadStart, updateStep, notifyPreloadFailed
 * and notifyPreloadComplete pass events to the listener on whatever thread calls them. The
 * volatile fields step and upgradeVersion are shared state that other threads read through
 * isPreloading, getStep and getUpgradeVersion. extractSoFiles copies native libraries out of an
 * APK for the first supported ABI that has any.
 */
package com.norrirel.afu.core.preload;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.norrirel.afu.core.AfuPaths;
import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AfuPreload {


    /**
     * 空闲
     */
    public static final int STEP_IDLE     = 0;
    /**
     * 校验
     */
    public static final int STEP_CHECK    = 1;
    /**
     * 解压
     */
    public static final int STEP_EXTRACT  = 2;
    /**
     * 优化
     */
    public static final int STEP_OPTIMIZE = 3;
    /**
     * 校验
     */
    public static final int STEP_VERIFY   = 4;
    /**
     * 完成
     */
    public static final int STEP_DONE     = 5;
    /**
     * Equals STEP_DONE (5) and is sent as the total with every onPreloadStep, so step / total
     * reaches 1 exactly at STEP_DONE.
     */
    public static final int STEP_TOTAL    = STEP_DONE;

    final Context appContext;
    final Handler mainHandler;

    /**
     * One HandlerThread serves every request, so a second startPreload call waits in the queue
     * until the first task finishes.
     */
    private final HandlerThread workThread;
    private final Handler workHandler;
    final File versionsDir;

    /**
     * Volatile because the worker thread writes these fields while other threads read them through
     * the getters.
     */
    volatile String upgradeVersion;
    private volatile int step = STEP_IDLE;
    /**
     * Static, so one flag is shared by the whole process; isCompleted returns it.
     */
    static volatile boolean completed;
    private static AfuPreload instance;

    /**
     * Holds at most the latest 20 messages, because recordMessage drops the oldest entry once the
     * list grows past that.
     */
    final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private OnMessageListener listener;

    public interface OnMessageListener {
        void onMessage(String message);

        void onPreloadStart(String upgradeVersion);

        void onPreloadStep(String upgradeVersion, int step, int total);

        void onPreloadFailed(String upgradeVersion, int step, String msg);

        void onPreloadComplete(String upgradeVersion);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AfuPreload getInstance(Context context) {
        if (instance == null) {
            synchronized (AfuPreload.class) {
                if (instance == null) {
                    instance = new AfuPreload(context);
                }
            }
        }
        return instance;
    }

    private AfuPreload(Context context) {
        // Keeps only the application context, so the process-wide singleton does not hold on to
        // the caller's Activity or Service.
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        File baseDir = AfuPaths.getBaseDir(context);
        versionsDir = new File(baseDir, "versions");
        // The worker thread starts in the constructor, so workHandler has a live looper before
        // startPreload can post to it.
        workThread = new HandlerThread("afu_preload_thread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    public void setListener(OnMessageListener listener) {
        this.listener = listener;
    }

    public boolean isPreloading() {
        // True only for steps 1 through 4; both STEP_IDLE and STEP_DONE count as not preloading.
        return step > STEP_IDLE && step < STEP_DONE;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getStep() {
        return step;
    }

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void startPreload(String apkPath) {
        workHandler.post(new PreloadTask(this, apkPath));
    }


    /**
     * Null is ignored and Throwables are logged as errors. When a 21st message is added, index 0
     * is removed, so the list stays at 20.
     */
    void recordMessage(Object msg) {
        if (msg != null) {
            if (msg instanceof Throwable) {
                Logger.error(msg);
            } else {
                Logger.info(msg);
            }
            String message = msg.toString();
            messages.add(message);
            if (messages.size() > 20) {
                messages.remove(0);
            }
            // The listener is read once into a local, so a concurrent setListener(null) cannot
            // cause a null call between the check and the call.
            OnMessageListener tmp = listener;
            if (tmp != null) {
                tmp.onMessage(message);
            }
        }
    }


    void notifyPreloadStart(final String version) {
        OnMessageListener tmp = listener;
        if (tmp != null) {
            tmp.onPreloadStart(version);
        }
    }


    final void updateStep(final String version, final int step) {
        // The step is stored before the listener runs, so a listener that calls getStep sees the
        // new value.
        this.step = step;
        OnMessageListener tmp = listener;
        if (tmp != null) {
            tmp.onPreloadStep(version, step, STEP_TOTAL);
        }
    }

    final void notifyPreloadFailed(String version, int code, String msg) {
        // Clearing upgradeVersion and resetting step makes isPreloading false again; the failing
        // step travels only as the code argument.
        upgradeVersion = null;
        step = STEP_IDLE;
        OnMessageListener tmp = listener;
        if (tmp != null) {
            tmp.onPreloadFailed(version, code, msg);
        }
    }


    final void notifyPreloadComplete(final String version) {
        OnMessageListener tmp = listener;
        if (tmp != null) {
            tmp.onPreloadComplete(version);
        }
    }


    public List<String> getMessages() {
        // Returns a copy, so callers can iterate without locking the synchronized list.
        return new ArrayList<>(messages);
    }

    public void shutdown() {
        // quit drops any tasks still queued; after this, posts from startPreload are no longer
        // run.
        workThread.quit();
    }

    /**
     * The ABIs are tried in preference order. Every non-directory .so entry under lib/<abi> is
     * copied, and the search stops after the first ABI that has at least one. Example: with ABIs
     * [arm64-v8a, armeabi-v7a] and an APK holding only lib/armeabi-v7a/libx.so, the first pass
     * copies nothing and the second writes libDir/libx.so.
     */
    static void extractSoFiles(File apkFile, File libDir) throws Exception {
        ZipFile zipFile = new ZipFile(apkFile);

        List<String> abiList = new ArrayList<>();
        // Before Lollipop the device reports only a primary and a secondary ABI, tried in that
        // order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiList.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            abiList.add(Build.CPU_ABI);
            abiList.add(Build.CPU_ABI2);
        }
        try {
            Logger.info("extractSoFiles abiList=" + abiList);
            for (String abi : abiList) {
                String abiDir = "lib/" + abi;
                boolean soExist = false;
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                ZipEntry entry;
                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        String fileName = entry.getName();
                        if (fileName.startsWith(abiDir) && fileName.endsWith(".so")) {
                            Logger.info("extractSoFiles " + entry);
                            //如果在当前系统的abi下面找到so，则停止查找并拷贝这些so。
                            soExist = true;
                            // Keeps only the part after the last separator, so
                            // lib/arm64-v8a/libfoo.so becomes libfoo.so directly in libDir; libDir
                            // must already exist.
                            int index = fileName.lastIndexOf(File.separator);
                            fileName = fileName.substring(index + 1, fileName.length());
                            InputStream is = null;
                            BufferedOutputStream os = null;
                            try {
                                is = zipFile.getInputStream(entry);
                                os = new BufferedOutputStream(new FileOutputStream(new File(libDir, fileName)));
                                byte[] buffer = new byte[8192];
                                int len = is.read(buffer);
                                while (len != -1) {
                                    os.write(buffer, 0, len);
                                    len = is.read(buffer);
                                }
                                os.flush();
                            } finally {
                                FileUtils.close(is);
                                FileUtils.close(os);
                            }
                        }
                    }
                }
                if (soExist) {
                    break;
                }
            }
        } finally {
            // The zip is closed on every path, including when a copy fails partway.
            FileUtils.close(zipFile);
        }
    }

    static Throwable getRootCause(Throwable throwable) {
        // Null input returns null; otherwise the loop follows getCause until it reaches the
        // innermost throwable.
        if (throwable == null) {
            return null;
        }
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return throwable;
    }

}
