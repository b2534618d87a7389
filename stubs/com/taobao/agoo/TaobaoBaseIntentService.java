/*
 * Stand-in for the Taobao ACCS/Agoo push SDK's intent service (com.taobao.agoo.TaobaoBaseIntentService).
 * The SDK starts the app's subclass with one intent per push event; this hands each intent to the
 * subclass on the service's worker thread: a message to a(Context, Intent), an error to
 * a(Context, String), a registration to b(Context, String), an unregistration to c(Context, String).
 */
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoBaseIntentService extends IntentService {

    public static final String EXTRA_COMMAND = "agoo_command";
    public static final String COMMAND_MESSAGE = "message";
    public static final String COMMAND_ERROR = "error";
    public static final String COMMAND_REGISTRATION = "registration";
    public static final String COMMAND_UNREGISTRATION = "unregistration";
    public static final String EXTRA_ERROR_ID = "error_id";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (COMMAND_MESSAGE.equals(command)) {
            a(this, intent);
        } else if (COMMAND_ERROR.equals(command)) {
            a(this, intent.getStringExtra(EXTRA_ERROR_ID));
        } else if (COMMAND_REGISTRATION.equals(command)) {
            b(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (COMMAND_UNREGISTRATION.equals(command)) {
            c(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        }
    }

    /** A push message; its extras are "body", "id", "task_id" and "message_source". */
    protected abstract void a(Context context, Intent intent);

    /** An error of the push channel. */
    protected abstract void a(Context context, String errorId);

    /** This device was registered under the given id. */
    protected abstract void b(Context context, String registrationId);

    /** This device was unregistered. */
    protected abstract void c(Context context, String deviceId);
}
