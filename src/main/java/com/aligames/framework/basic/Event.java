package com.aligames.framework.basic;

import java.util.Map;

/**
 * A statistics event: its name and its parameters.
 */
public class Event {
    public final String name;
    public final Map<String, String> params;

    public Event(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
