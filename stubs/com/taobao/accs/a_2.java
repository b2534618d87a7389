/*
 * Stand-in for the ACCS client of the Taobao ACCS/Agoo push SDK (com.taobao.accs.a_2).
 * No push server is rebuilt: register() gives this device a token kept in the app's preferences and
 * answers through the callback, and deliverMessage() hands a message that a run supplies to the app's
 * push service (its TaobaoBaseIntentService subclass), started as the SDK starts it.
 */
package com.taobao.accs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.taobao.agoo.TaobaoBaseIntentService;
import com.taobao.agoo.h;

import java.util.UUID;

public class a_2 {

    private static final String PREFS_NAME = "accs_stand_in";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private final Context context;
    private final String appKey;

    public a_2(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public void register(h callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure("ERROR_APPKEY", "app key is empty");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        callback.onSuccess(token);

        Intent intent = createServiceIntent(TaobaoBaseIntentService.COMMAND_REGISTRATION);
        if (intent != null) {
            intent.putExtra(TaobaoBaseIntentService.EXTRA_REGISTRATION_ID, token);
            context.startService(intent);
        }
    }

    /** Hands one push message to the app's push service. Returns false when the app has none. */
    public boolean deliverMessage(String messageId, String taskId, String messageSource, String body) {
        Intent intent = createServiceIntent(TaobaoBaseIntentService.COMMAND_MESSAGE);
        if (intent == null) {
            return false;
        }
        intent.putExtra("id", messageId);
        intent.putExtra("task_id", taskId);
        intent.putExtra("message_source", messageSource);
        intent.putExtra("body", body);
        return context.startService(intent) != null;
    }

    /** An intent for the service of this package that extends TaobaoBaseIntentService. */
    private Intent createServiceIntent(String command) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo service : info.services) {
                Class<?> serviceClass;
                try {
                    serviceClass = Class.forName(service.name, false, context.getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (TaobaoBaseIntentService.class.isAssignableFrom(serviceClass)) {
                    Intent intent = new Intent();
                    intent.setClassName(context, service.name);
                    intent.putExtra(TaobaoBaseIntentService.EXTRA_COMMAND, command);
                    return intent;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
