/*
 * Spawns waves of gold hearts that drift down and fade while the user touches. Each wave has 7
 * large sprites using the first bitmap and 14 small ones using a random one of the other three.
 * Sprites are placed across a 1080-unit relative width, fall a fixed distance, and fade out late
 * in their lifetime. The static bitmaps are loaded in the constructor only when
 * addCreateObjectRecord returns true and recycled in onRelease only when delCreateObjectRecord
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

public class GoldHeartFramePart extends AbsTouchAnimPart {

	private static String[] paths = {
			"frame/gold_heart/01.webp",
			"frame/gold_heart/010.webp",
			"frame/gold_heart/012.webp",

			"frame/gold_heart/013.webp"
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	private boolean isFirst = true;
	private long lastAddTime;
	private int flag = 0;

	public GoldHeartFramePart(Context context, long time) {
		super(context, time);
		if (addCreateObjectRecord(GoldHeartFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(),
						paths[i]);
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// The first touch adds a wave at once. Another wave comes only when more than a full
		// duration has passed since the last one, so waves do not overlap in spawn time.
		if (isFirst) {
			for (int i = 0; i < 7; i++) {
				addAnimImage(time - startTime,0);
			}
			for (int i = 0; i < 14; i++) {
				addAnimImage(time - startTime,1);
			}
			isFirst = false;
			lastAddTime = time;
		}
		if (Math.abs(time - lastAddTime) > duration ) {
			for (int i = 0; i < 7; i++) {
				addAnimImage(time - startTime,0);
			}
			for (int i = 0; i < 14; i++) {
				addAnimImage(time - startTime,1);
			}
			lastAddTime = time;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GoldHeartFramePart.class)) {
			for (Bitmap bitmap : bmps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	private void addAnimImage(long showTime,int index) {
		
		if(bmps == null)
			return;
		
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		int j = 0;
		// index 0 always uses bmps[0], while index 1 picks from 1..length-1, so large and small
		// hearts never share an image.
		if(index==1){	
			j = random.nextInt(bmps.length - 1) + 1;
		}

		bitmaps.add(bmps[j]);
		animImage.setImages(bitmaps);
		// Start jitter spans a whole duration (duration must be positive and fit an int), so a
		// wave trickles in over time instead of appearing at once.
		showTime += random.nextInt((int) duration);
		long endTime = showTime + duration;
		animImage.setStartTime(showTime);
		animImage.setEndTime(endTime);
		int w = getIValueFromRelative(1080);
		int xSpace;
		if(index==1){
			xSpace = getIValueFromRelative(10);
		}else {
			xSpace = getIValueFromRelative(60);
		}

		int width = 0;
		// Large hearts get 170 plus up to 60 relative units; small ones get 10 plus up to 10.
		if(j==0){
			width = getIValueFromRelative(170)+ random.nextInt(xSpace);
		}else{
			width = getIValueFromRelative(10)+ random.nextInt(xSpace);
		}
		animImage.setX(random.nextInt(w) - width / 2.0f);
		animImage.setShowWidth(width);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int startY = 0;
		// Small hearts fall from 0 to 750; large ones start 300 higher, moving from -300 to 450,
		// so they enter from above the canvas.
		if(index != 1){
			startY = getIValueFromRelative(300);
		}
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", -startY,
				getIValueFromRelative(750)-startY);
		setAnim(yAnim, duration);
		animators.add(yAnim);

		// Evenly spaced keyframes hold full opacity until fraction 0.8 and then fade to 0. The
		// decelerate interpolator reaches 0.8 at about 55% of the duration, so the fade occupies
		// the remaining 45%.
		ObjectAnimator alAnim = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255,255,0);
		alAnim.setDuration(duration); // 设置动画时间
		alAnim.setInterpolator(new DecelerateInterpolator());
		alAnim.setRepeatCount(0); // 动画重复次数0次
		animators.add(alAnim);
		
		animImage.setAlpha(255);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration); // 设置动画时间
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return "snowman".hashCode();
	}
}
