/*
 * Broadcast entry point for push events: it ignores intents with another action, then branches on
 * the "command" extra. A "message" command raises a persisted unread counter, shows it as the
 * launcher badge and passes the payload to AgooMessageCenter. The "registered", "unregistered" and
 * "error" commands only report statistics, and any other command does nothing. Every exception
 * thrown inside onReceive is caught and dropped.
 */
package com.alibaba.game.assistant.accs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.brivovia.library.stat.PushStat;
import cn.brivovia.library.storage.sp.SharedPreferencesHelper;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Push客户端的onReceiver
 */
public class AgooMessageReceiver extends BroadcastReceiver {
    private final static String TAG = "tbpush";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (null == context || null == intent) {
                return;
            }
            // An intent with no action throws here and is dropped by the catch below.
            if (!intent.getAction().equals(AgooMessageCenter.ACTION_PUSH)) {
                return;
            }

            String command = intent.getStringExtra(AgooMessageCenter.KEY_COMMAND);
            Log.i(TAG, "agoo 返回   " + intent.getExtras());
            if (TextUtils.equals(command, AgooMessageCenter.VALUE_MESSAGE)) {// 消息推送
                String taskID = intent.getStringExtra(AgooMessageCenter.KEY_TASK_ID);
                String msgSource = intent.getStringExtra(AgooMessageCenter.KEY_MSG_SOURCE);
                String message = intent.getStringExtra(AgooMessageCenter.KEY_MESSAGE);
                String msgId = intent.getStringExtra(AgooMessageCenter.KEY_MSG_ID);
                Log.i(TAG, "push, show pid=" + android.os.Process.myPid() + ", recv pm, content:" + message);
                // A negative stored count is reset to 0 before the pre-increment, so a stored 3
                // becomes 4 and a stored -2 becomes 1; the new value is saved before the badge is
                // drawn.
                int currentCount = SharedPreferencesHelper.getInstance().get("desktop_notif_count", 0);
                if (currentCount < 0) {
                    currentCount = 0;
                }
                SharedPreferencesHelper.getInstance().put("desktop_notif_count", ++currentCount);

                ShortcutBadger.applyCount(context.getApplicationContext(), currentCount);
                //监听到新消息
                AgooMessageCenter.getInstance().handleMessage(message, msgSource, taskID, msgId);
            } else if (TextUtils.equals(command, AgooMessageCenter.VALUE_REGISTERED)) {//注册成功
                String deviceId = intent.getStringExtra(AgooMessageCenter.KEY_DEVICE_ID);
                // A successful registration is reported with status "0", while the branch below
                // passes the command string "unregistered" instead.
                PushStat.reportRegister(deviceId, "0");
            } else if (TextUtils.equals(command, AgooMessageCenter.VALUE_UNREGISTERED)) {
                PushStat.reportRegister(intent.getStringExtra(AgooMessageCenter.KEY_DEVICE_ID), command);
            } else if (TextUtils.equals(command, AgooMessageCenter.VALUE_ERROR)) {//注册失败
                String error = intent.getStringExtra(AgooMessageCenter.KEY_ERROR_ID);
                Log.i(TAG, "注册失败" + intent);
                PushStat.reportError(error, intent.toString());
            }
        } catch (Exception e) {
        }
    }
}
