/*
 * Spawns a rotating grass image over the whole canvas while touch-driven playback runs. The bitmap
 * is shared by all instances: it is loaded when the base class's add-record call returns true, and
 * it is recycled in onRelease when the delete-record call returns true. onTouch adds a new
 * AnimImage to the inherited animImages list at most once per duration. Each image's start and end
 * times are measured from the part's startTime.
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

public class GrassFramePart extends AbsTouchAnimPart {

	private static String path = "frame/grass/01.webp";
	/**
	 * Static and shared by every instance; it is assigned only when addCreateObjectRecord returns
	 * true, so later instances reuse the same bitmap.
	 */
	private static Bitmap bmp;
	public GrassFramePart(Context con, long dur) {
		super(con, dur);
		if(addCreateObjectRecord(GrassFramePart.class))
		 bmp = BitmapUtils.loadAssetBitmap(con.getResources(), path);

	}

	private long lastAddTime;
	private boolean isFirst = true;

	@Override
	public void onTouch(float x, float y, long timeNewaddTime) {

		// The first touch adds an image at once, so the effect appears without waiting a full
		// duration.
		if(isFirst){
			addAnimImage(0, 0, (timeNewaddTime-startTime));
			isFirst= false;
			lastAddTime = timeNewaddTime;
		}

		// After the first touch, a new image is added only when more than duration has passed
		// since the last one. For example, with duration 2000 and the last image at 1000, a touch
		// at 3500 adds one and a touch at 2900 does not. The touch coordinates are ignored.
		if(Math.abs(timeNewaddTime-lastAddTime)>duration){
			addAnimImage(0, 0, (timeNewaddTime-startTime));
			lastAddTime = timeNewaddTime;
		}

	}

	@Override
	public void onRelease() {
		// The following if is this if's body, so the bitmap is recycled only when
		// delCreateObjectRecord returns true.
		if(delCreateObjectRecord(GrassFramePart.class))
		if(bmp!=null&&!bmp.isRecycled()){
			bmp.recycle();
		}

	}

	private void addAnimImage(float x, float y, long start) {
		if (bmp == null)
			return;
		AnimImage animImage = new AnimImage(context);

		List<Bitmap> listBitmaps = new ArrayList<Bitmap>();
		listBitmaps.add(bmp);
		animImage.setImages(listBitmaps);

		animImage.setStartTime(start);
		animImage.setEndTime(start + duration);

		// The image is a square of this side centred on the canvas; for example, side 1400 on a
		// 1280x720 canvas gives x -60 and y -340.
		float width = getIValueFromRelative(1280);


		animImage.setX(-(width - canvasWidth)/2.0f);//x
		animImage.setY(-(width - canvasHeight)/2.0f);//y

		animImage.setShowWidth(width);

		List<ValueAnimator> list = new ArrayList<ValueAnimator>();
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
		oa2.setDuration(duration);
		oa2.setInterpolator(new LinearInterpolator());
		// With ValueAnimator, repeat count 1 means the 0 to 360 spin runs twice.
		oa2.setRepeatCount(1);

		list.add(oa2);

		animImage.setAlpha(255);
		animImage.setAnimators(list);

		animImages.add(animImage);
	}
	private void setAnim(ObjectAnimator oa,long time){
		oa.setDuration(time);
		oa.setInterpolator(new LinearInterpolator());
		oa.setRepeatCount(0);
	}

	/**
	 * Constant, so every GrassFramePart instance has the same hash code.
	 */
	public int hashCode() {
		return "Grass".hashCode();
	}

}
