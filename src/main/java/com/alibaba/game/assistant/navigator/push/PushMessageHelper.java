package com.alibaba.game.assistant.navigator.push;

import android.os.Bundle;

/**
 * The extras a push notification puts on the MainActivity intent: a push flag, the message's module
 * and the page URL that the push detail page opens.
 */
public class PushMessageHelper {

    public static final String KEY_PUSH_MESSAGE = "push_message";
    public static final String KEY_MODULE = "module";
    public static final String KEY_URL = "url";

    public static boolean isPushMessage(Bundle bundle) {
        return bundle != null && bundle.getBoolean(KEY_PUSH_MESSAGE, false);
    }
}
