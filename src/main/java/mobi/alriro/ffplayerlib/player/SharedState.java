/*
 * Static fields shared across the process; any code can read or overwrite them without
 * synchronization.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;

public class SharedState {
    public static Context sharedContext;

    public static String sharedText;

    public static boolean debugFlag;

    public static boolean enabledFlag;
}
