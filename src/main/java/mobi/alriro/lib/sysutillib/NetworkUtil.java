package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Gate of the ad loading code: network state and the stored "ads removed" purchase flag.
 */
public class NetworkUtil {

    /** Preferences file and key of the flag that a purchase of "remove ads" stores. */
    public static final String AD_PREFS = "ad_state";
    public static final String KEY_AD_REMOVED = "ad_removed";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAdRemoved(Context context) {
        return context.getSharedPreferences(AD_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AD_REMOVED, false);
    }
}
