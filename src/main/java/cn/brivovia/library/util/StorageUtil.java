package cn.brivovia.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Download folders: the primary one is on external storage when it is mounted, else in the app's
 * files; the secondary one is the app's files folder when the primary is external.
 */
public class StorageUtil {

    private static final String DOWNLOAD_DIR = "download";

    public static File getDownloadDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(DOWNLOAD_DIR);
        }
        if (dir == null) {
            dir = getInternalDownloadDir(context);
        }
        dir.mkdirs();
        return dir;
    }

    public static File getSecondaryDownloadDir(Context context) {
        File internal = getInternalDownloadDir(context);
        if (internal.equals(getDownloadDir(context))) {
            return null;
        }
        internal.mkdirs();
        return internal;
    }

    private static File getInternalDownloadDir(Context context) {
        return new File(context.getFilesDir(), DOWNLOAD_DIR);
    }
}
