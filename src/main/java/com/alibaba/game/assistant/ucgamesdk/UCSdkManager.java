/*
 * Process-wide singleton wrapping the game SDK: onCreate reads launch data and config ids,
 * registers an event receiver and a network observer, and starts init when the network is up. The
 * state moves through UNINIT, INIT and LOGIN, but only UcEventReceiver writes it; this class reads
 * it to decide whether tryLogin, logout and openWindow do anything. Activity, main handler,
 * session fields and finish callback are package-visible so the receiver and helper classes can
 * use them. onCreate is the only place activity and mainHandler are set, and onDestroy clears the
 * activity. syncCookies writes into the WebView cookie store independently of the SDK state.
 */
package com.alibaba.game.assistant.ucgamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.brivovia.library.netstate.NetStateChangeObserver;
import cn.brivovia.library.netstate.NetworkStateManager;
import cn.brivovia.library.util.APNUtil;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.alibaba.game.assistant.GameConfigHelper;

public class UCSdkManager {

    static final cn.brivovia.library.stat.log.Logger LOGGER = cn.brivovia.library.stat.log.Logger.getLogger(UCSdkManager.class.getName());

    /**
     * Written only by UcEventReceiver's handlers; starts as UNINIT.
     */
    SdkState state = SdkState.UNINIT;

    /**
     * Set in onCreate and cleared in onDestroy; every SDK call is made with it.
     */
    Activity activity;
    private int cpId;
    private int gameId;
    private int serverId;
    /**
     * On login both sessionToken and userId receive the same sid; on logout both become "".
     */
    String sessionToken;
    String userId;
    /**
     * Taken from the launch intent's data URI, or the "data" extra when that is empty; passed to
     * init as "pullup_info".
     */
    private String pullupInfo;

    /**
     * SDK事件接收器
     */
    private SDKEventReceiver eventReceiver = new UcEventReceiver(this);

    private NetStateChangeObserver netStateObserver = new NetworkChangeObserver(this);

    /**
     * Created in onCreate; the receiver posts the login task onto it after init succeeds.
     */
    Handler mainHandler;

    /**
     * Set by exitWithCallback; told about an exit error here, and about exit success or cancel by
     * the receiver.
     */
    FinishCallback finishCallback = null;

    private static volatile UCSdkManager instance;

    private String cookieDomain = ".9game.cn";

    /**
     * 获取单例
     */
    public static UCSdkManager getInstance() {
        // Double-checked locking: the volatile field ensures another thread never sees a partly
        // built instance, and the lock runs only on first use.
        if (instance == null) {
            synchronized (UCSdkManager.class) {
                if (instance == null) {
                    instance = new UCSdkManager();
                }
            }
        }
        return instance;
    }

    private UCSdkManager() {
        // no manual instantiation
    }

    public void onCreate(Activity activity) {
        LOGGER.debug("UCSdkManager#onCreate");
        // A null activity is rejected at once, because init, login and dialogs all need it.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        Intent intent = activity.getIntent();
        pullupInfo = intent.getDataString();
        // getDataString may be null or empty, for example on a launch without a URI, so the extra
        // is tried next.
        if (TextUtils.isEmpty(pullupInfo)) {
            pullupInfo = intent.getStringExtra("data");
        }
        gameId = GameConfigHelper.getGameId(activity);
        cpId = GameConfigHelper.getCpId(activity);
        serverId = GameConfigHelper.getServerId(activity);

        //register activity
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());

        // register receiver
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        // check network
        this.checkNetworkAndInit();

        // register network change listener
        NetworkStateManager.getInstance().registerObserver(netStateObserver);

