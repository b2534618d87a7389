/*
 * Every event passes through statEvent, which wraps the action and params in an Event and queues a
 * ReportTask at LOWER priority on the OTHER pool. That task later calls report, which copies the
 * params into a StatEvent and hands it to StatReporter under the code ctBase. init only sets the
 * enabled flag; statEvent itself doesn't read it.
 */
package cn.brivovia.library.stat.event;

import android.content.Context;

import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.thread.task.NGRunnablePriority;

import com.aligames.framework.basic.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches reporting on once the statistics SDK is set up, and reports business events in the
 * background through StatReporter.
 */
public class StatManager {
    /**
     * The WA event code under which business events are reported.
     */
    static final String EVENT_CODE = "ctBase";
    private static final StatManager sInstance = new StatManager();
    /**
     * volatile so that a pool thread reading isEnabled sees the value that init set on another
     * thread.
     */
    private volatile boolean enabled;

    public static StatManager getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static void statEvent(String action, Map<String, String> params) {
        TaskExecutor.execute(new ReportTask(sInstance, NGRunnableEnum.OTHER, NGRunnablePriority.LOWER,
                new Event(action, params)));
    }

    public static void statDownload(String gameId, String result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", gameId);
        params.put("result", result);
        // Lands on the OTHER pool at LOWER priority like any other event, so queued work of higher
        // priority runs first.
        statEvent("download", params);
    }

    /**
     * A null params map yields an event that carries only its name.
     */
    void report(Event event) {
        StatEvent statEvent = StatEvent.createEvent(event.name);
        if (event.params != null) {
            for (Map.Entry<String, String> entry : event.params.entrySet()) {
                statEvent.putParam(entry.getKey(), entry.getValue());
            }
        }
        StatReporter.reportEvent(EVENT_CODE, statEvent);
    }
}
