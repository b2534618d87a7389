/*
 * Shows the full-screen launch screen, sets up the analytics SDK if it is not yet initialised, and
 * runs the launch task. Resume and pause are reported to the analytics agent.
 */
package com.alibaba.game.assistant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.brivovia.uikit.framework.AGFullScreenActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 *          欢迎界面
 */
public class LaunchActivity extends AGFullScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LaunchActivity", "onCreate");

        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);

        // getInitStatus keeps the SDK from being initialised again when this activity is created a
        // second time.
        if (!UMConfigure.getInitStatus()) {
            Context appContext = getApplicationContext();
            UMConfigure.init(appContext, appContext.getString(R.string.umeng_app_key),
                    GameConfigHelper.getChannel(appContext), UMConfigure.DEVICE_TYPE_PHONE, "");
            UMConfigure.setEncryptEnabled(true);
        }

        runStartupTask();
    }

    /**
     * 在主线程执行启动任务
     */
    public void runStartupTask() {
        // Called from onCreate, already on the UI thread, so runOnUiThread runs LaunchTask at once
        // instead of posting it.
        runOnUiThread(new LaunchTask(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计 App 的 onResume 事件
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计 App 的 onPause 事件
        MobclickAgent.onPause(this);
    }
}
