/*
 * Runnable that asks the receiver's manager to start login; posted to the main handler after init
 * succeeds.
 */
package com.alibaba.game.assistant.ucgamesdk;

class LoginAfterInitTask implements Runnable {

    final UcEventReceiver receiver;

    LoginAfterInitTask(UcEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.manager.loginUcSdk();
    }
}
