package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

/**
 * Receives the bitmap loaded by BitmapCropUtil (null when it could not be loaded).
 */
public interface BitmapCropListener {

    void onBitmapCropFinish(Bitmap bitmap);
}
