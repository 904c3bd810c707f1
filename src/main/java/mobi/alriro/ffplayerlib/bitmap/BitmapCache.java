/*
 * Keeps one shared in-memory map from video path to thumbnail bitmap. loadBitmapAsync posts a
 * stored bitmap straight back to the listener, or builds a thumbnail on a pool thread, stores it
 * and then posts it. Callbacks go through a Handler made when the singleton is first built. With
 * caching off, thumbnails are made smaller and never stored. clearCache recycles every stored
 * bitmap before emptying the map.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class BitmapCache {
	private int memoryLimit;
	/**
	 * The constructor overwrites this with 256; loadBitmapAsync compares it with the map size
	 * before each load.
	 */
	private int maxSize = 128;
	private boolean cacheEnabled = true;
	

	/**
	 * Keyed by file path; entries are never evicted one by one, only dropped all together by
	 * clearCache.
	 */
	private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>();
	
	private static BitmapCache instance;
	
	private Handler handler;
	private ExecutorService executor;

	public interface OnCropFinishListener {
		public void onBitmapCropFinish(Bitmap bitmap, boolean reused);
	}
	
	public static BitmapCache getInstance() {
		if (instance == null)
			instance = new BitmapCache();
		return instance;
	}

	
	private BitmapCache() {
		// A Handler built with no Looper argument binds to the current thread's Looper, so
		// listener callbacks run on whichever thread first called getInstance, and that thread
		// must have a Looper.
		handler=new Handler();
		
		memoryLimit=computeMemoryLimit();
		
		maxSize=256;
		// Up to five thumbnails are extracted at once; further requests queue in the pool.
		executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * Returns true only when the map was over maxSize and was cleared, and then the listener is
	 * not called; otherwise it returns false at once while the work finishes later.
	 */
	public synchronized boolean loadBitmapAsync(final Context context,final String path, 
			final OnCropFinishListener listener) {
		
		if (cacheEnabled) {
			// Once the cache grows past its limit it is emptied and nothing is loaded
			if (bitmaps.size() > maxSize) {
				clearCache();
				return true;
			}

			Bitmap bitmap=bitmaps.get(path);
			// A recycled entry, for example one left by clearCache, counts as missing and is
			// rebuilt.
			if (bitmap==null||bitmap.isRecycled()) {
				if (executor != null) {
					executor.execute(new Runnable() {
						@Override
						public void run() {
							// Screens wider than 540 px get 240x240 thumbnails, narrower ones
							// 150x150.
							int size=DensityUtil.getScreenWidth(context)>540?240:150;

							// May be null when no frame can be taken; null is still stored and
							// handed to the listener.
							final Bitmap bitmap =ThumbnailMaker.createVideoThumbnail(path,size,size);

							// The worker does not hold the method's monitor, so it locks the map
							// itself, the same object clearCache locks.
							synchronized (bitmaps) {
								bitmaps.put(path, bitmap);
							}

							handler.post(new Runnable() {
								@Override
								public void run() {

									listener.onBitmapCropFinish(bitmap,false);
								}
							});
						}
					});
				}
			}else{
				handler.post(new Runnable() {
					@Override
					public void run() {

						listener.onBitmapCropFinish(bitmap,true);
					}
				});
			}
		}else{
			if (executor != null) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// Uncached thumbnails are smaller, 180 or 100 px square, and are only
						// handed to the listener.
						int size=DensityUtil.getScreenWidth(context)>540?180:100;
						final Bitmap bitmap =ThumbnailMaker.createVideoThumbnail(path,size,size);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onBitmapCropFinish(bitmap,false);
							}
						});
					}
				});
			}
		}
		
		return false;
	}

	/**
	 * Any listener still holding a bitmap from this map is left with a recycled one after this
	 * runs.
	 */
	public void clearCache(){
		synchronized (bitmaps) {
			for(Bitmap b:bitmaps.values()){
				if(b!=null&&!b.isRecycled()){
					b.recycle();
				}
			}
			bitmaps.clear();
		}
	}

	
	private int computeMemoryLimit() {
		// One sixth of the screen width, for example 1080 / 6 = 180.
		return DensityUtil.getScreenWidth(SharedState.sharedContext) / 6;
	}
	
	
}
