/*
 * Drops feather sprites that drift upward from the touch point at a fixed tilt and fade out. Nine
 * asset bitmaps are loaded once into a static array shared by all instances, gated by
 * addCreateObjectRecord. onTouch adds one sprite immediately and then one whenever more than
 * duration/16 ms has passed. Each sprite gets a random image, a size chosen by that image, a
 * random offset, and linear motion and fade animators. onRelease recycles the shared bitmaps when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class FeatherAnimPart extends AbsTouchAnimPart {

	private static String[] paths = { "touchanim/feather/01.png",
			"touchanim/feather/02.png", "touchanim/feather/03.png",
			"touchanim/feather/04.png", "touchanim/feather/05.png",
			"touchanim/feather/06.png", "touchanim/feather/07.png",
			"touchanim/feather/08.png", "touchanim/feather/09.png" };

	private static Bitmap[] bmps = new Bitmap[paths.length];

	public FeatherAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(FeatherAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				synchronized (bmps) {
					bmps[i] = BitmapUtils.loadAssetBitmap(
							context.getResources(), paths[i]);
				}
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long currentTime) {

		if (isFirst) {
			addAnimImage(x, y, currentTime - startTime);
			isFirst = false;
			lastAddTime = currentTime;
		}

		// With a duration of 1000 ms, sprites spawn after more than 62 ms of touch time.
		if (Math.abs(currentTime - lastAddTime) > duration / 16) {
			addAnimImage(x, y, currentTime - startTime);
			lastAddTime = currentTime;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(FeatherAnimPart.class)) {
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

	private void addAnimImage(float x, float y, long time) {

		if (null == bmps) {
			return;
		}

		AnimImage animImage = new AnimImage(context);

		List<Bitmap> list = new ArrayList<Bitmap>();

		int index = random.nextInt(bmps.length);
		list.add(bmps[index]);
		animImage.setImages(list);

		long animStartTime = time + random.nextInt((int) duration / 16);
		long animEndTime = animStartTime + duration;

		// Image 0 lives exactly duration; the others gain 101..200 ms, because 0..99 - 200 is
		// subtracted.
		if (index != 0) {
			animEndTime -= random.nextInt(100) - 200;
		}

		if (endTime < startTime + animEndTime) {
			endTime = startTime + animEndTime;
		}

		long animTime = animEndTime - animStartTime;
		animImage.setStartTime(animStartTime);
		animImage.setEndTime(animEndTime);

		float refSize;
		// Images 1, 3 and 8 are smallest, 2 and 7 are medium, and the rest use relative 78.
		if (index == 1 || index == 3 || index == 8) {
			refSize = getIValueFromRelative(48);
		} else if (index == 2 || index == 7) {
			refSize = getIValueFromRelative(60);
		} else {
			refSize = getIValueFromRelative(78);
		}
		float oldSize = refSize;
		int dy = Math.round(oldSize * animImage.getWhScale());
		int dx = Math.round(oldSize);
		
		int length = getIValueFromRelative(50);
		
		// Offsets the sprite by up to relative 50 to the right and down, less half its size.
		animImage.setX(x + random.nextInt(length) - dx / 2);
		animImage.setY(y + random.nextInt(length) - dy / 2);

		animImage.setShowWidth(oldSize);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		ObjectAnimator Y_Anim = ObjectAnimator.ofFloat(animImage, "x",
				new float[] { animImage.getX(),
						animImage.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)) });
		setAnim(Y_Anim, animTime);
		animators.add(Y_Anim);

		// Rises a fixed relative 300 while x drifts within [-relative 100, +relative 100).
		ObjectAnimator X_Anim = ObjectAnimator.ofFloat(animImage, "y",
				new float[] { animImage.getY(),
						animImage.getY() - getIValueFromRelative(300) });
		setAnim(X_Anim, animTime);
		animators.add(X_Anim);

		ObjectAnimator P_Anim_Alpha = ObjectAnimator.ofInt(animImage, "alpha",
				new int[] { 255,250,240, 0 });
		setAnim(P_Anim_Alpha, animTime);
		animators.add(P_Anim_Alpha);
		
		// Tilt is 30..59 or 210..239 degrees, and animating from ra to ra holds that angle
		// constant.
		int ra = random.nextInt(2) == 0 ? (30 + random.nextInt(30)) : (210 + random.nextInt(30));
		ObjectAnimator P_R_Anim = ObjectAnimator.ofFloat(animImage,
				"rotate", new float[] { ra, ra });
		P_R_Anim.setDuration(animTime);
		P_R_Anim.setInterpolator(new LinearInterpolator());
		P_R_Anim.setRepeatCount(1);
		animators.add(P_R_Anim);

		animImage.setAnimators(animators);
		animImages.add(animImage);

	}

	private void setAnim(ObjectAnimator anim, long time) {
		anim.setDuration(time);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return "FeatherAnimPart".hashCode();
	}

}
