package com.alibaba.game.assistant.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the statistics SDK is told to use for push (WaStatSetting.getPushServiceName): a
 * plain started service that keeps no state and offers no binding.
 */
public class NotificationsPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
