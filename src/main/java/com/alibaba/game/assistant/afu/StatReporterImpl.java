/*
 * Forwards the preload library's statistic maps to StatUtil under the event name "afu_inner"; a
 * null map is dropped.
 */
package com.alibaba.game.assistant.afu;

import android.support.annotation.Keep;

import cn.brivovia.library.stat.StatUtil;

import com.norrirel.afu.core.stat.AfuStatReporter;

import java.util.Map;

@Keep
public class StatReporterImpl implements AfuStatReporter {

    @Override
    public void report(Map<String, String> params) {
        if (params != null) {
            StatUtil.report("afu_inner", params);
        }
    }
}
