package cn.brivovia.library.env;

import cn.brivovia.library.base.BasicEnvSetting;

/**
 * Basic setting with no startup or shutdown work; start always reports success.
 */
public class PlainEnvSetting extends BasicEnvSetting {
    @Override
    public boolean start() {
        return true;
    }

    @Override
    public void stop() {
    }
}
