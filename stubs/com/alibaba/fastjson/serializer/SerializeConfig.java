/*
 * Stand-in for fastjson's serializer configuration (the product maker's library): the shared
 * instance and the filters added per class, as the first commit's com.alibaba.fastjson.a.a.a
 * uses them.
 */
package com.alibaba.fastjson.serializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializeConfig {
    private static final SerializeConfig GLOBAL = new SerializeConfig();

    private final Map<Class<?>, List<SerializeFilter>> filters = new HashMap<Class<?>, List<SerializeFilter>>();

    public static SerializeConfig getGlobalInstance() {
        return GLOBAL;
    }

    public synchronized void addFilter(Class<?> clazz, SerializeFilter filter) {
        List<SerializeFilter> list = filters.get(clazz);
        if (list == null) {
            list = new ArrayList<SerializeFilter>();
            filters.put(clazz, list);
        }
        list.add(filter);
    }
}
