package com.alibaba.game.assistant;

import cn.brivovia.library.stat.PushStat;
import cn.brivovia.library.stat.log.Logger;

import com.taobao.agoo.h;

/**
 * Answer of the push registration. A success also reaches TaobaoIntentService, whose broadcast
 * reports it; a failure is reported here.
 */
public class AgooRegisterCallback extends h {

    static final Logger LOG = Logger.getLogger(AgooRegisterCallback.class.getName());

    @Override
    public void onSuccess(String deviceToken) {
        LOG.info("agoo register success, deviceToken=%s", deviceToken);
    }

    @Override
    public void onFailure(String errorCode, String errorMessage) {
        LOG.warn("agoo register fail, errorCode=%s, errorMessage=%s", errorCode, errorMessage);
        PushStat.reportError(errorCode, errorMessage);
    }
}