        onPostInit();
    }

    private void onPostInit() {
    }

    public boolean isLoggedIn() {
        // Both are needed: after logout the state is INIT and the token "", so either check alone
        // also returns false.
        return state == SdkState.LOGIN && !TextUtils.isEmpty(sessionToken);
    }

    public void tryLogin() {
        LOGGER.debug("UCSdkManager#tryLogin");
        // In UNINIT it retries init, and login follows from the receiver on init success; in INIT
        // it logs in directly; in LOGIN nothing happens.
        if (state == SdkState.UNINIT) {
            this.checkNetworkAndInit();
        } else if (state == SdkState.INIT) {
            this.loginUcSdk();
        }
    }

    public void logout() {
        LOGGER.debug("UCSdkManager#logout");
        if (isLoggedIn()) {
            this.logoutUcSdk();
        }
    }

    public void openWindow(String pageUrl) {
        LOGGER.debug("UCSdkManager#openWindow");
        if (this.isLoggedIn()) {
            this.openSdkView(pageUrl);
        }
    }

    /**
     * 检查网络，如果网络不通，则提示
     */
    private void checkNetworkAndInit() {
        // Offline: shows a dialog with a settings button and returns without init, leaving the
        // state UNINIT so tryLogin can retry later.
        if (!APNUtil.isNetworkAvailable(activity)) {
            // 网络未连接,提示连接
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("网络未连接,请设置网络").setIconAttribute(android.R.attr.alertDialogIcon)
                    .setNegativeButton("设置", new NetworkSettingsClickListener(this)).show();
            return;
        }

        // SDK初始化
        this.initUcSdk();
    }

    /**
     * SDK初始化方法
     */
    private void initUcSdk() {
        LOGGER.debug("UCSdkManager#ucSdkInit");
        // 创建初始化参数
        GameParamInfo gameParamInfo = new GameParamInfo();

        gameParamInfo.setCpId(cpId);
        gameParamInfo.setGameId(gameId);
        gameParamInfo.setServerId(serverId);

        // 获取屏幕方向
        int screenOrientation = activity.getResources().getConfiguration().orientation;

        // Only landscape maps to LANDSCAPE; portrait, square and undefined all map to PORTRAIT.
        UCOrientation screen = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? UCOrientation.LANDSCAPE
                : UCOrientation.PORTRAIT; // 横屏

        gameParamInfo.setOrientation(screen);
        SDKParams params = new SDKParams();
        params.put("pullup_info", pullupInfo);
        params.put("gameParams", gameParamInfo);

        // The result arrives later as receiver events; a thrown exception is only logged and the
        // state stays UNINIT.
        try {
            UCGameSdk.defaultSdk().initSdk(activity, params);
        } catch (AliLackActivityException e) {
            LOGGER.error(e);
        }
    }

    /**
     * SDK登陆方法
     */
    final void loginUcSdk() {
        LOGGER.debug("UCSdkManager#ucSdkLogin");
        try {
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliLackActivityException e) {
            LOGGER.error(e);
        } catch (AliNotInitException e) {
            LOGGER.error(e);
        }
    }

    /**
     * SDK登出方法
     */
    private void logoutUcSdk() {
        LOGGER.debug("UCSdkManager#ucSdkLogout");
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliLackActivityException e) {
            LOGGER.error(e);
        } catch (AliNotInitException e) {
            LOGGER.error(e);
        }
    }

    /**
     * SDK退出方法
     */
    private void exitUcSdk() {
        LOGGER.debug("UCSdkManager#ucSdkExit");
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception exception) {
            LOGGER.error(exception);
            if (finishCallback != null) {
                finishCallback.onError(exception);
            }
        }
    }

    /**
     * SDK 打开界面方法
     */
    private void openSdkView(String pageUrl) {
        LOGGER.debug("UCSdkManager#ucSdkLogout");
        SDKParams sdkParams = new SDKParams();
        // Asks the SDK to open its own view for the given url.
        sdkParams.put("action", "openSDKView");
        sdkParams.put("url", pageUrl);
        try {
            UCGameSdk.defaultSdk().execute(activity, sdkParams);
        } catch (AliLackActivityException e) {
            LOGGER.error(e);
        } catch (AliNotInitException e) {
            LOGGER.error(e);
        }
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 程序主动退出SDK，切回到主界面
     *
     * @param callback
     */
    public void exitWithCallback(FinishCallback callback) {
        // Stored before exit so the receiver's exit handlers can find it.
        finishCallback = callback;
        exitUcSdk();
    }

    /**
     * 注销SDK事件接收器和网络状态监听
     */
    public void onDestroy() {
        LOGGER.debug("UCSdkManager#onDestroy");
        // Failures while unregistering are swallowed so the activity reference is still cleared.
        try {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
            NetworkStateManager.getInstance().unregisterObserver(netStateObserver);
        } catch (Exception e) {

        }
        activity = null;
    }

    public void syncCookies(Context context, String... cookieStrings) {
        // On very old versions the leading dot is dropped; the field keeps this value for later
        // calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            cookieDomain = "9game.cn";
        }
        // Must exist before CookieSyncManager.getInstance() is used for the pre-Lollipop sync
        // below.
        CookieSyncManager.createInstance(context);
        // sync
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookieStrings) {
            cookieManager.setCookie(cookieDomain, cookie);
        }
        // update
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later persist cookies with flush; older versions use the sync manager.
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * UNINIT before init or after exit or init failure, INIT once init succeeds or after logout or
     * failed login, LOGIN after login success.
     */
    enum SdkState {
        UNINIT,
        INIT,
        LOGIN;
    }

    public interface FinishCallback {
        public void onSuccess();

        public void onError(Throwable t);

        public void onCancel();
    }
}
