/*
 * Background task that reports to Stat whether the record's downloaded file exists (1 when
 * missing, 0 when present) and calls InstallHelper.installPkg only when it exists; a null record
 * is skipped without reporting.
 */
package com.alibaba.game.assistant.download;

import cn.brivovia.library.stat.Stat;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.util.FileUtil;

final class InstallPkgTask extends NGRunnable {

    final SimpleDownloadRecord record;

    InstallPkgTask(String tag, NGRunnableEnum type, SimpleDownloadRecord record) {
        super(tag, type);
        this.record = record;
    }


    @Override
    public void run() {
        if (record == null) return;
        InstallHelper.LOG.trace("InstallManager#installPkg");
        boolean isFileExist = FileUtil.exists(record.destPath);
        Stat.statInstall(1, String.valueOf(record.gameId), !isFileExist ? 1 : 0);
        if (isFileExist) {
            InstallHelper.installPkg(record);
        }
    }
}
