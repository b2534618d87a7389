package cn.brivovia.library.util;

import android.content.Context;

import java.io.File;

public class ApkUtil {

    /**
     * Makes a downloaded APK readable by the system installer: the file becomes world-readable and,
     * when it lies in the app's private data folder, the folders above it up to that folder become
     * world-searchable.
     */
    public static void prepareInstall(Context context, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        file.setReadable(true, false);
        String dataDir = new File(context.getApplicationInfo().dataDir).getAbsolutePath();
        File dir = file.getAbsoluteFile().getParentFile();
        while (dir != null && dir.getAbsolutePath().startsWith(dataDir)) {
            dir.setExecutable(true, false);
            if (dir.getAbsolutePath().equals(dataDir)) {
                break;
            }
            dir = dir.getParentFile();
        }
    }
}
