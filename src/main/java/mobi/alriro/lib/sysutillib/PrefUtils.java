package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * String values in a named SharedPreferences file.
 */
public class PrefUtils {

    /** The stored value, or null when the key was never set. */
    public static String getValue(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setValue(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
