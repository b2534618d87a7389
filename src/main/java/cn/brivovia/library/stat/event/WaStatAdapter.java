/*
 * Answers the WA SDK's configuration queries by reading StatEnvSetting on every call. A setting
 * changed there is therefore seen at the next query, not fixed when the adapter is made.
 */
package cn.brivovia.library.stat.event;

import cn.brivovia.library.base.StatEnvSetting;

import com.wa.base.wa.IWaConfig;

/**
 * Hands the statistics settings to the WA SDK.
 */
public class WaStatAdapter implements IWaConfig {

    @Override
    public String getWaId() {
        return StatEnvSetting.getInstance().getWaId();
    }

    @Override
    public String getServerUrl() {
        return StatEnvSetting.getInstance().getWaServerUrl();
    }

    @Override
    public boolean isUploadEnabled() {
        return StatEnvSetting.getInstance().isUploadEnabled();
    }
}
