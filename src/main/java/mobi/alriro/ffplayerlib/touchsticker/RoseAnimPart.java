/*
 * Drops rose sprites along a touch path. The constructor loads one rose bitmap into a static field
 * that all instances share, onTouch adds a rose on the first touch and then at most one per 100
 * time units, and onRelease recycles it. Each rose stays at its touch point at a fixed size for
 * exactly one and a half durations. Only its opacity is animated: an appear animator and a
 * hold-then-fade animator are combined in LinearPlayAnimator.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class RoseAnimPart extends AbsTouchAnimPart {

    /**
     * Shared by all instances; loaded and released only through the gated record calls.
     */
    private static Bitmap bitmap;

    public RoseAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(RoseAnimPart.class)){
        bitmap = BitmapUtils.loadAssetBitmap(context.getResources(), "touchanim/rose/touch01.png");
    }}


    @Override
    protected void onTouch(float x, float y, long addTime) {
        // Updating lastAddTime here keeps the check below from adding a second rose on the first
        // call.
        if (isFirst) {
            addAnimImage(x, y, addTime - startTime);
            isFirst = false;
            lastAddTime = addTime;
        }

        // Touches at 0, 60 and 130 produce roses at 0 and 130.
        if (Math.abs(addTime - lastAddTime) >= 100) {
            addAnimImage(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(RoseAnimPart.class)){
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The field is nulled whenever the gate passes, whether or not this call recycled the
        // bitmap.
        bitmap = null;
    }}

    private void addAnimImage(float x, float y, long beginTime) {
        if(bitmap==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bitmap);
        animImage.setImages(images);

        // No jitter, so duration 1000 gives every rose a lifetime of 1500.
        long stopTime = beginTime + duration + duration / 2;
        if (endTime < startTime + stopTime) {
            endTime = startTime + stopTime;
        }
        long duration1 = stopTime - beginTime;
        animImage.setStartTime(beginTime);
        animImage.setEndTime(stopTime);


        int showWidth = getIValueFromRelative(100f);
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);


        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // Eleven evenly spaced values hold 255 until 90% of the interpolated fraction. Under
        // DecelerateInterpolator, 1-(1-t)^2 reaches 0.9 at about t = 0.68, so the fade takes
        // roughly the last third.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        // The 600 left over matches the appear step below; setDuration throws on a negative value,
        // so duration1 must be at least 600 (duration at least 400).
        setAnim(alphaAnim, duration1 - 600);

        ObjectAnimator appearAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(appearAnim, 600);
        // Only the combined animator goes into the list, so the image gets a single animator.
        ValueAnimator appear = new LinearPlayAnimator(appearAnim, alphaAnim);
        animators.add(appear);
        animImage.setAnimators(animators);

        animImages.add(animImage);

    }


    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * All instances share the hash of the string "rose".
     */
    @Override
    public int hashCode() {
        return "rose".hashCode();
    }
}
