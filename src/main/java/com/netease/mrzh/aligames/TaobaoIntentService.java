/*
 * Relays push-service events to the app's own receivers as broadcasts with the action
 * "com.netease.mrzh.aligames.agoopush". Each broadcast carries a "command" extra of message,
 * error, registered or unregistered, plus that event's data. Incoming messages are first reported
 * to PushStat and then forwarded only when both body and source are present.
 */
package com.netease.mrzh.aligames;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.brivovia.library.stat.PushStat;

import com.taobao.agoo.TaobaoBaseIntentService;

public class TaobaoIntentService extends TaobaoBaseIntentService {
    private final static String TAG = "tbpush";

    public TaobaoIntentService() {
        Log.i(TAG, "push, TaobaoIntentService(), showpid=" + android.os.Process.myPid() + ", this=" + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void a(Context context, Intent intent) {

        // Any exception from reading extras, reporting or broadcasting is swallowed, so a
        // malformed intent drops the message without a trace.
        try {
            String content = intent.getStringExtra("body");
            String message_id = intent.getStringExtra("id");
            String task_id = intent.getStringExtra("task_id");
            String message_source = intent.getStringExtra("message_source");
            // Arrival is reported before the emptiness check, so messages that are not forwarded
            // still count as arrived.
            PushStat.reportArrive(message_source, task_id, message_id);

            Log.i(TAG, "push, show pid=" + android.os.Process.myPid() + ", recv pm, content:" + content + " msgSource:" + message_source);

            // A message with a body but no message_source is reported but never broadcast.
            if ((!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(message_source))) {

                Intent mIntent = new Intent("com.netease.mrzh.aligames.agoopush");
                mIntent.putExtra("command", "message");
                mIntent.putExtra("message", content);
                mIntent.putExtra("msg_source", message_source);
                mIntent.putExtra("msg_id", message_id);
                mIntent.putExtra("task_id", task_id);
                // Setting the package limits delivery to receivers inside this app.
                mIntent.setPackage(context.getPackageName());
                context.sendBroadcast(mIntent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void a(Context context, String errorId) {
        Log.i(TAG, "onError()[current-thread-name:" + Thread.currentThread().getName() + "][" + errorId + "]");

        // Unlike the message handler, this has no try block, so a failing broadcast propagates to
        // the caller.
        Intent messageIntent = new Intent("com.netease.mrzh.aligames.agoopush");
        messageIntent.putExtra("command", "error");
        messageIntent.putExtra("error_id", errorId);
        messageIntent.setPackage(context.getPackageName());
        context.sendBroadcast(messageIntent);
    }

    @Override
    protected void b(Context context, String registrationId) {
        Log.i(TAG, "Agoo TaoBaoService Registered Success");

        Intent mIntent = new Intent("com.netease.mrzh.aligames.agoopush");
        mIntent.putExtra("command", "registered");
        // The registration id goes under the same "device_id" key that the unregistered command
        // uses, so receivers read one key for both.
        mIntent.putExtra("device_id", registrationId);
        mIntent.setPackage(context.getPackageName());
        context.sendBroadcast(mIntent);
    }

    @Override
    protected void c(Context context, String deviceId) {
        Log.i(TAG, "Agoo TaoBaoService unRegistered Success");

        Intent mIntent = new Intent("com.netease.mrzh.aligames.agoopush");
        mIntent.putExtra("command", "unregistered");
        mIntent.putExtra("device_id", deviceId);
        mIntent.setPackage(context.getPackageName());
        context.sendBroadcast(mIntent);
    }
}
