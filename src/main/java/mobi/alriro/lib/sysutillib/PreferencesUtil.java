package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * int values in a named SharedPreferences file.
 */
public class PreferencesUtil {

    /** The stored value, or -1 when the key was never set. */
    public static int getInt(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
