/*
 * Stand-in for the WA statistics SDK: the parameters of one event.
 */
package com.wa.base.wa;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
