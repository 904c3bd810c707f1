package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;

/**
 * Loads a picked image in the background, sampled to maxSize and rotated by its EXIF orientation,
 * and hands it to the listener on the UI thread.
 */
public class BitmapCropUtil {

    public static void crop(final Context context, final Uri uri, final int maxSize, final BitmapCropListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapLoader.loadBitmap(context, uri, maxSize);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(bitmap);
                    }
                });
            }
        }.start();
    }
}
