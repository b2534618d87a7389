package com.alibaba.game.assistant.share.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares through the system's share sheet: the title as subject, the content and link as text.
 */
public class ShareManager {

    /**
     * Shows nothing when there is no activity or nothing to share.
     */
    public static void share(Activity activity, ShareParameter parameter) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"content", "shareUrl"}) {
            String value = parameter.get(key);
            if (!TextUtils.isEmpty(value)) {
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        String title = parameter.get("title");
        if (activity == null || (text.length() == 0 && TextUtils.isEmpty(title))) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.length() > 0 ? text.toString() : title);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
