/*
 * Registers what the main process needs before pages open: two Navigator routes that both map to
 * BrowserFragment, the JS bridge, and a handler for the push-detail notification. init keeps no
 * state of its own, and the handler is one shared static instance.
 */
package com.alibaba.game.assistant;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.library.base.EnvSetting;
import cn.brivovia.library.navigator.Navigator;
import cn.brivovia.uikit.browser.BrowserFragment;
import cn.brivovia.uikit.browser.GameAssistantBridge;
import cn.brivovia.uikit.browser.TabParam;

import com.aligames.framework.basic.FrameworkFacade;

import java.util.ArrayList;

/**
 * The main process's own set-up: the pages, the JS bridge and the push detail handler.
 */
class MainProcessInitializer {
    private static final PushMessageDetailNotify PUSH_MESSAGE_DETAIL = new PushMessageDetailNotify();

    static void init(Context context) {
        Navigator.getInstance().register("browser", BrowserFragment.class, null);
        // The "home" route differs from "browser" only by its default arguments: a single tab on
        // the configured server URL.
        Bundle home = new Bundle();
        ArrayList<TabParam> tabs = new ArrayList<TabParam>();
        tabs.add(new TabParam(EnvSetting.getInstance().getServerUrl()));
        home.putParcelableArrayList("tabParam", tabs);
        Navigator.getInstance().register("home", BrowserFragment.class, home);

        GameAssistantBridge.init();

        FrameworkFacade.getInstance().getEnvironment().registerNotification("show_push_message_detail",
                PUSH_MESSAGE_DETAIL);
    }
}
