/*
 * Releases emoji sprites that rise from the touch point while they spin, swell and fade. The
 * static bitmaps are shared across instances; their loading and recycling are gated by
 * addCreateObjectRecord and delCreateObjectRecord. onTouch spawns one sprite on the first event
 * and then one at least every 60 ms. addStarAnim picks a random image and size, and attaches
 * linear x/y motion, decelerating growth, endless rotation and a flickering fade. It also extends
 * the part's endTime to cover the sprite.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class EmojisAnimPart extends AbsTouchAnimPart {

	private static String[] paths = {"touchanim/amojis/01.png",
		"touchanim/amojis/02.png", "touchanim/amojis/03.png",
		"touchanim/amojis/04.png","touchanim/amojis/05.png"};

	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Declared but not referenced in this class's shown code.
	 */
	private PointF lastPoint;

	public EmojisAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(EmojisAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(),
						paths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long currentTime) {
		if (isFirst) {
			addStarAnim(x, y, currentTime - startTime);
			isFirst = false;
			lastAddTime = currentTime;
		}

		// Fixed 60 ms throttle, independent of duration.
		if (Math.abs(currentTime - lastAddTime) >= 60) {
			addStarAnim(x, y, currentTime - startTime);
			lastAddTime = currentTime;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(EmojisAnimPart.class)) {
			for (Bitmap bitmap : bmps) {
				if (null != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for(int i=0; i< bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	private void addStarAnim(float x, float y, long time) {
		if (null == bmps) {
			return;
		}
		AnimImage animImage = new AnimImage(context);

		int index = random.nextInt(bmps.length);
		// nextInt(4) gives 0..3, so one of the branches below always replaces the relative-220
		// default.
		int scaleSize = random.nextInt(4);

		
		List<Bitmap> list = new ArrayList<Bitmap>();
		list.add(bmps[index]);

		animImage.setImages(list);

		long animStartTime = time + random.nextInt(100);
		// Life runs from duration to 3*duration - 1 ms, plus a start delay of up to 99 ms.
		long animEndTime = animStartTime + duration + random.nextInt((int) duration*2);

		if (endTime < startTime + animEndTime) {
			endTime = startTime + animEndTime;
		}
		long animTime = animEndTime - animStartTime;
		animImage.setStartTime(animStartTime);
		animImage.setEndTime(animEndTime);

		animImage.setAlpha(255);
		float refSize = getIValueFromRelative(220);

		if (scaleSize == 0) {
			refSize = getIValueFromRelative(180);
		} else if (scaleSize == 1) {
			refSize = getIValueFromRelative(160);
		} else if (scaleSize == 2) {
			refSize = getIValueFromRelative(170);
		} else if (scaleSize == 3) {
			refSize = getIValueFromRelative(150);
		}
		float oldSize = refSize;

		int dy = Math.round(oldSize * animImage.getWhScale());

		// Total upward travel over the sprite's life.
		double Alength = getIValueFromRelative(900);
		
		int dx = Math.round(oldSize);
		
		animImage.setShowWidth(oldSize);

		int length = getIValueFromRelative(20);
		
		animImage.setX(x + random.nextInt(length) - dx / 2);
		animImage.setY(y + random.nextInt(length) - dy / 2);


		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		
		
		// The horizontal end point lies in [-relative 500, +relative 500) of the start, giving
		// wide sideways spread.
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage,
				"x", new float[] { animImage.getX(),
						animImage.getX()-getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(1000)) });
		
		animatorX.setDuration(animTime);
		animatorX.setInterpolator(new LinearInterpolator());		
		animatorX.setRepeatCount(0);
		animators.add(animatorX);
		
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage,"y", 
				new float[] { animImage.getY(),animImage.getY()-Math.round(Alength) });
		
		animatorY.setDuration(animTime);
		animatorY.setInterpolator(new LinearInterpolator());
		animatorY.setRepeatCount(0);
		animators.add(animatorY);
		
		// Grows from a quarter of the width through 2/3 and 4/5 to full size, fastest at the
		// start.
		ObjectAnimator animatorW = ObjectAnimator.ofFloat(animImage,"showWidth",
				new float[] { (int) oldSize/4,oldSize*2/3 ,oldSize*4/5 , oldSize });
		animatorW.setDuration(animTime);
		animatorW.setInterpolator(new DecelerateInterpolator());
		animatorW.setRepeatCount(0);
		animators.add(animatorW);
		
		ObjectAnimator animatorR = null;
		if(random.nextInt(2) == 0) {
			animatorR = ObjectAnimator.ofFloat(animImage,"rotate",new float[] { 0, 360});
		} else {
			animatorR = ObjectAnimator.ofFloat(animImage,"rotate",new float[] { 360, 0});
		}
		
		// The period is 2*animTime + 0..199 ms, so a sprite turns less than half a revolution
		// during its life; repeat -1 keeps it looping.
		animatorR.setDuration(animTime*2+ random.nextInt(Math.round(200f)));
		animatorR.setInterpolator(new LinearInterpolator());
		animatorR.setRepeatCount(-1);
		animatorR.setRepeatMode(ValueAnimator.RESTART);
		animators.add(animatorR);

		// Flickers between 255 and 250 before fading out through 240 and 200 to 0.
		ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(animImage,"alpha",
				new int[] { 255,250,255,250,255,240,200,0});
		animatorAlpha.setDuration(animTime);
		animatorAlpha.setInterpolator(new LinearInterpolator());
		animatorAlpha.setRepeatCount(0);
		animators.add(animatorAlpha);
		
		animImage.setAnimators(animators);
		
		animImages.add(animImage);
	}

	
	@Override
	public int hashCode() {
		return "gift".hashCode();
	}

}
