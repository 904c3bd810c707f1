/*
 * Drops two layers of images down the frame while touch input continues. Each burst adds seven
 * large images of the first bitmap (type 0) and fourteen small images of the other three (type 1).
 * addAnimImage gives each image a random start within duration, a random x across a 1080-relative
 * width, a random rotation, a linear downward y animator and an alpha animator that fades out at
 * the end. The four bitmaps are static and shared by every instance, loaded only when
 * addCreateObjectRecord returns true and recycled and nulled only when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 爱心
 */
public class PurpleHeartFramePart extends AbsTouchAnimPart {

	private static String[] paths = new String[] {
													"frame/purple_heart/03.webp",
													"frame/purple_heart/031.png",
													"frame/purple_heart/032.webp",
													"frame/purple_heart/033.webp"
													};

	private static Bitmap[] bmps = new Bitmap[paths.length];

	private boolean isFirst = true;
	private long lastAddTime;
	private int flag = 0;
	public PurpleHeartFramePart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(PurpleHeartFramePart.class)) {
			for(int i = 0; i < paths.length; i++) {
				bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {


		if(isFirst) {
			int num = 7;
			for (int i = 0; i < num; i++) {
				addAnimImage(time - startTime,  0);
			}
			num = 14;
			for (int i = 0; i < num; i++) {
				addAnimImage(time - startTime,  1);
			}
			isFirst = false;
			lastAddTime = time;
		}

		// Repeat bursts need a gap longer than the whole duration. The first call adds nothing
		// here because lastAddTime was just set.
		if(Math.abs(time - lastAddTime) > duration) {
			int num = 7;
			for (int i = 0; i < num; i++) {
				addAnimImage(time - startTime,  0);
			}
			num = 14;
			for (int i = 0; i < num; i++) {
				addAnimImage(time - startTime,  1);
			}
			lastAddTime = time;
		}
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(PurpleHeartFramePart.class)) {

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

	private void addAnimImage(long delayTime, int type) {

		if(bmps == null) {
			return;
		}
		int index;

		AnimImage image = new AnimImage(context);
		List<Bitmap> bmpList = new ArrayList<Bitmap>();
		// nextInt(bmps.length-1) + 1 gives index 1, 2 or 3, so type 1 never uses bitmap 0, and
		// index is 0 exactly when type is 0.
		if(type==1)
			index = random.nextInt(bmps.length-1) + 1;
		else
			index = 0;

		bmpList.add(bmps[index]);

		image.setImages(bmpList);
		long startTime1;
		long endTime1;
		// Starts spread over a random delay below duration; duration must be at least 1, or
		// nextInt throws.
		startTime1 = delayTime + random.nextInt((int)duration);
		endTime1 = startTime1 + duration;
		image.setStartTime(startTime1);
		image.setEndTime(endTime1);

		int width = getIValueFromRelative(1080);
		int canvasRelative ;
		int nIntR;

		if(type==1)
			canvasRelative = getIValueFromRelative(10);
		else
			canvasRelative = getIValueFromRelative(60);

		// Type 0 sizes are getIValueFromRelative(150) plus an extra below
		// getIValueFromRelative(60). Type 1 sizes are getIValueFromRelative(10) plus an extra
		// below getIValueFromRelative(10).
		if(index==0)
			nIntR = getIValueFromRelative(150) + random.nextInt(canvasRelative);
		else
			nIntR = getIValueFromRelative(10) + random.nextInt(canvasRelative);
		float x = random.nextInt(width);
		image.setX(x - nIntR / 2f);
		image.setShowWidth(nIntR);

		List<ValueAnimator> animatList = new ArrayList<ValueAnimator>();
		ObjectAnimator valueAnimator;

		image.setRotate(random.nextInt(30));
		int relativeY;
		// Type 0 starts 300 relative units higher. Both layers fall the same 750-relative
		// distance, but the large images begin above the top.
		if(type == 1)
			relativeY = 0;
		else
			relativeY = getIValueFromRelative(300);

		valueAnimator = ObjectAnimator.ofFloat(image, "y",
				new float[]{-relativeY, getIValueFromRelative(750) - relativeY});
		setAnim(valueAnimator, duration);
		animatList.add(valueAnimator);

		// Alpha holds at 255 and drops to 0 in the last fifth of the interpolated fraction. With
		// the decelerating curve 1-(1-t)^2 that begins near t = 0.553, so the fade covers roughly
		// the last 45% of duration.
		valueAnimator = ObjectAnimator.ofInt(image, "alpha", new int[]{255, 255, 255, 255, 255, 0});
		valueAnimator.setDuration(duration);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.setRepeatCount(0);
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
		return "snowman".hashCode();
	}
}
