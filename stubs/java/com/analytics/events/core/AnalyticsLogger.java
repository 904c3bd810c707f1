// Stand-in for an analytics logger (renamed Fabric Answers): logEvent only writes the event to the log.
package com.analytics.events.core;

import android.util.Log;

public class AnalyticsLogger {

    private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    public static AnalyticsLogger getInstance() {
        return INSTANCE;
    }

    public void logEvent(AnalyticsEvent event) {
        Log.i("Analytics", event.name + " " + event.attributes);
    }
}
