// Stand-in for an analytics custom event (renamed Fabric Answers CustomEvent); the event is only logged.
package com.analytics.tracking.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {

    final String name;
    final Map<String, String> params = new LinkedHashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }
}
