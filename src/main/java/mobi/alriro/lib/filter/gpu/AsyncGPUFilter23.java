package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.FilterResultListener;

/**
 * Runs a filter over a bitmap on a worker thread (with its own offscreen GL context) and hands
 * the result to the listener on the main thread.
 */
public class AsyncGPUFilter23 {

    public static void executeAsyncFilter(final Bitmap src, final GPUImageFilter filter,
                                          final FilterResultListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = AsyncGpuFliterUtil.filter(src, filter);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }).start();
    }
}
