/*
 * Installs an APK file as a new numbered version directory under the preload's versions dir. Under
 * a file lock it moves or copies the APK in, verifies it, checks its package against the running
 * one, extracts native libraries, and loads its dex and application class. It then deletes older
 * versions and the source file. Progress is reported as steps 1 to 5, with start, complete or
 * failed notifications and stat reports. On failure the new directory is removed and a moved APK
 * is put back. On success it posts a completion broadcast, waits for the main and other processes
 * to exit, then kills its own process.
 */
package com.norrirel.afu.core.preload;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norrirel.afu.core.AfuMetaData;
import com.norrirel.afu.core.log.Logger;
import com.norrirel.afu.core.stat.StatHelper;
import com.norrirel.afu.core.util.FileUtils;
import com.norrirel.afu.core.util.ProcessUtils;
import com.norrirel.afu.core.version.AfuPackageChecker;
import com.norrirel.afu.core.version.VersionInfo;
import com.norrirel.afu.core.version.VersionScanner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.util.List;

class PreloadTask implements Runnable {

    /**
     * Shared state for the run: versions dir, app context, message log, main handler and all
     * notifications go through this object.
     */
    final AfuPreload preload;

    /**
     * APK location, also used as the version label for step, start, complete and failed
     * notifications; the package's versionName is used only in stats and the broadcast.
     */
    final String apkPath;

