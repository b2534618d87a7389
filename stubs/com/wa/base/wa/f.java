/*
 * Stand-in for the WA statistics SDK: the parameters of one event in the legacy format.
 */
package com.wa.base.wa;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public static f a() {
        return new f();
    }

    public f a(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
