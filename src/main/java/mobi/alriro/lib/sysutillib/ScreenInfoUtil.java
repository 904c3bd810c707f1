/*
 * Delegates the screen-width query to DensityUtil and returns its value unchanged.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

/**
 * Screen size query.
 */
public class ScreenInfoUtil {

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }
}
