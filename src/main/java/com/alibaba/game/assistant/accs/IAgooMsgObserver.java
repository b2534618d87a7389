package com.alibaba.game.assistant.accs;

/**
 * Receives the push messages of the modules it is registered for in AgooMessageCenter.
 */
public interface IAgooMsgObserver {

    void onMessage(String module, String moduleData);
}
