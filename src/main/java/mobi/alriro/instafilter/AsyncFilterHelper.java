/*
 * Runs a GPU filter on a bitmap in the background and, when the result arrives, frees the filter's
 * textures before passing the bitmap on to the caller's listener.
 */
package mobi.alriro.instafilter;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.listener.FilterResultListener;
import mobi.alriro.lib.filter.gpu.AsyncGPUFilter23;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class AsyncFilterHelper {

    public static void applyAsync(final Bitmap bitmap, final GPUImageFilter filter, final FilterResultListener listener){
        AsyncGPUFilter23.executeAsyncFilter(bitmap, filter, new FilterResultListener() {
            @Override
            public void onResult(Bitmap rltBitmap) {
                // Textures are freed before the caller gets the result.
                recycleTexture(filter);
                listener.onResult(rltBitmap);
            }
        });
    }

    /**
     * Also called after each async result in applyAsync.
     */
    public static void recycleTexture(GPUImageFilter filter) {
        AsyncGpuFliterUtil.recycleTexture(filter);
    }
}
