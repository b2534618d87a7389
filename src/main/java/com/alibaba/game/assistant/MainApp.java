/*
 * Application entry point that runs a fixed sequence of initialisation once the base class signals
 * creation and sLoadDexSuccess is true. The sequence covers settings, UI kit, SVG, stats,
 * security, ACCS, crash and uninstall stats, then process-specific work. The main process runs
 * MainProcessInitializer, and the channel process sets up network state and checks AFU preloading.
 * Only non-main processes start uninstall stats. The instance is published in onAttachBaseContext,
 * before onApplicationCreate.
 */
package com.alibaba.game.assistant;

import android.content.Context;

import cn.brivovia.library.annotation.DoNotStrip;
import cn.brivovia.library.env.ProcessUtil;
import cn.brivovia.library.env.SettingsRegistry;
import cn.brivovia.library.netstate.NetworkStateManager;
import cn.brivovia.library.stat.AppStat;
import cn.brivovia.library.stat.event.StatManager;
import cn.brivovia.library.stat.UninstallStat;
import cn.brivovia.library.stat.event.WaStatAdapter;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.storage.sp.GlobalProcessSharePrefUtil;
import cn.brivovia.library.svg.core.SvgInitializer;
import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.uikit.framework.UikitInitializer;

import com.alibaba.game.assistant.afu.AfuAdapter;
import com.alibaba.game.assistant.crash.NGCrashHandler;
import com.norrirel.afu.core.AfuBaseApplication;

/**
 *         总入口
 */
public class MainApp extends AfuBaseApplication {

    public static final String TAG = "gameAssistant";
    private static MainApp sMainApp;
    static final Logger LOG = Logger.getLogger(MainApp.class.getName());
    static com.taobao.accs.a_2 sAccsClient = null;
    /**
     * Public and true by default; onApplicationCreate skips initAll when it is false.
     */
    public static boolean sLoadDexSuccess = true;

    public static com.taobao.agoo.h agooRegister = new AgooRegisterCallback();

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();
        if (sLoadDexSuccess) {
            new InnerWrapper().initAll(this);
        }
    }

    @DoNotStrip
    class InnerWrapper {
        void initAll(MainApp app) {
            // 在主线程预先加载 AsyncTask 类
            try {
                // Loading AsyncTask here runs its static setup on the main thread rather than on
                // whichever thread touches it first; a missing class is ignored.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
            }


            SettingsRegistry.init(app);
            UikitInitializer.init(app);
            SvgInitializer.init(app);

            // Stats are set up before the security init, because initWirelessGuard reports its
            // result through AppStat.
            initWaLog(app);
            initWirelessGuard(app) ;
            initACCS(app);
            initCrashStat(app);
            initUninstallStat(app);
            initOtherTask(app);
        }
    }


    private void initOtherTask(Context context) {

        if (ProcessUtil.getInstance().isMain()) {
            MainProcessInitializer.init(context);
            // If afuStatus in the channel process's preferences is absent or empty, an unexpected
            // AFU failure event is reported.
            if ("".equals(GlobalProcessSharePrefUtil.getFromChannelProcess("afuStatus", ""))) {
                AppStat.statEvent("afu_unexpected_fail");
            }
        } else {
            if (ProcessUtil.getInstance().isChannel()) {
                // init network state manager
                NetworkStateManager.getInstance().init(this);
                NetworkStateManager.registerReceiver(context);

                AfuAdapter.checkPreloadComplete(new AfuPreloadCallback(this));
            }
        }
    }

    private void initACCS(final Context context) {
        // Runs as a NETWORK task on the executor, so onApplicationCreate does not wait for it.
        TaskExecutor.execute(new AccsInitTask(this, NGRunnableEnum.NETWORK, context));
    }

    public static void initWaLog(Context context) {
        try {
            com.wa.base.wa.a.a.a(context, new WaStatAdapter());
            StatManager.init(context);
            AppStat.init();
        } catch (Throwable e) {
            // Throwable is caught so a stats failure does not stop the rest of initAll.
            LOG.error(e);
        }
    }

    public void initWirelessGuard(Context context) {
        // Time is measured around SecurityInitializer.init. A return of 0 after 40 ms marks
        // security ready and reports (0, 40); any other code is reported without setting ready.
        long currTime = System.currentTimeMillis();

        int errorcode = cn.brivovia.library.security.SecurityInitializer.init(context);
        if (errorcode == 0) {
            cn.brivovia.library.security.SecurityStatus.getInstance().setReady(true);
        }
        long duration = System.currentTimeMillis() - currTime;
        AppStat.statWirelessGuard(errorcode,duration);
    }


    public void initCrashStat(Context context) {
        NGCrashHandler.getInstance().init(context);
    }


    @Override
    protected void onAttachBaseContext(Context base) {
        super.onAttachBaseContext(base);
        // Set here, before onApplicationCreate, so getInstance() already works during initAll.
        sMainApp = this;
    }

    public static MainApp getInstance() {
        return sMainApp;
    }

    public static com.taobao.accs.a_2 getAccsClient() {
        return sAccsClient;
    }

    private void initUninstallStat(Context context) {
        if (!ProcessUtil.getInstance().isMain()) {
            UninstallStat.init(context);
        }
    }
}
