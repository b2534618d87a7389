/*
 * Stand-in for the registration callback type of the Taobao ACCS/Agoo push SDK (com.taobao.agoo.h).
 * No push server is reached; the stand-in client answers registration through it.
 */
package com.taobao.agoo;

public abstract class h {

    /** Registration succeeded; the device token names this device to the push channel. */
    public abstract void onSuccess(String deviceToken);

    /** Registration failed. */
    public abstract void onFailure(String errorCode, String errorMessage);
}
