// Stand-in for an analytics tracker (renamed Fabric Answers): track only writes the event to the log.
package com.analytics.tracking.events;

import android.util.Log;

public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void track(AnalyticsEvent event) {
        Log.i("Analytics", event.name + " " + event.params);
    }
}
