/*
 * Extracts one ABI's native libraries from the installed APK into a folder. unzipApkForGetSo walks
 * the APK's zip entries and keeps those lying directly under lib/<abi>/. It hands each one to
 * copy, which streams it to a file named after the entry and makes that file readable by everyone.
 */
package cn.brivovia.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies native libraries out of the app's own APK.
 */
public class SoExtractor {

    /**
     * Copies every lib/&lt;abi&gt;/*.so of the APK into destDir. Returns true when at least one library
     * was copied and none failed.
     */
    public static boolean unzipApkForGetSo(Context context, String abi, String destDir) {
        String prefix = "lib/" + abi + "/";
        File dir = new File(destDir);
        dir.mkdirs();
        int copied = 0;
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Keeps only files directly inside the ABI folder. With abi "arm64-v8a",
                // "lib/arm64-v8a/libx.so" passes and becomes libx.so, while
                // "lib/arm64-v8a/sub/y.so" is skipped because a '/' follows the prefix.
                if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".so")
                        || name.indexOf('/', prefix.length()) >= 0) {
                    continue;
                }
                copy(apk.getInputStream(entry), new File(dir, name.substring(prefix.length())));
                copied++;
            }
        } catch (IOException e) {
            // Any failed read or write ends the walk, including a target folder that mkdirs could
            // not create; libraries already copied stay on disk.
            return false;
        } finally {
            IoUtil.closeQuietly(apk);
        }
        return copied > 0;
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
        target.setReadable(true, false);
    }
}
