package com.alibaba.game.assistant.ucgamesdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "设置" button of the no-network dialog: opens the system's network settings.
 */
class NetworkSettingsClickListener implements DialogInterface.OnClickListener {

    final UCSdkManager manager;

    NetworkSettingsClickListener(UCSdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
