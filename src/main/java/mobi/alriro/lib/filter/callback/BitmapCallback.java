/*
 * Callback interface that receives a bitmap once it is ready.
 */
package mobi.alriro.lib.filter.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    
    void onBitmapReady(Bitmap image);
}
