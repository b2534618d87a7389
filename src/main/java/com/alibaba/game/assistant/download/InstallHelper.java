/*
 * Runs APK installation for download records. sendInstallRequest packs a record into an intent for
 * NavigatorService, and handleInstallIntent unpacks it and queues an InstallPkgTask, which calls
 * installPkg once the file exists. installPkg builds a view intent for the file and lets
 * RomInstallAdapter adjust it. It then either starts the intent for result, under a request code
 * tied to the record in pendingRecords, or starts it plainly. onInstallResult later takes that
 * record back by request code, reports the outcome to Stat and shows a toast.
 */
package com.alibaba.game.assistant.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.library.env.ProcessUtil;
import cn.brivovia.library.stat.Stat;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.util.IoUtil;
import cn.brivovia.uikit.toast.NGToast;

import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.R;
import com.alibaba.game.assistant.navigator.NavigatorService;
import com.aligames.framework.basic.FrameworkFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * InstallManager to install app.
 *
 */
public class InstallHelper {

    public static final String INSTALL_MANAGER_TAG = "InstallManager";
    public static final int REQUEST_CODE_BASE = 2048;
    /**
     * Upper bound that allocRequestCode uses to wrap request codes back to REQUEST_CODE_BASE.
     */
    public static final int REQUEST_CODE_MAX = REQUEST_CODE_BASE * 2;
    static final Logger LOG = Logger.getLogger(InstallHelper.class.getName());
    private static RomInstallAdapter cachedHelper;

    private static final AtomicInteger requestCodeCounter = new AtomicInteger(REQUEST_CODE_BASE);
    /**
     * Maps request codes to records waiting for an install result; an entry leaves only when
     * onInstallResult takes it or a reused code overwrites it.
     */
    private static final Map<Integer, SimpleDownloadRecord> pendingRecords = new ConcurrentHashMap<Integer, SimpleDownloadRecord>();

