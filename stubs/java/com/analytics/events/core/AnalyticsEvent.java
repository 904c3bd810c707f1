// Stand-in for an analytics custom event (renamed Fabric Answers CustomEvent); the event is only logged.
package com.analytics.events.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {

    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent putAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
