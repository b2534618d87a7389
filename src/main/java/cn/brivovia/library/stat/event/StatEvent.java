/*
 * Builds a set of statistics parameters, held in an a_2 instance obtained when the event is
 * constructed. The factory methods seed the action under "ev_ac" and, optionally, the category
 * under "ev_ct". Every value passes through putParam, which strips characters before storing, and
 * getTracker exposes the result for StatReporter to send.
 */
package cn.brivovia.library.stat.event;

import cn.brivovia.library.util.StringUtil;

import com.wa.base.wa.a_2;

/**
 * 统计事件
 */

public class StatEvent {
    private a_2 tracker;

    /**
     * 创建统计事件
     */
    public static StatEvent createEvent(String action) {
        StatEvent event = new StatEvent();
        event.putParam("ev_ac", action);
        return event;
    }

    /**
     * 创建统计事件
     */
    public static StatEvent createEventWithCategory(String action, String category) {
        StatEvent event = new StatEvent();
        event.putParam("ev_ac", action);
        event.putParam("ev_ct", category);
        return event;
    }

    /**
     * 私有构造函数
     */
    private StatEvent() {
        tracker = a_2.a();
    }

    /**
     * 参数替换
     */
    public void putParam(String key, String value) {
            // Values that StringUtil.isEmpty rejects are skipped, so no entry is added for that
            // key at all.
            if (!StringUtil.isEmpty(value)){
                // Newlines, backticks, equals signs, spaces and carriage returns are removed, so
                // "a b=c\n" is stored as "abc". Each indexOf check only avoids an unneeded
                // replace.
                if (-1 != value.indexOf('\n')){
                    value = value.replace("\n", "");
                }
                if (-1 != value.indexOf('`')){
                    value = value.replace("`", "");
                }
                if (-1 != value.indexOf('=')){
                    value = value.replace("=", "");
                }
                if (-1 != value.indexOf(' ')){
                    value = value.replace(" ", "");
                }
                if (-1 != value.indexOf('\r')) {
                    value = value.replace("\r", "");
                }
                tracker.a(key, value);
            }
    }

    /**
     * 获取统计参数
     */
    public a_2 getTracker() {
        return tracker;
    }
}
