/*
 * Keeps one pending download as JSON in shared preferences under "resume_task" so it can be
 * restarted later. registerAutoResumeBackground stores the record. resumeDownload reads it back,
 * empties the slot, logs a resume stat and starts the download with a ResumeDownloadNotifier.
 * handleBusiness stores whatever string arrives over IPC under the same key.
 */
package com.alibaba.game.assistant.download;

import android.os.Bundle;

import cn.brivovia.library.ipc.IIPCBusiness;
import cn.brivovia.library.ipc.IIPCCallback;
import cn.brivovia.library.stat.event.StatManager;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.storage.sp.GlobalProcessSharePrefUtil;
import cn.brivovia.library.storage.sp.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeDownloadExecutor implements IIPCBusiness {

    private static final String RESUME_RECORD_KEY = "resume_record";
    private static final String RESUME_TASK_KEY = "resume_task";

    static final Logger logger = Logger.getLogger(ResumeDownloadExecutor.class.getName());

    @Override
    public IIPCBusiness getBusiness() {
        return this;
    }

    @Override
    public Bundle handleBusiness(Bundle data, IIPCCallback callback) {
        String downloadRecord = data.getString(RESUME_RECORD_KEY);
        // Stores the raw string as received, null if the key is missing, without parsing it.
        SharedPreferencesHelper.getInstance().put(RESUME_TASK_KEY, downloadRecord);
        return new Bundle();
    }

    public static void registerAutoResumeBackground(SimpleDownloadRecord info) {
        // One slot only: a later registration replaces the earlier one.
        GlobalProcessSharePrefUtil.putInChannelProcess(RESUME_TASK_KEY, info.toJsonString());
    }

    public static void resumeDownload() {
        // The "{}" default parses to an empty object, so with nothing stored no download starts.
        String downloadRecord = GlobalProcessSharePrefUtil.getFromChannelProcess(RESUME_TASK_KEY, "{}");
        try {
            JSONObject jsonObject = new JSONObject(downloadRecord);
            if (jsonObject.length() != 0) {
                SimpleDownloadRecord info = new SimpleDownloadRecord(jsonObject);
                // The slot is emptied before the download starts, so each stored task is resumed
                // once.
                GlobalProcessSharePrefUtil.putInChannelProcess(RESUME_TASK_KEY, "{}");
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", info.appUrl);
                map.put("isResume", "1");
                map.put("path", info.destPath);
                StatManager.statEvent("afu_resume_start", map);
                DownloadAssistant.startDownload(info, new ResumeDownloadNotifier(info));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
