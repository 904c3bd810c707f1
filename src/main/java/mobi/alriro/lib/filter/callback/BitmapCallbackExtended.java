/*
 * Extends the ready callback with a second notification for a finished bitmap.
 */
package mobi.alriro.lib.filter.callback;

import android.graphics.Bitmap;

public interface BitmapCallbackExtended extends BitmapCallback {
    void onBitmapDone(Bitmap image);
}
