package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device class queries.
 */
public class DeviceInfo {

    /** A tablet has a large or xlarge screen. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
