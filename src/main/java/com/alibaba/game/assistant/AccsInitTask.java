package com.alibaba.game.assistant;

import android.content.Context;

import cn.brivovia.library.base.AccsEnvSetting;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;

import com.taobao.accs.a_2;

/**
 * Creates the ACCS client with the app key and registers this device for push messages; the
 * registration answers through MainApp.agooRegister.
 */
class AccsInitTask extends NGRunnable {

    static final Logger LOG = Logger.getLogger(AccsInitTask.class.getName());

    private final Context context;

    AccsInitTask(MainApp app, NGRunnableEnum type, Context context) {
        super(type);
        this.context = context;
    }

    @Override
    public void run() {
        AccsEnvSetting setting = AccsEnvSetting.getInstance();
        if (!setting.isAccsEnabled()) {
            return;
        }
        LOG.info("accs init");
        MainApp.sAccsClient = new a_2(context, setting.getAccsAppKey());
        MainApp.sAccsClient.register(MainApp.agooRegister);
    }
}
