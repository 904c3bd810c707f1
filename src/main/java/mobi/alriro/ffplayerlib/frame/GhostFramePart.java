/*
 * Spawns rising ghost sprites while the user touches. Each sprite cycles through four shared
 * frames, rises from the bottom edge of the canvas past the top and narrows a little. The bitmaps
 * are static and shared by every instance. The constructor fills them only when
 * addCreateObjectRecord returns true, and onRelease recycles and nulls them only when
 * delCreateObjectRecord returns true. onTouch throttles how often sprites are added, and
 * addAnimImage spreads successive sprites across rotating horizontal bands using the flag field.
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

public class GhostFramePart extends AbsTouchAnimPart {

	private static String[] paths = {
			"frame/ghost/01.png",
			"frame/ghost/02.png",
			"frame/ghost/03.png",
			"frame/ghost/04.png"
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public GhostFramePart(Context context, long time) {
		super(context, time);
		// Instances share the static bitmaps, so they are loaded only when the record call reports
		// true rather than once per instance.
		if (addCreateObjectRecord(GhostFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(),
						paths[i]);
			}
		}
	}

	private boolean isFirst = true;
	private long lastAddTime;
	@Override
	public void onTouch(float x, float y, long time) {
		if (isFirst) {
			addAnimImage(0, 0, time - startTime);
			isFirst = false;
			lastAddTime = time;
		}
		if (Math.abs(time - lastAddTime) > duration / 20) {
			addAnimImage(0, 0, time - startTime);
			lastAddTime = time;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(GhostFramePart.class)) {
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

	private int flag = 0;
	private void addAnimImage(float x, float y, long showTime) {

		if(bmps == null)
			return;

		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		for (int i = 0; i < bmps.length; i++) {
			bitmaps.add(bmps[i]);
		}

		animImage.setImages(bitmaps);
		// A start jitter of 0 to 199 ms keeps ghosts spawned together from moving in lockstep;
		// durationTime below always equals duration.
		showTime += random.nextInt(200);
		long endTime = showTime + duration;
		long durationTime = endTime - showTime;
		animImage.setStartTime(showTime);
		animImage.setEndTime(endTime);
		int w = (int) canvasWidth;
		int xSpace = getIValueFromRelative(20);
		int width =  getIValueFromRelative(150)+random.nextInt(xSpace);
		// flag cycles placement through bands starting at 0, w/2, w/4 and 3w/4, each w/4 wide and
		// centred on the sprite width. With w=1080 and flag 1, x falls in [540, 810) minus
		// width/2. canvasWidth must be at least 4 because Random.nextInt needs a positive bound.
		if (flag == 0) {
			animImage.setX(random.nextInt(w/4) - width / 2);
			flag = 1;
		}
		else if (flag == 1){
			animImage.setX(w/2+random.nextInt(w/4) - width / 2);
			flag = 2;
		}else if (flag==2) {
			animImage.setX(w/4+random.nextInt(w/4) - width / 2);
			flag = 3;
		}else if (flag ==3) {
			animImage.setX(w*3/4+random.nextInt(w/4) - width / 2);
			flag = 0;
		}
		animImage.setShowWidth(width);

		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "showWidth",
				width, width - getIValueFromRelative(20));
		setAnim(xAnim, durationTime);
		animators.add(xAnim);
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
				canvasHeight, -getIValueFromRelative(300));
		setAnim(yAnim, durationTime);
		animators.add(yAnim);

		// 创建动画
		ObjectAnimator alAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 4);
		alAnim.setDuration(400); // 设置动画时间
		alAnim.setInterpolator(new LinearInterpolator());
		alAnim.setRepeatCount(ValueAnimator.INFINITE);
		alAnim.setRepeatMode(ValueAnimator.RESTART); // 动画每次重复，重新开始(相对于逆向REVERSE)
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
		return "ghost".hashCode();
	}
}
