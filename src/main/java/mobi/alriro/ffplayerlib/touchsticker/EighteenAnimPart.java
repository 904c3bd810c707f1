/*
 * Emits one shrinking sprite per touch interval, cycling through four asset images in a fixed
 * order. The static bitmaps are loaded once, gated by addCreateObjectRecord. The instance field
 * flag carries the cycle position between calls. onTouch adds a sprite on the first event and then
 * whenever more than duration/10 ms has passed since the last one. Each sprite flies off in a
 * random direction while it shrinks and fades. onRelease recycles the shared bitmaps when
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

public class EighteenAnimPart extends AbsTouchAnimPart {

	private static String[] paths = { "touchanim/eighteen/01.png",
			"touchanim/eighteen/02.png", "touchanim/eighteen/03.png",
			"touchanim/eighteen/04.png"};

	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * Cycle position 0..3 for the next image; it advances once per addAnimImage call.
	 */
	private int flag = 0;

	public EighteenAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(EighteenAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(),
						paths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long currentTime) {

		// The first touch always spawns, and it sets lastAddTime so the interval check below has a
		// baseline.
		if (isFirst) {
			for (int i = 0; i < 1; i++) {
				addAnimImage(x, y, currentTime - startTime);
			}
			isFirst = false;
			lastAddTime = currentTime;
		}

		// With a duration of 1000 ms, a new sprite follows only after more than 100 ms of touch
		// time.
		if (Math.abs(currentTime - lastAddTime) > duration / 10) {
			for (int i = 0; i < 1; i++) {
				addAnimImage(x, y, currentTime - startTime);
			}
			lastAddTime = currentTime;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(EighteenAnimPart.class)) {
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
		int index = 0;
		
        // Rotates 0→1→2→3→0, so consecutive sprites never repeat an image.
        if(flag == 0) {
        	index = 0;
        	flag = 1;
        } else if(flag == 1) {
        	index = 1;
        	flag = 2;
        } else if(flag == 2) {
        	index = 2;
        	flag = 3;
        } else if(flag == 3) {
        	index = 3;
        	flag = 0;
        }
        
		List<Bitmap> list = new ArrayList<Bitmap>();
		list.add(bmps[index]);

		animImage.setImages(list);

		// Life is duration + 0..duration-1 + duration/2; e.g. with 1000 ms that gives 1500..2499
		// ms.
		long animStartTime = time + random.nextInt((int) duration / 16);
		long animEndTime = animStartTime + duration + random.nextInt((int) duration)
				+ duration / 2;

		if (endTime < startTime + animEndTime) {
			endTime = startTime + animEndTime;
		}
		long animTime = animEndTime - animStartTime;
		animImage.setStartTime(animStartTime);
		animImage.setEndTime(animEndTime);

		animImage.setAlpha(255);
		float refSize;

		// Each image has its own base width in relative units.
		if (index == 0) {
			refSize = getIValueFromRelative(81);
		} else if (index == 1) {
			refSize = getIValueFromRelative(85);
		} else if (index == 2) {
			refSize = getIValueFromRelative(51);
		} else {
			refSize = getIValueFromRelative(95);
		}
		float oldSize = refSize;

		int dy = Math.round(oldSize / animImage.getWhScale());
		int dx = Math.round(oldSize);
		animImage.setX(x - dx / 2);
		animImage.setY(y - dy / 2);
		animImage.setShowWidth(refSize);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		ObjectAnimator P_Anim_W = ObjectAnimator.ofFloat(animImage,
				"showWidth", new float[] { refSize,getIValueFromRelative(10) });
		setAnim(P_Anim_W, animTime);
		animators.add(P_Anim_W);

		// Random angle in degrees in [0, relative 90), turned into x/y offsets of a random length
		// below.
		int index1 = random.nextInt(getIValueFromRelative(90));
		int length = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
		
		double x_move = length * Math.cos(Math.toRadians(index1));
		double y_move = length * Math.sin(Math.toRadians(index1));
		// Independent sign flips mirror the first-quadrant offset into any of the four quadrants.
		int flag1 = random.nextInt(2) == 0 ? -1 : 1;
		int flag2 = random.nextInt(2) == 0 ? -1 : 1;

		x_move = x_move * flag1;
		y_move = y_move * flag2;
		
		// Despite its name, Y_Anim drives x, and X_Anim below drives y.
		ObjectAnimator Y_Anim = ObjectAnimator.ofFloat(animImage, "x",
				new float[] { animImage.getX(),
						animImage.getX() + Math.round(x_move) });
		setAnim(Y_Anim, animTime);
		animators.add(Y_Anim);

		ObjectAnimator X_Anim = ObjectAnimator.ofFloat(animImage, "y",
				new float[] { animImage.getY(),
						animImage.getY() + Math.round(y_move) });
		setAnim(X_Anim, animTime);
		animators.add(X_Anim);

		// Alpha starts at 220 and fades to 0, overriding the 255 set earlier once the animator
		// runs.
		ObjectAnimator P_Anim_Alpha = ObjectAnimator.ofInt(animImage, "alpha",
				new int[] { 220,0 });
		setAnim(P_Anim_Alpha, animTime);
		animators.add(P_Anim_Alpha);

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
		return "eighteen".hashCode();
	}

}
