/*
 * Runs once per process before any activity and fills the static fields that activities and the
 * player libraries read, so those fields are valid only after onCreate.
 */
package ir.velderex.editfilm.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import org.xutils.x;

import mobi.alriro.animtext.UITextFont;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.appinfo.PackageNames;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * The app: sets the shared context, the UI font, the device class and the app folder once at start.
 */
public class RightVideoApplication extends Application {
    public static Context context;
    public static Typeface TextFont;
    public static boolean isLowPhone;
    public static boolean isMediumPhone;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);

        // PhoneWidth reads context, so this call must come after context is set.
        int width = PhoneWidth();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Screen width in px sets the class: below 720, or a low-RAM device, is low; 720 to 1079
        // is medium; 1080 and up is neither. At 1080 both flags are false and
        // SysConfig.getImageQuality returns 1280.
        isLowPhone = width < 720 || am.isLowRamDevice();
        isMediumPhone = !isLowPhone && width < 1080;

        TextFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        UITextFont.UIFont = TextFont;

        String appDir = PackageNames.mapPackageName(getPackageName());
        SharedState.sharedContext = context;
        SharedState.sharedText = appDir;
        SharedState.debugFlag = isLowPhone;
        PlayerGlobals.context = context;
        PlayerGlobals.saveDirName = appDir;
    }

    public static int PhoneWidth() {
        return DensityUtil.getScreenWidth(context);
    }
}
