/*
 * Hosts the main screen and ties the activity lifecycle to several SDKs. On create it closes other
 * activities, opens the navigator's home page and queues preload and deferred-init tasks. It then
 * handles any push or install request in the launch intent, and later intents go through the same
 * two handlers in onNewIntent. Resume and pause go to analytics, activity results go to the share
 * SDK and InstallHelper, and the back key must be pressed twice within EXIT_DELAY_MS to exit
 * through the UC SDK.
 */
package com.alibaba.game.assistant;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import cn.brivovia.library.navigator.Navigator;
import cn.brivovia.library.netstate.NetworkStateManager;
import cn.brivovia.library.optsurvive.JobSchedulerService;
import cn.brivovia.library.optsurvive.NotificationCollectorService;
import cn.brivovia.library.stat.event.StatEventLegacy;
import cn.brivovia.library.stat.event.StatReporter;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.thread.task.NGRunnablePriority;
import cn.brivovia.uikit.framework.AGFullScreenActivity;
import cn.brivovia.uikit.toast.NGToast;

import com.alibaba.game.assistant.download.InstallHelper;
import com.alibaba.game.assistant.navigator.push.PushMessageHelper;
import com.alibaba.game.assistant.ucgamesdk.UCSdkManager;
import com.aligames.framework.basic.FrameworkFacade;
import com.aligames.framework.basic.FrameworkNotification;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 *         主入口activity
 */
public class MainActivity extends AGFullScreenActivity {

    static final Logger LOG = Logger.getLogger(MainActivity.class.getName());
    /**
     * Set by each onCreate and returned by getInstance(); null until the first onCreate.
     */
    private static MainActivity instance;
    /**
     * Window in milliseconds (3000 = 3 s) after the first back press, during which a second press
     * counts.
     */
    public static final int EXIT_DELAY_MS = 3000;
    /** 是否等待再次点击退出 */
    volatile boolean exitPending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.info("NavigatorReceiver#onCreate#%s", getIntent().toString());
        // Finishing every other activity before super.onCreate leaves this one as the only screen.
        FrameworkFacade.getInstance().getEnvironment().finishAllActivities();
        super.onCreate(savedInstanceState);
        instance = this;

        UCSdkManager.getInstance().onCreate(this);

        // 先隐藏statusbar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startPreloadTask();

        // init network state manager
        NetworkStateManager.getInstance().init(this);

        // The home page is opened with the current intent's extras, so it sees the launch
        // parameters.
        openHomePage();
        runDeferredInit();
        // A launch intent can carry a push message or an install request, just like a later
        // onNewIntent.
        handlePushIntent(getIntent());
        InstallHelper.handleInstallIntent(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();

        UCSdkManager.getInstance().onDestroy();
    }

    private void runDeferredInit() {
        // Queued on the background executor at LOWER priority.
        TaskExecutor.execute(new DeferredInitTask(this, NGRunnableEnum.OTHER, NGRunnablePriority.LOWER));
    }


    /**
     * 探测5.0系统以上的jobscheduler作为后台服务的可行性
     * 探测4.3系统以上的通知栏读取权限
     */
    void checkBackgroundServices() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job id 1 with a period of 2 * 60 * 1000 = 120000 ms. Scheduling again with the
                // same id replaces the earlier job.
                final JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName
                        (getPackageName(), JobSchedulerService.class.getName()));
                builder.setPeriodic(2 * 60 * 1000);
                final int result = jobScheduler.schedule(builder.build());
                // schedule returns a positive value on success; 0 or less is only logged,
                // otherwise the access event is reported.
                if (result <= 0) {
                    LOG.warn("JobSchedulerService schedule failed. code=" + result);
                } else {
                    StatReporter.reportLegacyEvent("ctBase",StatEventLegacy.createLegacyEvent
                            ("JobSchedulerAccess"));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Shown only while the notification listener is not enabled. The dialog cannot be
                // cancelled, so it closes through OK, handled by NotificationAccessClickListener.
                if (!NotificationCollectorService.isEnabled(this)) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    final AlertDialog alertDialog = alertDialogBuilder
                            .setTitle(getString(R.string.title_notification_collector_service))
                            .setMessage(getString(R.string.message_notification_collector_service))
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new NotificationAccessClickListener(this, this))
                            .create();
                    alertDialog.show();
                }
            }
        } catch (Throwable e) {
            // Throwable is caught so a failure in either probe is only logged and does not reach
            // the caller.
            LOG.error(e);
        }
    }

    /**
     * 页面销毁时进行的资源释放
     */
    private void releaseResources() {

    }

    /**
     * 在后台执行预加载任务
     */
    private void startPreloadTask() {
        TaskExecutor.execute(new PreloadTask(this, NGRunnableEnum.OTHER));
    }


    /**
     * 开启第一次进入的页面
     */
    private void openHomePage() {
        Navigator.getInstance().toggle("home", this.getIntent().getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Resume work is queued as an IO task each time the activity resumes.
        TaskExecutor.execute(new ResumeTask(this, NGRunnableEnum.IO));
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        handlePushIntent(intent);
        InstallHelper.handleInstallIntent(intent);
    }

    private void handlePushIntent(Intent intent) {

        // Calling equals on the literal handles a null action. Both the action match and a push
        // payload in the extras are needed before the detail page is requested.
        if ("com.netease.mrzh.aligames.action.MAIN".equals(intent.getAction())
                && PushMessageHelper.isPushMessage(intent.getExtras())) {
            // 打开推送消息详情页面
            FrameworkFacade.getInstance().getEnvironment().sendNotification(
                    new FrameworkNotification("show_push_message_detail",
                            intent.getExtras()));
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Every result goes to the share SDK first; request codes from REQUEST_CODE_BASE upward
        // also go to InstallHelper.
        if(requestCode >= InstallHelper.REQUEST_CODE_BASE){
            InstallHelper.onInstallResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackKey() {
        handleBackPress();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 按两次返回键退出应用
     */
    public void handleBackPress() {
        // Second press while exitPending: the flag is cleared and the UC SDK runs the exit through
        // ExitCallback.
        if (exitPending) {
            exitPending = false;
            UCSdkManager.getInstance().exitWithCallback(new ExitCallback(this));
        } else {
            NGToast.show(R.string.index_exit_toast);
            exitPending = true;
            TaskExecutor.executeDelayed(EXIT_DELAY_MS, new ExitDelayRunnable(this));
        }
    }

    final void exitApp() {
        // The exit notification is sent before ExitHelper.exit runs, so listeners receive it
        // first.
        FrameworkFacade.getInstance().getEnvironment().sendNotification(FrameworkNotification.obtain("base_biz_exit"));
        ExitHelper.exit(this);
    }

    public static MainActivity getInstance() {
        return instance;
    }
}
