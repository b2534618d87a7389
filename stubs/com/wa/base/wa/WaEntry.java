/*
 * Stand-in for the WA statistics SDK's entry point: keeps each event it is handed and writes it to
 * the log (tag "WaEntry"). No server is reached.
 */
package com.wa.base.wa;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaEntry {
    static final String TAG = "WaEntry";
    static final List<String> sEvents = new ArrayList<String>();
    static final Map<String, String> sValues = new HashMap<String, String>();

    private static synchronized void keep(String line) {
        sEvents.add(line);
        Log.i(TAG, line);
    }

    public static void a(String code, boolean realtime, a_2 tracker, String... extended) {
        keep("event " + code + " " + tracker + (extended.length > 0 ? " " + Arrays.toString(extended) : ""));
    }

    public static void a(String code, boolean realtime, IWaItem item, a_2 tracker, String... extended) {
        keep("event " + code + " " + item + " " + tracker
                + (extended.length > 0 ? " " + Arrays.toString(extended) : ""));
    }

    public static void b(String code, a_2 tracker) {
        keep("event " + code + " " + tracker + " direct");
    }

    public static void a(String code, f tracker) {
        keep("legacy " + code + " " + tracker);
    }

    public static void a(String code, f tracker, int value) {
        keep("legacy " + code + " " + tracker + " value=" + value);
    }

    public static synchronized void a(String key, String value) {
        sValues.put(key, value);
        keep("value " + key + "=" + value);
    }

    public static synchronized long b(String key, String defValue) {
        String value = sValues.containsKey(key) ? sValues.get(key) : defValue;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
