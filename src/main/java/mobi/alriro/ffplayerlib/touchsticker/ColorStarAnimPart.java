/*
 * Spawns bursts of tinted, glowing star sprites at each touch point for a touch-sticker effect.
 * The constructor loads three asset bitmaps into a static array that all instances share. It then
 * blurs the third image into the centre of the first two, so only those two composited stars are
 * ever drawn. Each touch adds ten sprites with no time throttle. Each sprite gets a random palette
 * colour, size and drift, and its animators grow, move, fade and brighten it. onRelease recycles
 * the shared bitmaps once delCreateObjectRecord reports true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class ColorStarAnimPart extends AbsTouchAnimPart {

	/**
	 * Asset paths; the index order matters because index 2 is used only as the glow source for the
	 * other two.
	 */
	private static String[] paths = {"touchanim/colorstar/01.png",
			"touchanim/colorstar/02.png", "touchanim/colorstar/03.png" };

	private static Bitmap[] bmps = new Bitmap[paths.length];
	/**
	 * RGB hex triplets without a leading '#', parsed pair by pair in addAnimImage.
	 */
	private String[] colors = {"006ffe","ffee03","4bfc27","f63937","fb2bbb"};

	public ColorStarAnimPart(Context context, long startTime) {
		super(context, startTime);
		// Bitmaps are static, so they are loaded and composited only when addCreateObjectRecord
		// returns true.
		if (addCreateObjectRecord(ColorStarAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				synchronized (bmps) {
					bmps[i] = BitmapUtils.loadAssetBitmap(
							context.getResources(), paths[i]);
				}
			}
			
			// draw the blurred third image into the centre of each of the other images
			if(paths.length > 2 && bmps[paths.length-1] != null) {
				for (int i = 0; i < paths.length - 1; i++) {
					Bitmap temp = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
					if(temp != null) {
						Canvas tempCanvas = new Canvas(temp);
						Paint paint = new Paint();
						paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
						// Centres a half-size rectangle, e.g. width 200: (200 - 100) / 2 = 50, so
						// dst spans 50..150.
						int dx1 = (tempCanvas.getWidth() - tempCanvas.getWidth()/2)/2;
						int dy1 = (tempCanvas.getHeight() - tempCanvas.getHeight()/2)/2;
						Rect src = new Rect(0, 0, bmps[2].getWidth(), bmps[2].getHeight());
						RectF dst = new RectF(dx1, dy1, dx1+tempCanvas.getWidth()/2, dy1+tempCanvas.getHeight()/2);
						tempCanvas.drawBitmap(bmps[2], src, dst, paint);
						// The mutable copy replaces the slot, so later sprites use the glowing
						// version.
						bmps[i] = temp;
					}
				}
			}
		}
	}


	@Override
	protected void onTouch(float x, float y, long currentTime) {

			// Ten sprites per touch event; the random offsets and timings inside addAnimImage
			// spread them out.
			for (int i = 0; i < 10; i++) {
				addAnimImage(x, y, currentTime - startTime);
			}
			lastAddTime = currentTime;
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(ColorStarAnimPart.class)) {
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

		// nextInt(2) gives 0 or 1, so only the two composited stars are picked, never the raw glow
		// image.
		int flag = random.nextInt(2);
		list.add(bmps[flag]);
		animImage.setImages(list);

		int index = random.nextInt(colors.length);
		// Splits the hex into two-digit channels, e.g. "ffee03" gives 255, 238, 3, and setAnimated
		// RGB then receives about 1.0, 0.93 and 0.012.
		int rcolor = Integer.valueOf(colors[index].substring(0, 2),16);
        int gcolor = Integer.valueOf(colors[index].substring(2, 4),16);
        int bcolor = Integer.valueOf(colors[index].substring(4, 6),16);

		
		animImage.setRGB(rcolor/255f, gcolor/255f, bcolor/255f);
		
		// Start is offset by 0 to duration/30 - 1 ms so sprites from one touch appear staggered.
		long animStartTime = time + random.nextInt((int) duration / 30);
		// Subtracting (0..99 - 200) adds 101 to 200 ms, so each sprite lives slightly longer than
		// duration.
		long animEndTime = animStartTime + duration - (random.nextInt(100) - 200);

		// endTime is absolute while the sprite times are relative to startTime, so the part's end
		// is pushed out to cover the latest sprite.
		if (endTime < startTime + animEndTime) {
			endTime = startTime + animEndTime;
		}
		long animTime = animEndTime - animStartTime;

		animImage.setStartTime(animStartTime);
		animImage.setEndTime(animEndTime);

		int moveMax = getIValueFromRelative(20);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
	
		int randomWidth = 0;
		// The second star gets a larger base width, relative 43 instead of 30, plus up to relative
		// 20 of random extra.
		if(flag == 0) {
			randomWidth = getIValueFromRelative(30) + random.nextInt(moveMax);
		} else {
			randomWidth = getIValueFromRelative(43) + random.nextInt(moveMax);
		}
		
		float refSize = randomWidth;
		float oldSize = refSize;

		int dy = Math.round(refSize / animImage.getWhScale());
		int dx = randomWidth;
		
		// Subtracting half the size centres the sprite on the touch point, shifted by a random
		// 0..moveMax.
		animImage.setX(x + random.nextInt(moveMax) - dx/2);
		animImage.setY(y + random.nextInt(moveMax) - dy/2);
		animImage.setShowWidth(refSize);
		
		ObjectAnimator P_Anim_H = ObjectAnimator.ofFloat(animImage,
				"showWidth", new float[] { refSize, oldSize  + getIValueFromRelative(40)});
		setAnim(P_Anim_H, animTime);
		animators.add(P_Anim_H);


		// The end point lands in [-relative 100, +relative 100) of the start, so sprites scatter
		// in every direction.
		ObjectAnimator Y_Anim = ObjectAnimator.ofFloat(animImage, "y",
				new float[] { animImage.getY(),
						animImage.getY() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)) });
		setAnim(Y_Anim, animTime);
		animators.add(Y_Anim);

		ObjectAnimator X_Anim = ObjectAnimator.ofFloat(animImage, "x",
				new float[] { animImage.getX(),
						animImage.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)) });
		setAnim(X_Anim, animTime);
		animators.add(X_Anim);

		ObjectAnimator P_Anim_Alpha = ObjectAnimator.ofInt(animImage, "alpha",
				new int[] { 255,250,240, 0 });
		setAnim(P_Anim_Alpha, animTime);
		animators.add(P_Anim_Alpha);
		
		// Brightness rises from 60 to 150 or 170 and slows toward the end through the decelerating
		// curve.
		ObjectAnimator B_Anim_Alpha = ObjectAnimator.ofInt(animImage, "brightness",
				new int[] { 60, random.nextInt(2) == 0 ? 150 : 170 });
		B_Anim_Alpha.setDuration(animTime);
		B_Anim_Alpha.setInterpolator(new DecelerateInterpolator());
		B_Anim_Alpha.setRepeatCount(0);
		animators.add(B_Anim_Alpha);
		
		animImage.setAnimators(animators);
		animImages.add(animImage);

	}

	/**
	 * Linear, single-run timing shared by the size, position and alpha animators.
	 */
	private void setAnim(ObjectAnimator anim, long time) {
		anim.setDuration(time);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return "ColorStarAnimPart".hashCode();
	}

}
