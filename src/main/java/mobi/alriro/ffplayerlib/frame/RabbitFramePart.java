/*
 * Draws a full-canvas frame image cropped from the first bitmap of an asset folder. bitmapList and
 * createSum are static, so all instances share one loaded list. The first constructor with a
 * non-null framePath loads every file in that folder, and each such instance increments createSum.
 * release decrements the count and, at zero, recycles and clears the list. Both copy methods go
 * through the constructor, so every copy counts toward createSum too.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 兔子
 */
public class RabbitFramePart extends FramePart {
	private static List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private static int createSum;
	private String framePath;
	public RabbitFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight, String framePath) {
		super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
		this.framePath = framePath;
		if(framePath==null) return;

		// Only the first counted instance loads, using its own framePath; later instances reuse
		// that list whatever path they were given.
		if(createSum==0){
			loadBitmapList();
		}
		createSum++;
	}

	@Override
	public void draw(Canvas canvas, long currentTimeMs) {
		if(bitmapList == null) {
			return;
		}

		// Draws only while currentTimeMs lies within startTime..endTime, both ends inclusive.
		if((startTime) > currentTimeMs || currentTimeMs > endTime) {
			return;
		}

		int showIndex = 0;
		frameBmp = bitmapList.get(showIndex);
		if(frameBmp == null || frameBmp.isRecycled()) {
			return;
		}
		// Scales the frame size into bitmap pixels and crops a centred region of that size. For
		// example, bitmap width 1080, phoneWidth 1080 and frameWidth 720 give x1 180 and x2 900.
		// An axis no larger than the crop is used whole, with y1 staying 0.
		float bmpScale = (float)frameBmp.getWidth() / phoneWidth;
		float newWidth =  frameWidth * bmpScale;
		float newHeight =  frameHeight * bmpScale;

		int x1;
		int y1 = 0;
		int x2;
		int y2;
		if(frameBmp.getWidth() > newWidth) {
			x1 = (frameBmp.getWidth() - (int)newWidth) / 2;
			x2 = x1 + (int)newWidth;
		} else {
			x1 = 0;
			x2 = frameBmp.getWidth();
		}
		if(frameBmp.getHeight() > newHeight) {
			y1 = (frameBmp.getHeight() - (int)newHeight) / 2;
			y2 = y1 + (int)newHeight;
		} else {
			y2 = frameBmp.getHeight();
		}

		Rect src = new Rect(x1, y1, x2, y2);
		// The crop is stretched over the entire canvas, whatever its aspect ratio.
		RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(frameBmp, src, dst, mPaint);
	}

	private void loadBitmapList(){
		bitmapList = new ArrayList<Bitmap>();
		String[] fileNames;
		try {
			fileNames = SharedState.sharedContext.getAssets().list(framePath);
			for(String fileName : fileNames) {
				bitmapList.add(BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), framePath+"/"+fileName));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		super.release();
		// Instances without a framePath never incremented createSum, so they skip the decrement
		// and the recycling.
		if(framePath==null) return;
		createSum--;
		if(createSum==0 && bitmapList!=null){
			for(Bitmap bmp : bitmapList) {
				if(bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			bitmapList.clear();
		}
	}

	@Override
	public FramePart copy(long copyStartTime, long copyEndTime) {
		return new RabbitFramePart(phoneWidth, copyStartTime, copyEndTime, frameWidth, frameHeight, framePath);
	}

	@Override
	public FramePart copy() {
		return new RabbitFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight, framePath);
	}

	@Override
	public int hashCode() {
		return "RabbitFramePart".hashCode();
	}

}
