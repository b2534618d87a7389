/*
 * Always reports ACCS as enabled and does nothing on start or stop. It reads the ACCS app key from
 * a string resource through the shared static context.
 */
package cn.brivovia.library.env;

import com.alibaba.game.assistant.R;

import cn.brivovia.library.base.AccsEnvSetting;

public class AppAccsSetting extends AccsEnvSetting {
    @Override
    public boolean start() {
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    public String getAccsAppKey() {
        return getContext().getString(R.string.accs_app_key);
    }

    @Override
    public boolean isAccsEnabled() {
        return true;
    }
}
