package cn.brivovia.library.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Readies a finished download for its use: a downloaded APK is made readable by the installer.
     */
    public static void handleDownloadedFile(Context context, String path) {
        if (path != null && path.endsWith(".apk")) {
            ApkUtil.prepareInstall(context, path);
        }
    }
}