    /**
     * The record travels as a parcelable inside a nested bundle under the InstallManager extra,
     * and action_type marks the intent for handleInstallIntent.
     */
    public static void sendInstallRequest(SimpleDownloadRecord record) {
        Context context = EnvSetting.getInstance().getContext();
        Intent intent = new Intent(context, NavigatorService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action_type", "InstallManager");
        Bundle bundle = new Bundle();
        bundle.putParcelable("SimpleDownloadRecord", record);
        intent.putExtra("InstallManager", bundle);
        context.startService(intent);
    }

    public static void handleInstallIntent(Intent intent) {
        // Intents with any other action_type are ignored, as are those without the nested bundle.
        if ("InstallManager".equals(intent.getStringExtra("action_type"))) {
            LOG.trace( "InstallManager#installPkg#intent");
            Bundle b = intent.getBundleExtra("InstallManager");
            if (b != null) {
                SimpleDownloadRecord record = b.getParcelable("SimpleDownloadRecord");
                b.remove("SimpleDownloadRecord");
                installPkgAsync(record);
            }
        }
    }


    public static void installPkgAsync(SimpleDownloadRecord record) {
        TaskExecutor.execute(new InstallPkgTask("[installPkg]", NGRunnableEnum.OTHER, record));
    }

    /**
     * Unknown request codes yield no record and are ignored. Result 1000 means success.
     * RESULT_FIRST_USER takes the installer's INSTALL_RESULT extra (1004 if absent) and a matching
     * error message. A missing data intent keeps 1004 with the generic failure text. Any other
     * result code, such as a cancel, records 0 and shows an empty toast text.
     */
    public static void onInstallResult(int requestCode, int resultCode, Intent data) {
        SimpleDownloadRecord record = takePendingRecord(requestCode);
        if (record != null) {
            int result = 1004;
            String gameId = String.valueOf(record.gameId);
            String toastText = "";
            switch (resultCode) {
                case Activity.RESULT_OK:
                    result = 1000;
                    LOG.debug("InstallApp#  Success");
                    toastText = getString(R.string.text_install_success);
                    break;
                case Activity.RESULT_FIRST_USER:
                    if (data != null) {
                        result = data.getIntExtra("android.intent.extra.INSTALL_RESULT", 1004);
                        LOG.info("InstallApp# Fail the errorCode is = " + result);
                        toastText = getInstallErrorMessage(result);
                    } else {
                        LOG.debug("InstallApp# Fail but data is null");
                        toastText = getString(R.string.text_install_fail_not_install);
                    }
                    break;
                default:
                    result = 0;
                    break;
            }
            Stat.statInstall(3, gameId, result);
            NGToast.show(toastText);
        }
    }

    /**
     * Groups negative installer error codes by shared message, falls back to the generic
     * not-installed text, and appends the code through install_error_code; for example, -4 gives
     * the insufficient-storage text followed by the formatted -4.
     */
    private static String getInstallErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case -113:
            case -16:
            case -9:
            case -8:
                message = getString(R.string.text_install_fail_cpu_abi_incompatible);
                break;

            case -112:
            case -13:
                message = getString(R.string.text_install_fail_pkg_conflict);
                break;

            case -105:
            case -103:
            case -102:
            case -101:
            case -100:
            case -23:
            case -22:
            case -2:
                message = getString(R.string.text_install_fail_invalid_apk);
                break;

            case -104:
            case -7:
                message = getString(R.string.text_install_fail_inconsistent_certificates);
                break;

            case -25:
                message = getString(R.string.text_install_fail_older_pkg);
                break;

            case -24:
                message = getString(R.string.text_install_fail_uid_change);
                break;

            case -20:
            case -18:
                message = getString(R.string.text_install_fail_no_secure_container);
                break;

            case -12:
                message = getString(R.string.text_install_fail_older_sdk);
                break;

            case -11:
                message = getString(R.string.text_install_fail_odex);
                break;

            case -4:
                message = getString(R.string.text_install_fail_insufficient_storage);
                break;

            case -3:
                message = getString(R.string.text_install_fail_invalid_uri);
                break;

            case -1:
                message = getString(R.string.text_install_fail_already_install);
                break;

            default:
                message = getString(R.string.text_install_fail_not_install);
                break;
        }
        return message + MainApp.getInstance().getString(R.string.install_error_code, errorCode);
    }

    private static String getString(@StringRes int resId) {
        return MainApp.getInstance().getString(resId);
    }

    public static void startActivityAsync(Context context, Intent intent) {
        TaskExecutor.execute(new StartActivityTask(NGRunnableEnum.OTHER, intent, context));
    }

    /**
     * Does nothing when the activity is null or finishing. A zero request code or an SDK below ICS
     * starts the intent plainly, with no result delivered.
     */
    public static void startInstallIntent(Activity activity, Intent intent, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            // no usable activity, skip to start
        } else {
            if (requestCode != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TaskExecutor.execute(new StartActivityForResultTask(NGRunnableEnum.OTHER, intent, activity, requestCode));
            } else {
                startActivityAsync(activity, intent);
            }
        }
    }

    @NonNull
    public static Intent buildInstallIntentFromFile(File file) {
        return buildInstallIntentFromUri(Uri.fromFile(file));
    }

    @NonNull
    public static Intent buildInstallIntentFromPath(String path) {
        return buildInstallIntentFromUri(Uri.parse("file://" + path));
    }

    @NonNull
    public static Intent buildInstallIntentFromUri(Uri uri) {
        // Typed with the APK MIME type so the system package installer handles it;
        // StartActivityTask later replaces these flags when the intent is started plainly.
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return install;
    }

    /**
     * Created on first use and reused for every later install.
     */
    private static RomInstallAdapter getHelper() {
        if (cachedHelper == null) {
            cachedHelper = new RomInstallAdapter();
        }
        return cachedHelper;
    }

    static void installPkg(SimpleDownloadRecord record) {
        String filePath = record.destPath;
        Intent intent = getHelper().adjustIntent(buildInstallIntentFromPath(filePath));
        // A for-result start needs the main process, ICS or later, and a ROM without the listed
        // build properties; the non-short-circuit & means isCustomRom, and its build.prop read,
        // runs even when the first part is false.
        boolean canStartForResult = (ProcessUtil.getInstance().isMain() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) & !isCustomRom();
        if (canStartForResult) {
            int requestCode = allocRequestCode(record);

            Activity activity = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();

            InstallHelper.startInstallIntent(activity, intent, requestCode);

        } else {
            // Without a request code no result comes back, so the attempt is reported to Stat
            // right away with -1 as its result.
            InstallHelper.startActivityAsync(FrameworkFacade.getInstance().getEnvironment().getApplicationContext(), intent);
            Stat.statInstall(2, String.valueOf(record.gameId), -1);
        }
    }

    /**
     * The counter starts at 2048, so the first code is 2049. Once the counter has passed 4096, for
     * example at 4097, it resets and 2048 is returned, after which 2049 follows again. The record
     * is stored under the code before returning so onInstallResult can find it.
     */
    private static int allocRequestCode(SimpleDownloadRecord record) {
        int requestCode;
        if (requestCodeCounter.get() > REQUEST_CODE_MAX) {
            requestCodeCounter.set(REQUEST_CODE_BASE);
            requestCode = requestCodeCounter.get();
        } else {
            requestCode = requestCodeCounter.incrementAndGet();
        }
        pendingRecords.put(Integer.valueOf(requestCode), record);
        return requestCode;
    }

    private static SimpleDownloadRecord takePendingRecord(int requestCode) {
        return pendingRecords.remove(Integer.valueOf(requestCode));
    }

    private static Properties buildProperties;

    /**
     * build.prop under the system root directory is loaded once into buildProperties and reused; a
     * key counts only when its value is non-empty. An IOException is logged and reported as
     * absent.
     */
    private static boolean hasBuildProp(String propKey) {
        FileInputStream is = null;
        try {
            if (buildProperties == null) {
                buildProperties = new Properties();
                File file = new File(Environment.getRootDirectory(), "build.prop");
                is = new FileInputStream(file);
                buildProperties.load(is);
            }
            return !TextUtils.isEmpty(buildProperties.getProperty(propKey, null));
        } catch (IOException e) {
            LOG.warn(e.toString());
        } finally {
            IoUtil.closeQuietly(is);
        }

        return false;
    }

    private static ArrayList<String> romPropKeys;

    /**
     * True when any configured ROM property key is present in build.prop; the key list is rebuilt
     * whenever it is missing or empty.
     */
    private static boolean isCustomRom() {
        if (romPropKeys == null || romPropKeys.size() == 0) {
            romPropKeys = getRomPropKeys();
        }

        if (romPropKeys == null || romPropKeys.size() <= 0) {
            return false;
        }

        for (String propKey : romPropKeys) {
            if (hasBuildProp(propKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Splits the backtick-separated clue string into a list, here three property keys.
     */
    private static ArrayList<String> getRomPropKeys() {
        String clues = "ro.yunos.build.version`ro.miui.ui.version.code`ro.meizu.product.model";
        ArrayList<String> keys;
        if (TextUtils.isEmpty(clues)) {
            keys = new ArrayList<String>();
        } else {
            String[] segs = clues.split("`");
            keys = new ArrayList<String>(Arrays.asList(segs));
        }

        return keys;
    }
}
