package com.alibaba.game.assistant.download;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.alibaba.game.assistant.MainApp;

import java.util.List;

/**
 * Some ROMs let their own stores answer the install intent: the intent is pointed at the system's
 * installer when it is among the activities that answer it.
 */
class RomInstallAdapter {

    Intent adjustIntent(Intent intent) {
        List<ResolveInfo> resolveInfos = MainApp.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null && (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    break;
                }
            }
        }
        return intent;
    }
}
