/*
 * Process-wide cache that loads thumbnail bitmaps off the main thread and hands them back through
 * a Handler. One map holds thumbnails at a fixed size, and a second holds those at a caller-given
 * width; both are keyed by the URI string. Screen width decides whether caching is used and how
 * many entries a map may reach before it is emptied. A call that finds its map over the limit
 * clears both maps, recycling their bitmaps, and returns true without delivering anything.
 */
package ir.velderex.editfilm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import ir.velderex.editfilm.application.RightVideoApplication;

import java.util.LinkedHashMap;

import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;
import mobi.alriro.lib.bitmap.BitmapCropListener;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class IconBitmapPool {
    private static IconBitmapPool pool;
    /**
     * Entry limit per map: 128, raised to 256 when the screen is at least 1080 px wide.
     */
    private int poolSize = 128;
    /**
     * Turned off when the screen is at most 540 px wide; every request then loads fresh and stores
     * nothing.
     */
    private boolean isCache=true;
    private int bitmapSize;

    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();
    private final LinkedHashMap<String, Bitmap> map2=new LinkedHashMap<>();
    /**
     * Created on the thread that first builds the singleton, and bound to that thread's looper.
     * All listener calls are posted through it.
     */
    private Handler handler=new Handler();


    /**
     * Reads the screen width from the application context. For example, at 720 px wide, caching
     * stays on, the limit stays 128, and bitmapSize is 120.
     */
    private IconBitmapPool()
    {
        bitmapSize = galleryMaxSize();
        int width= DensityUtil.getScreenWidth(RightVideoApplication.context);
        if (width>=1080){
            poolSize=256;
        }else if (width<=540){
            isCache=false;
        }

    }

    /**
     * get singleton
     *
     * @return
     */
    public static IconBitmapPool getSingleton()
    {
        // Lazily creates the single instance on first call, and reuses it afterwards.
        if (pool == null)
        {
            pool = new IconBitmapPool();
        }
        return pool;
    }

    /**
     * get bitmap
     *
     * @param uri the bitmap file uri
     * @return true when the cache was full and has been cleared
     */
    public synchronized boolean getBitmap(final Context context, final Uri uri, final BitmapCropListener listener) {
        // When this returns true, the listener is never called, so the caller has to request the
        // bitmap again.
        if(isCache){
            if (map.size()>poolSize){
                clear();
                return true;
            }
            Bitmap bitmap= map.get(uri.toString());
            // A recycled bitmap counts as a miss and is loaded again. This happens, for example,
            // after clear() has recycled bitmaps a caller still holds.
            if (bitmap!=null&&!bitmap.isRecycled()){
                final Bitmap finalBitmap1 = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(finalBitmap1);
                    }
                });
            }else {
                // The load runs on its own thread, so the synchronized method returns at once. The
                // write is guarded by the map's own lock, which clear() also takes, rather than by
                // this object's lock.
                new Thread(){
                    @Override
                    public void run() {
                        // Loads the image scaled to bitmapSize, a sixth of the screen width.
                        Bitmap bitmap=BitmapLoader.loadBitmap(context,uri,bitmapSize);
                        synchronized (map){
                            map.put(uri.toString(),bitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bitmap);
                            }
                        });
                    }
                }.start();

            }
        }else {
            new Thread(){
                @Override
                public void run() {
                    final Bitmap bitmap=BitmapLoader.loadBitmap(context,uri,bitmapSize);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapCropFinish(bitmap);
                        }
                    });
                }
            }.start();
        }


        return false;
    }
    /**
     * Works like the other overload but uses map2, and loads at the given width instead of
     * bitmapSize.
     */
    public synchronized boolean getBitmap(final Context context, final Uri uri, final BitmapCropListener listener,final int width) {
        if(isCache){
            if (map2.size()>poolSize){
                clear();
                return true;
            }
            Bitmap bitmap= map2.get(uri.toString());
            if (bitmap!=null&&!bitmap.isRecycled()){
                final Bitmap finalBitmap1 = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(finalBitmap1);
                    }
                });
            }else {
                new Thread(){
                    @Override
                    public void run() {
                        Bitmap bitmap=BitmapLoader.loadBitmap(context,uri,width);
                        synchronized (map2){
                            map2.put(uri.toString(),bitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bitmap);
                            }
                        });
                    }
                }.start();

            }
        }else {
            new Thread(){
                @Override
                public void run() {
                    final Bitmap bitmap=BitmapLoader.loadBitmap(context,uri,width);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapCropFinish(bitmap);
                        }
                    });
                }
            }.start();
        }


        return false;
    }

    /**
     * Recycles and drops only the fixed-size map, and leaves map2 as it is.
     */
    public void clearMap() {
        synchronized (map) {
            for (Bitmap bitmap : map.values()) {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            map.clear();
        }

    }
    /**
     * Recycles every cached bitmap in both maps before emptying them. Any caller still showing one
     * of these bitmaps will hold a recycled bitmap.
     */
    public void clear() {
        synchronized (map) {
            for (Bitmap bitmap : map.values()) {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                }
            }
            map.clear();
        }

        synchronized (map2){
            for (Bitmap bitmap : map2.values()) {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                }
            }
            map2.clear();
        }

    }

    public boolean isCache() {
        return isCache;
    }



    /**
     * Thumbnail edge size, truncated by integer division. For example, 1080 / 6 = 180.
     */
    private int galleryMaxSize(){
        int width= DensityUtil.getScreenWidth(RightVideoApplication.context);
        return width/6;
    }


}
