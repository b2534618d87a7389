/*
 * Static helpers for the upgrade files. close and release accept null and swallow IOException so
 * they can sit in finally blocks, as copy uses them. delete recurses into directories, and isValid
 * checks a version directory against names from AfuPaths.
 */
package com.norrirel.afu.core.util;

import com.norrirel.afu.core.AfuPaths;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;

public class FileUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void release(FileLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Deletes a file, or a directory with all it holds. Null or missing is a no-op.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so the loop runs only for directories. Children
        // are deleted first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The return value is ignored, so a file that cannot be removed is left without notice.
        file.delete();
    }

    public static void copy(File from, File to) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // If opening the output fails, the finally block still closes the input that is
            // already open.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Writes only the n bytes read, since the last read usually fills only part of the
                // buffer. For example, a 10000-byte file is copied as 8192 bytes, then 1808.
                out.write(buffer, 0, n);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * A version directory is valid when it holds its package and no lock of an unfinished preload.
     */
    public static boolean isValid(File versionDir) {
        // The lock check comes last, so a directory holding both the package and the lock counts
        // as invalid.
        return versionDir.isDirectory() && new File(versionDir, AfuPaths.UPGRADE_LIB_NAME).isFile()
                && !new File(versionDir, AfuPaths.VERSION_LOCK_FILE).exists();
    }
}
