/*
 * Holds statistics parameters in an f instance for the older reporting calls, mirroring StatEvent.
 * The factory methods store the action under "ev_ac" and, optionally, the category under "ev_ct"
 * through putParam, which cleans each value before adding it. StatReporter's legacy methods send
 * the result obtained from getTracker.
 */
package cn.brivovia.library.stat.event;

import cn.brivovia.library.util.StringUtil;

import com.wa.base.wa.f;

public class StatEventLegacy {
    private f tracker;

    /**
     * 创建统计事件
     */
    public static StatEventLegacy createLegacyEvent(String action) {
        StatEventLegacy event = new StatEventLegacy();
        event.putParam("ev_ac", action);
        return event;
    }

    /**
     * 创建统计事件
     */
    public static StatEventLegacy createLegacyEventWithCategory(String action, String category) {
        StatEventLegacy event = new StatEventLegacy();
        event.putParam("ev_ac", action);
        event.putParam("ev_ct", category);
        return event;
    }

    /**
     * 私有构造函数
     */
    private StatEventLegacy() {
        tracker = f.a();
    }

    /**
     * 参数替换
     */
    public void putParam(String key, String value) {
            // A value that StringUtil.isEmpty rejects adds nothing, so the key is left out of the
            // event.
            if (!StringUtil.isEmpty(value)){
                // Removes newline, backtick, '=', space and carriage-return characters. For
                // example, "x = 1\r" becomes "x1" before it is stored.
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
    public f getTracker() {
        return tracker;
    }
}
