/*
 * Sends a video file to one named app with ACTION_SEND. The file is exposed through a FileProvider
 * whose authority is the app's own package name. When the target cannot take the intent, the user
 * goes to its store page. It also checks whether Instagram is installed.
 */
package mobi.alriro.lib.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import mobi.alriro.lib.appinfo.StorePackages;
import mobi.alriro.lib.intent.AppIntents;

/**
 * Sharing a video to one app.
 */
public class ShareUtils {

    public static void shareVideo(Activity activity, String targetPackage, String subject, String text, String videoPath) {
        if (videoPath == null) {
            // A null path does nothing, with no error or fallback.
            return;
        }
        // The authority must match a FileProvider declared in the manifest, with a path entry
        // covering videoPath; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(videoPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // Restricting to one package means an uninstalled target throws ActivityNotFoundException
        // instead of showing a chooser.
        intent.setPackage(targetPackage);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppIntents.openMarket(activity, targetPackage);
        }
    }

    public static boolean isInstagramInstalled(Context context) {
        return AppIntents.isInstalled(context, StorePackages.instagram);
    }
}
