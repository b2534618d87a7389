/*
 * Receives SDK events through the @Subscribe-annotated private methods and writes their results
 * into the shared UCSdkManager fields. Init success moves the state to INIT and posts a login onto
 * the main handler. Login success or failure sets the state and posts a JsEvent named
 * "event_uc_login" to NotificationCenter with "login_succ" or "login_fail". Logout success clears
 * the session and starts a new login at once. Exit finishes the activity, opens the home screen
 * and reports success to the finish callback; a canceled exit reports cancel.
 */
package com.alibaba.game.assistant.ucgamesdk;

import android.content.Intent;

import cn.brivovia.library.eventbus.NotificationCenter;
import cn.brivovia.uikit.webview.bridge.JsEvent;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;

class UcEventReceiver extends SDKEventReceiver {

    final UCSdkManager manager;

    UcEventReceiver(UCSdkManager manager) {
        this.manager = manager;
    }

    @Subscribe(event = 1)
    private void onInitSucc() {
        UCSdkManager.LOGGER.debug("UCSdkManager#onInitSucc");
        // 初始化成功，可以进行登录
        // 请务必在UI线程进行登陆
        this.manager.state = UCSdkManager.SdkState.INIT;
        // Needs mainHandler, which only onCreate creates.
        manager.mainHandler.post(new LoginAfterInitTask(this));
    }

    @Subscribe(event = 2)
    private void onInitFailed(String msg) {
        // 初始化失败，不能进行登录
        this.manager.state = UCSdkManager.SdkState.UNINIT;
        UCSdkManager.LOGGER.debug("UCSdkManager#onInitFailed: " + msg);
    }

    @Subscribe(event = 4)
    private void onLoginSucc(String sid) {
        // 登陆成功
        UCSdkManager.LOGGER.debug("UCSdkManager#onLoginSucc");
        manager.state = UCSdkManager.SdkState.LOGIN;
        manager.sessionToken = sid;
        // userId holds the same sid value; no separate user id is received here.
        manager.userId = sid;

        JsEvent jsEvent = new JsEvent();
        jsEvent.name = "event_uc_login";
        jsEvent.data = "login_succ";
        NotificationCenter.getInstance().post(jsEvent.buildNotification());
    }

    @Subscribe(event = 5)
    private void onLoginFailed(String msg) {
        // 登陆失败
        UCSdkManager.LOGGER.debug("UCSdkManager#onLoginFailed: " + msg);
        // Returns to INIT so tryLogin can start another login attempt.
        manager.state = UCSdkManager.SdkState.INIT;

        JsEvent jsEvent = new JsEvent();
        jsEvent.name = "event_uc_login";
        jsEvent.data = "login_fail";
        NotificationCenter.getInstance().post(jsEvent.buildNotification());

    }

    @Subscribe(event = 13)
    private void onLogoutSucc() {
        // 登出成功
        UCSdkManager.LOGGER.debug("UCSdkManager#onLogoutSucc");
        manager.state = UCSdkManager.SdkState.INIT;
        manager.userId = "";
        manager.sessionToken = "";
        // Login is reopened right after logout; isLoggedIn stays false until the next login
        // success because the token is "".
        manager.loginUcSdk();
    }

    @Subscribe(event = 14)
    private void onLogoutFailed() {
        // 登出失败
        UCSdkManager.LOGGER.debug("UCSdkManager#onLogoutFailed");
    }

    @Subscribe(event = 15)
    private void onExit(String msg) {
        // 退出成功
        UCSdkManager.LOGGER.debug("UCSdkManager#onExit: " + msg);
        // Back to UNINIT, so a later tryLogin starts with init again.
        manager.state = UCSdkManager.SdkState.UNINIT;

        manager.activity.finish();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        manager.activity.startActivity(intent);

        // May be null when the exit was not started through exitWithCallback.
        if (manager.finishCallback != null) {
            manager.finishCallback.onSuccess();
        }
    }

    @Subscribe(event = 16)
    private void onExitCanceled(String msg) {
        // 退出操作被取消
        UCSdkManager.LOGGER.debug("UCSdkManager#onExitCanceled: " + msg);
        // Only notifies the callback; the state is left unchanged.
        if (manager.finishCallback != null) {
            manager.finishCallback.onCancel();
        }
    }
}
