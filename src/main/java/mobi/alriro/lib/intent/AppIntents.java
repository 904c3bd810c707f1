/*
 * Starts other apps by package name, adding FLAG_ACTIVITY_NEW_TASK each time so a non-activity
 * Context can start them. openApp falls back to the store page when its activity cannot be
 * started, and openMarket falls back from the market: scheme to the Play Store web page and
 * finally only logs.
 */
package mobi.alriro.lib.intent;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Intents to other apps: installed check, launching, Play Store page.
 */
public class AppIntents {

    public static boolean isInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flags 0 request no extra details.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String pkg, String activityClassName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An explicit component targets exactly that activity, so a missing app or class raises
        // ActivityNotFoundException and sends the user to the store.
        intent.setComponent(new ComponentName(pkg, activityClassName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openMarket(context, pkg);
        }
    }

    public static void openMarket(Context context, String pkg) {
        // The market: scheme needs a store app to handle it; without one the same page is opened
        // as a web URL below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e1) {
                // Neither a store app nor a browser took the intent; the user sees nothing.
                e1.printStackTrace();
            }
        }
    }
}
