// Stand-in for Crashlytics Answers (obfuscated com.a.a.a.a): logCustom only writes the event to the log.
package com.a.a.a;

import android.util.Log;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 c() {
        return INSTANCE;
    }

    /** logCustom */
    public void a(k event) {
        Log.i("Answers", event.name + " " + event.attributes);
    }
}
