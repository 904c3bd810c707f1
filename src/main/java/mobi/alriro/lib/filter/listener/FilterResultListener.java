package mobi.alriro.lib.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives the result of a filter run.
 */
public interface FilterResultListener {
    void onResult(Bitmap rltBitmap);
}
