/*
 * Saves, loads and deletes images by file name in an "images" folder under the temporary
 * directory. Every method goes through getFile, which creates the folder when needed. Failures
 * show up as a null result or as nothing happening, never as an exception to the caller.
 */
package mobi.alriro.lib.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores images by name in the app's temporary directory (java.io.tmpdir, which Android sets to the
 * app's cache directory). Names are always resolved inside that directory.
 */
public class ImageFileStore {

    private static File getFile(String fileName) {
        // The folder is created on the first use of any method, even a load or a delete.
        File dir = new File(System.getProperty("java.io.tmpdir"), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static String saveBitmapJpeg(String fileName, Bitmap bitmap) {
        File file = getFile(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG keeps no alpha channel, so transparent areas do not survive this save. Quality
            // is 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Null means the file could not be opened for writing.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap loadBitmap(String fileName) {
        File file = getFile(fileName);
        // A missing file gives null. decodeFile also gives null for a file it cannot decode.
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void deleteImage(String fileName) {
        File file = getFile(fileName);
        if (file.exists()) {
            // Deleting a file that does not exist does nothing.
            file.delete();
        }
    }
}
