package ir.velderex.editfilm.utils;

/**
 * Shared pool for the photo player's picture bitmaps (one per process).
 */
public class PicBitmapPool {
    private static PicBitmapPool pool;

    private PicBitmapPool() {
    }

    public static PicBitmapPool getSingleton() {
        if (pool == null) {
            pool = new PicBitmapPool();
        }
        return pool;
    }
}
