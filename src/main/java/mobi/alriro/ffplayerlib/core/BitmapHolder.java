package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

/**
 * Holds a bitmap that can be recycled, plus fixed size ratios.
 */
public class BitmapHolder {

	private Bitmap bitmap;

	private float scale;

	public void recycle(){
		// Checking isRecycled avoids recycling the same bitmap twice.
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		bitmap = null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getScale() {
		return scale;
	}

	public float getLargeRatio() {
		// 74/360, about 0.2056.
		return (float)74/360;
	}

	public float getMediumRatio() {
		return (float)15/360;
	}

	public float getSmallRatio() {
		return (float)9/720;
	}
}
