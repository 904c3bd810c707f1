package ir.velderex.editfilm.activity;

import android.util.DisplayMetrics;

import ir.velderex.editfilm.application.RightVideoApplication;

/**
 * Build and device settings.
 */
public final class SysConfig {
    /** China builds switch fonts, ads, texts and share targets. */
    public static boolean isChina = false;
    /** Base address of the Giphy web API that GiphyActivity searches. */
    public static String giphyUrl = "http://api.giphy.com/v1/";

    private SysConfig() {
    }

    /** Longest edge, in px, of a picture loaded for the output. */
    public static int getImageQuality() {
        if (RightVideoApplication.isLowPhone) {
            return 640;
        } else if (RightVideoApplication.isMediumPhone) {
            return 960;
        }
        return 1280;
    }

    /** A small screen, which gets the compact layouts. */
    public static boolean isMinScreen() {
        DisplayMetrics dm = RightVideoApplication.context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density < 600;
    }
}
