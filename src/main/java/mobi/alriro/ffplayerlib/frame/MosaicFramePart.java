/*
 * Spawns falling mosaic tiles across the frame while touch input continues. onTouch adds bursts of
 * ten AnimImage objects to the inherited animImages list, and addAnimImage builds each one with
 * one random tile bitmap, a random size, a horizontal slot, and linear width and y animators. The
 * four tile bitmaps sit in a static array shared by every instance. The constructor fills it only
 * when addCreateObjectRecord returns true, and onRelease recycles and nulls it only when
 * delCreateObjectRecord returns true. Every instance returns the same hash, taken from a fixed
 * string.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 马赛克
 */
public class MosaicFramePart extends AbsTouchAnimPart {

	private static String[] paths = new String[] { "frame/mosaic/mosaic_01.png",
													"frame/mosaic/mosaic_02.png",
													"frame/mosaic/mosaic_03.png",
													"frame/mosaic/mosaic_04.png"};

	private static Bitmap[] bmps = new Bitmap[paths.length];

	private boolean isFirst = true;
	private long lastAddTime;
	/**
	 * Slot counter cycling 0, 1, 2, 3, so consecutive tiles land in the first, third, second and
	 * fourth quarter of the width.
	 */
	private int flag = 0;
	public MosaicFramePart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(MosaicFramePart.class)) {
			for(int i = 0; i < paths.length; i++) {
				bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		if(isFirst) {
			int num = 10;
			for (int i = 0; i < num; i++) {
				addAnimImage(0, 0, time - startTime);
			}
			isFirst = false;
			lastAddTime = time;
		}

		// Later bursts need the touch time to be more than duration/8 from the last burst; with
		// duration 4000 that means a gap over 500. The first call also reaches this check but adds
		// nothing, because lastAddTime was just set.
		if(Math.abs(time - lastAddTime) > duration/8) {
			int num = 10;
			for (int i = 0; i < num; i++) {
				addAnimImage(0,  0, time - startTime);
			}
			lastAddTime = time;
		}
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(MosaicFramePart.class)) {

			for(Bitmap bmp : bmps) {
				if(bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for(int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	private void addAnimImage(float x, float y, long delayTime) {

		if(bmps == null) {
			return;
		}
		int index;

		AnimImage image = new AnimImage(context);
		List<Bitmap> bmpList = new ArrayList<Bitmap>();
		index = random.nextInt(bmps.length);
		bmpList.add(bmps[index]);
		image.setImages(bmpList);
		long startTime1;
		long endTime1;
		long dTime1;
		startTime1 = delayTime + random.nextInt(200);
		// Lifetime is duration + 200 - r with r in [0,100), so duration 3000 gives a dTime1 from
		// 3101 to 3200.
		endTime1 = startTime1 + duration - (random.nextInt(100) - 200);
		dTime1 = endTime1 - startTime1;
		image.setStartTime(startTime1);
		image.setEndTime(endTime1);

		int width = (int)canvasWidth;
		// The floor of 20 keeps width/4 at least 5, since Random.nextInt throws on a bound of zero
		// or less.
		if (width < 20) {
			width = 20;
		}

		int nIntR = 0;

		int canvasDest = getIValueFromRelative(20);

		// Each tile index has its own base size from getIValueFromRelative, plus a random extra
		// below getIValueFromRelative(20).
		if(index==0){
			nIntR = getIValueFromRelative(33);
			nIntR = random.nextInt(canvasDest) + nIntR;
		}
		if(index==1){
			nIntR = getIValueFromRelative(12);
			nIntR = random.nextInt(canvasDest) + nIntR;
		}
		if(index==2){
			nIntR = getIValueFromRelative(9);
			nIntR = random.nextInt(canvasDest) + nIntR;
		}
		if(index==3){
			nIntR = getIValueFromRelative(27);
			nIntR = random.nextInt(canvasDest) + nIntR;
		}
		if(flag == 0) {
			// Subtracting half the shown width centres the tile on the random point in its
			// quarter.
			image.setX(random.nextInt(width / 4) - nIntR / 2);
			flag = 1;
		} else if(flag == 1) {
			image.setX((width / 2) +  random.nextInt(width / 4) - nIntR / 2);
			flag = 2;
		} else if(flag == 2) {
			image.setX((width / 4) + random.nextInt(width / 4) - nIntR / 2);
			flag = 3;
		} else if(flag == 3) {
			image.setX((width * 3 / 4) + random.nextInt(width / 4) - nIntR / 2);
			flag = 0;
		}
		image.setShowWidth(nIntR);

		List<ValueAnimator> animatList = new ArrayList<ValueAnimator>();
		ObjectAnimator valueAnimator;
		valueAnimator = ObjectAnimator.ofFloat(image, "showWidth", new float[]{nIntR, nIntR - getIValueFromRelative(20)});
		setAnim(valueAnimator, dTime1);
		animatList.add(valueAnimator);

		// y runs from above the top edge to past the bottom, so tiles fall through the whole
		// canvas while their width shrinks.
		valueAnimator = ObjectAnimator.ofFloat(image, "y", new float[]{-getIValueFromRelative(70), canvasHeight + getIValueFromRelative(300)});
		setAnim(valueAnimator, dTime1);
		animatList.add(valueAnimator);

		image.setAlpha(255);
		image.setAnimators(animatList);
		animImages.add(image);
	}

	private void setAnim(ObjectAnimator valueAnimator, long time) {
		valueAnimator.setDuration(time);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return "mosaic".hashCode();
	}
}
