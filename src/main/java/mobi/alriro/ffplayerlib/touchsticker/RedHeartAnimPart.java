/*
 * Bursts red heart sprites out of touch points. The constructor loads one heart bitmap into a
 * static field that all instances share. onTouch adds six hearts on the first touch and six more
 * each time more than a quarter of duration has passed, and onRelease recycles the bitmap. Each
 * heart starts centred on the touch, shrinks, flies off into a randomly signed direction and
 * fades. Its lifetime runs from one and a half to two and a half durations.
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

public class RedHeartAnimPart extends AbsTouchAnimPart {

    /**
     * Shared by all instances; null before loading and after a gated release.
     */
    private static Bitmap bmp;

    public RedHeartAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Loads only when the record call returns true.
        if(addCreateObjectRecord(RedHeartAnimPart.class)){
            bmp = BitmapUtils.loadAssetBitmap(context.getResources(), "touchanim/heart/heart_red.png");
        }
    }


    @Override
    protected void onTouch(float x, float y, long addTime) {
        // Setting lastAddTime here makes the check below false on the same call, so the first
        // touch adds exactly six hearts.
        if (isFirst) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, addTime - startTime);
            }
            isFirst = false;
            lastAddTime = addTime;
        }
        // With duration 800, a new burst comes once the gap exceeds 200.
        if (Math.abs(addTime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }

    @Override
    public void onRelease() {
        // The bitmap is recycled and nulled only when this returns true and it is not yet
        // recycled.
        if (delCreateObjectRecord(RedHeartAnimPart.class)){
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }}
    }

    private void addAnimImage(float x, float y, long beginTime) {
        if(bmp==null){
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bmp);

        animImage.setImages(images);
        // Random start delay in [0, duration/4); duration must be at least 4, or nextInt throws.
        beginTime += random.nextInt((int) duration / 4);
        // For duration 1000 the stop lies 1000 + [0, 1000) + 500 after begin, a lifetime of 1500
        // to 2499.
        long stopTime = beginTime + duration + random.nextInt((int) duration) + duration / 2;
        if (endTime < startTime + stopTime) {
            endTime = startTime + stopTime;
        }
        long duration1 = stopTime - beginTime;
        animImage.setStartTime(beginTime);
        animImage.setEndTime(stopTime);
        // The alpha animator below starts from 0xdc (220), not from this value.
        animImage.setAlpha(0xff);


        int showWidth = getIValueFromRelative(100f);
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);

        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        // Shrinks linearly from r(100) to r(10).
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, getIValueFromRelative(10f));
        setAnim(widthAnim, duration1);
        animators.add(widthAnim);

        // The angle is drawn from [0, getIValueFromRelative(90)) and used as degrees; nextInt
        // needs that bound to be positive.
        int angle = random.nextInt(getIValueFromRelative(90));
        // Travel distance is r(120) plus up to r(100).
        int move = getIValueFromRelative(120f) + random.nextInt(getIValueFromRelative(100f));
        double xMove = Math.cos(Math.toRadians(angle)) * move * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        // Independent random signs on each axis let a heart head into any of the four quadrants.
        double yMove = Math.sin(Math.toRadians(angle)) * move * (random.nextInt(2) != 0 ? 1.0 : -1.0);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(xMove));
        setAnim(xAnim, duration1);
        animators.add(xAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(yMove));
        setAnim(yAnim, duration1);
        animators.add(yAnim);

        // Fades linearly from 220 to 0.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0xdc, 0);
        setAnim(alphaAnim, duration1);
        animators.add(alphaAnim);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Shared linear, single-run setup for every heart animator.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "RedHeartAnimPart".hashCode();
    }
}
