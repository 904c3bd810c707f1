package mobi.alriro.lib.activity;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Base of the app's activities; records usage events (category / action / label).
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = "Event";

    public void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