    PreloadTask(AfuPreload preload, String apkPath) {
        this.preload = preload;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        // The completed flag is static, so once any preload has finished in this process, later
        // requests only re-report completion with the path held in preload.upgradeVersion.
        if (AfuPreload.completed) {
            preload.recordMessage("PreLoad request, preload already completed, return.");
            preload.notifyPreloadComplete(preload.upgradeVersion);
            return;
        }

        // Declared outside the try so the finally block can release the lock, delete the lock file
        // and roll back whatever a failure left behind; each stays null or false until its step is
        // reached.
        File lockFile = null;
        FileOutputStream lockStream = null;
        FileLock lock = null;
        File originalApk = null;
        boolean moved = false;
        VersionInfo info = null;
        File newVersionDir = null;
        String upgradeVersion = null;
        Throwable error = null;
        // Stored before any work, so a later request that hits the completed flag has this path to
        // report.
        preload.upgradeVersion = apkPath;
        preload.updateStep(apkPath, 1);
        preload.notifyPreloadStart(apkPath);
        // elapsedRealtime is monotonic, so the total time reported on success is not skewed by
        // wall-clock changes.
        final long startTime = SystemClock.elapsedRealtime();
        StatHelper.report("afu_preload_start");
        try {
            preload.recordMessage("PreLoad request " + apkPath);
            originalApk = new File(apkPath);
            // Missing paths and directories both fail here; the catch below turns the exception
            // into a failed notification with code 1.
            if (!originalApk.exists() || !originalApk.isFile()) {
                throw new FileNotFoundException(apkPath);
            }

            if (!originalApk.canRead()) {
                throw new SecurityException("cannot access file: " + apkPath);
            }

            // Index 0 is treated as the version to build on, and indices from 1 on as old versions
            // to delete after success.
            final List<VersionInfo> existVersionList = VersionScanner.scanVersions(preload.versionsDir);
            preload.recordMessage("PreLoad exist versions count=" + existVersionList.size());
            // Example: scanned versions 3 and 2 give new local version 4; an empty list gives 1.
            final int newLocalVersion = existVersionList.size() > 0 ? existVersionList.get(0).localVersion + 1 : 1;
            preload.recordMessage("PreLoad newLocalVersion=" + newLocalVersion);
            newVersionDir = new File(preload.versionsDir, String.valueOf(newLocalVersion));
            // Clears any leftover directory with this number first; mkdirs returns false if the
            // directory cannot be created.
            FileUtils.delete(newVersionDir);
            if (!newVersionDir.mkdirs()) {
                throw new SecurityException("cannot make version dir: " + newVersionDir);
            }

            // 对新版本目录加文件锁
            lockFile = new File(newVersionDir, "version.lock");
            lockStream = new FileOutputStream(lockFile);
            // lock() blocks until this process holds an exclusive lock on the file, held until the
            // finally block releases it.
            lock = lockStream.getChannel().lock();
            info = new VersionInfo(newLocalVersion, newVersionDir);
            preload.recordMessage("preload version = " + info);
            final long copyStart = SystemClock.elapsedRealtime();
            // 先尝试移动，如果失败再拷贝
            if (originalApk.renameTo(info.apkFile) && info.apkFile.exists()) {
                preload.recordMessage("Preload apk moved.");
                moved = true;
            }
            else {
                preload.recordMessage("Preload apk fail to move, try copy.");
                FileUtils.copy(originalApk, info.apkFile);
            }
            // Runs VersionInfo's check on the installed file for both the move and the copy route
            // before anything parses it.
            info.verifyApkFile();
            long copyTime = SystemClock.elapsedRealtime() - copyStart;
            preload.recordMessage("PreLoad copy apk time=" + copyTime);
            StatHelper.report("afu_preload_copy_apk", "time", String.valueOf(copyTime));
            preload.updateStep(apkPath, 2);
            final long packageStart = SystemClock.elapsedRealtime();
            // Both packages are read with metadata and signatures so the checker can compare them;
            // a lookup failure here throws and is handled like any other error.
            info.parsePackageInfo(preload.appContext, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
            PackageInfo newPackage = info.getPackageInfo();
            PackageInfo currPackage = preload.appContext.getPackageManager().getPackageInfo(preload.appContext.getPackageName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
            // versionName feeds stats and the completion broadcast, while apkPath labels the
            // notifications.
            upgradeVersion = newPackage.versionName;
            String newAppClassName = newPackage.applicationInfo.className;
            long packageTime = SystemClock.elapsedRealtime() - packageStart;
            preload.recordMessage("PreLoad loadPackageInfo time=" + packageTime
                    + ", upgradeVersion=" + upgradeVersion
                    + ", application_class_name=" + newAppClassName);
            StatHelper.report("afu_preload_package", "time", String.valueOf(packageTime), "upgrade_version", upgradeVersion);
            // A checker class named in metadata replaces the default. Rejection has to come as an
            // exception, since nothing after the call inspects a result.
            AfuPackageChecker checker = AfuMetaData.newInstanceFromMetaData(preload.appContext,
                    "afu_package_checker");
            preload.recordMessage("PreLoad check package, meta data package checker=" + checker);
            if (checker == null) {
                preload.recordMessage("PreLoad check package, meta data package checker is null, use default.");
                checker = new AfuPackageChecker.DefaultPackageChecker();
            }
            checker.check(preload.appContext, currPackage, newPackage);
            preload.recordMessage("PreLoad check package ok.");
            preload.updateStep(apkPath, 3);

            // 解压so
            final long extractStart = SystemClock.elapsedRealtime();
            // Native libraries go into lib/arm inside the new version dir; a false return from
            // mkdirs aborts the preload.
            File libDir = new File(newVersionDir, "lib/arm");
            if (!libDir.mkdirs()) {
                throw new SecurityException("cannot make so dir: " + libDir);
            }
            preload.recordMessage("PreLoad start to extract so files...");
            AfuPreload.extractSoFiles(info.apkFile, libDir);
            long extractTime = SystemClock.elapsedRealtime() - extractStart;
            preload.recordMessage("PreLoad extractSoFiles time=" + extractTime);
            StatHelper.report("afu_preload_extract_so", "time", String.valueOf(extractTime), "upgrade_version", upgradeVersion);
            preload.updateStep(apkPath, 4);

            // 加载新版本的ClassLoader和Application类
            preload.recordMessage("PreLoad start to load class loader...");
            final long classLoaderStartTime = SystemClock.elapsedRealtime();
            // Loading the dex and then the application class by name means a class that cannot be
            // found throws and fails the whole preload.
            info.loadDex(preload.appContext.getClassLoader(), null);
            Class<?> appClass = null;
            // An empty application class name is only logged; the run continues with appClass
            // null, which then shows in the log line below.
            if (TextUtils.isEmpty(newAppClassName)) {
                Logger.error("Application class is empty");
            }
            else {
                appClass = info.getClassLoader().loadClass(newAppClassName);
            }
            long classLoaderTime = SystemClock.elapsedRealtime() - classLoaderStartTime;
            preload.recordMessage("Preload class loader"
                    + ", new_application_class=" + appClass
                    + ", time=" + classLoaderTime);
            StatHelper.report("afu_preload_class_loader", "time", String.valueOf(classLoaderTime), "upgrade_version", upgradeVersion);

            preload.recordMessage("PreLoad start to delete old versions...");
            // 删除旧版程序
            if (existVersionList.size() > 1) {
                for (int i = 1; i < existVersionList.size(); i++) {
                    VersionInfo old = existVersionList.get(i);
                    if (old.isValid()) {
                        FileUtils.delete(old.versionDir);
                    }
                }
            }

            preload.recordMessage("PreLoad start to delete origin apk file...");

            // 删除原apk
            FileUtils.delete(originalApk);

            // Set only after every step succeeded, so a failed run leaves later requests free to
            // try again.
            AfuPreload.completed = true;
            long totalTime = SystemClock.elapsedRealtime() - startTime;
            preload.recordMessage("Preload complete, local version " + newLocalVersion + ", total time=" + totalTime);
            StatHelper.report("afu_preload_success", "time", String.valueOf(totalTime), "upgrade_version", upgradeVersion);
            preload.updateStep(apkPath, 5);
            preload.notifyPreloadComplete(apkPath);
        }
        catch (Throwable e) {
            // Any Throwable, errors included, is reduced to its root cause, which supplies the
            // class, message and text for the stat report and failed notification.
            error = AfuPreload.getRootCause(e);
            preload.recordMessage(error);
            preload.recordMessage("Preload failed, so sadly.................");
        }
        finally {
            // Runs on success and failure alike: the lock is released, its stream closed and
            // version.lock deleted, so a finished version dir keeps no lock file.
            FileUtils.release(lock);
            FileUtils.close(lockStream);
            FileUtils.delete(lockFile);
            if (error != null) {
                // On failure the recorded messages are discarded, including the error just
                // recorded; the error reaches listeners through the failed notification instead.
                preload.messages.clear();
                // Preload失败，恢复apk和版本目录。
                if (info != null && originalApk != null && moved) { // 只有apk是移动过来的才能恢复，复制过来的不管
                    Logger.info("Preload failed, move the apk back to " + originalApk);
                    info.apkFile.renameTo(originalApk);
                }
                // Removes the partial version dir either way; a copied APK inside it goes with it
                // while the source file stays in place.
                FileUtils.delete(newVersionDir);
                StatHelper.report("afu_preload_fail",
                        "cls", error.getClass().getName(),
                        "msg", error.getMessage(),
                        "upgrade_version", upgradeVersion);
                // This task always reports code 1; RequestPreloadTask uses 0 when the remote call
                // itself fails.
                preload.notifyPreloadFailed(apkPath, 1, error.toString());
            }
        }
        // The finally block has already rolled back, so a failed run stops here and the shutdown
        // sequence runs only on success.
        if (error != null) {
            return;
        }

        preload.recordMessage("Preload successfully, congratulations!!!!!!!!!!!!!!");

        // Pids are captured before the broadcast is posted, so processes started afterwards are
        // not waited for or killed.
        final int mainPid = ProcessUtils.getMainProcessPid(preload.appContext);
        // 需要等待其他进程全部退出后，再退出自己。
        final List<Integer> otherProcessList = ProcessUtils.getOtherProcessPids(preload.appContext);

        // The broadcast runs on the main thread while this thread blocks until the main process
        // pid disappears.
        preload.mainHandler.post(new PreloadBroadcastTask(this, upgradeVersion, mainPid));
        ProcessUtils.waitProcessGone(preload.appContext, mainPid);
        Logger.info("Preload, main process is gone, wait other processes to kill self...");
        // Polls every 50 ms for at most 200 rounds, about 10 seconds; an interrupt is only logged
        // and the count still advances.
        int count = 0;
        // 检查其他所有进程都已经退出
        while (count < 200 && ProcessUtils.hasAliveProcess(preload.appContext, otherProcessList)) {
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {
                Logger.error(e);
            }
            count++;
        }
        // Runs even when all processes have exited, as a final pass over the snapshot.
        ProcessUtils.killProcesses(preload.appContext, otherProcessList);
        Logger.info("Preload, other processes are all gone...");

        try {
            // One-second pause before the listener lookup; an interrupt is logged and ignored.
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
            Logger.error(e);
        }

        // A listener from metadata is called once the other processes are gone, followed by
        // another one-second pause; without one the task moves straight to killing itself.
        final AfuPreloadCompleteListener listener = AfuMetaData.newInstanceFromMetaData(
                preload.appContext, "afu_preload_complete_listener");
        Logger.info("Preload, AfuPreloadCompleteListener=" + listener);
        if (listener != null) {
            listener.onAllProcessesKilled(preload.appContext);
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                Logger.error(e);
            }
        }

        Logger.info("Preload finally, all done, kill my self.");
        // 最后把自己退出
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
