/*
 * Copies a file or a folder tree from the app's assets to a path on storage, on a new background
 * thread for each call. The recursion treats an asset path that lists children as a folder and
 * anything else as a file. Files already present at the destination are left as they are, so
 * repeated calls only fill in the missing ones.
 */
package ir.velderex.editfilm.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the assets onto the sd card (off the UI thread).
 */
public class FileUtils {
    private static FileUtils instance;
    private final Context context;

    private FileUtils(Context context) {
        this.context = context;
    }

    public static FileUtils getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so that the singleton does not hold on to an activity.
            instance = new FileUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void copyAssetsToSD(final String srcPath, final String sdPath) {
        // Fire and forget: the caller is not told when the copy ends, and failures only reach the
        // log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyAssetsToDst(context.getAssets(), srcPath, sdPath);
                } catch (IOException e) {
                    Log.e("FileUtils", "copy " + srcPath + " failed", e);
                }
            }
        }).start();
    }

    private static void copyAssetsToDst(AssetManager assets, String srcPath, String dstPath) throws IOException {
        String[] fileNames = assets.list(srcPath);
        if (fileNames != null && fileNames.length > 0) {
            File dir = new File(dstPath);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dstPath);
            }
            for (String fileName : fileNames) {
                copyAssetsToDst(assets, srcPath + "/" + fileName, new File(dstPath, fileName).getPath());
            }
            return;
        }
        File outFile = new File(dstPath);
        // Existing files are skipped, so a changed asset never replaces an earlier copy.
        if (outFile.exists()) {
            return;
        }
        // Writing to a ".tmp" name and renaming afterwards means that a file at the final name is
        // always complete; a copy cut short leaves only the temp file, which the next run
        // overwrites.
        File tmp = new File(dstPath + ".tmp");
        InputStream is = assets.open(srcPath);
        OutputStream os = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } finally {
            is.close();
            os.close();
        }
        if (!tmp.renameTo(outFile)) {
            throw new IOException("cannot write " + dstPath);
        }
    }
}
