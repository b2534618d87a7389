/*
 * Handles the "show_push_message_detail" notification registered in MainProcessInitializer. It
 * reads the page URL from the notification's bundle and asks Navigator to toggle the "browser"
 * route with a one-tab argument list.
 */
package com.alibaba.game.assistant;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.library.navigator.Navigator;
import cn.brivovia.uikit.browser.TabParam;

import com.alibaba.game.assistant.navigator.push.PushMessageHelper;
import com.aligames.framework.basic.INotify;
import com.aligames.framework.basic.Notification;

import java.util.ArrayList;

/**
 * Opens the page of a tapped push message: the browser page on the URL its extras carry.
 */
class PushMessageDetailNotify implements INotify {

    @Override
    public void onNotify(Notification notification) {
        String url = notification.bundle != null ? notification.bundle.getString(PushMessageHelper.KEY_URL) : null;
        // A missing bundle, or an absent or empty URL, ends here without opening anything.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle args = new Bundle();
        ArrayList<TabParam> tabs = new ArrayList<TabParam>();
        tabs.add(new TabParam(url));
        args.putParcelableArrayList("tabParam", tabs);
        Navigator.getInstance().toggle("browser", args);
    }
}
