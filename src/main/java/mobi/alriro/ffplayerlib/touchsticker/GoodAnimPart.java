/*
 * Spawns bursts of one shared bitmap at touch points; each copy shrinks, flies outward in a random
 * direction and fades. The bitmap sits in a static field that all instances share. It is loaded
 * only when addCreateObjectRecord reports true and recycled only when delCreateObjectRecord
 * reports true. onTouch controls timing and calls addAnimImage six times per burst. Each call
 * builds an AnimImage with its own animators, appends it to animImages and pushes endTime out to
 * cover that image's lifetime.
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

public class GoodAnimPart extends AbsTouchAnimPart {
    private static Bitmap bmp;

    public GoodAnimPart(Context context, long maxTime) {
        super(context, maxTime);
        if(addCreateObjectRecord(GoodAnimPart.class)){
            bmp = BitmapUtils.loadAssetBitmap(context.getResources(), "touchanim/good/img_good.png");
        }
    }

    @Override
    protected void onTouch(float x, float y, long currTime) {
        // The first touch always fires a burst. Later touches fire one only when more than a
        // quarter of duration has passed since the last burst, e.g. more than 250 ms apart when
        // duration is 1000.
        if(isFirst){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, currTime - startTime);
            }
            isFirst = false;
            this.lastAddTime = currTime;
        }
        if(Math.abs(currTime - lastAddTime) > (duration / 4)){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, currTime - startTime);
            }
            this.lastAddTime = currTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoodAnimPart.class)) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    /**
     * currTime here is relative to startTime, so start and end are relative as well. endTime stays
     * absolute because startTime is added back before comparing.
     */
    private void addAnimImage(float x, float y, long currTime) {
        if(bmp==null)return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmps = new ArrayList<>();
        bmps.add(bmp);
        animImage.setImages(bmps);
        // With duration 1000, start falls 0–249 ms after the touch, and the lifetime is duration +
        // 0–999 + duration/2, i.e. 1500–2499 ms.
        long start = currTime + random.nextInt((int) duration / 4);
        long end = start + duration + random.nextInt((int) duration) + duration / 2;
        if(endTime < startTime + end){
            endTime = startTime + end;
        }
        // This local shadows the field so that every animator below runs for exactly this image's
        // lifetime.
        long duration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int bmpWidth = getIValueFromRelative(120);
        int bmpHeight = Math.round(bmpWidth / animImage.getWhScale());
        // 定位
        animImage.setX(x - bmpWidth / 2);
        animImage.setY(y - bmpHeight / 2);
        animImage.setShowWidth(bmpWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // Shrinks the displayed width from its starting value down to a relative 10 over the
        // lifetime.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", bmpWidth, getIValueFromRelative(10));
        setAnim(scaleAnim, duration);
        animators.add(scaleAnim);

        //飞出去
        int angle = random.nextInt(getIValueFromRelative(90));
        int distance = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
        double x2 = distance * Math.cos(Math.toRadians(angle));
        double y2 = distance * Math.sin(Math.toRadians(angle));
        // Flipping each sign at random sends the image into any of the four quadrants around the
        // touch.
        x2 *= (random.nextInt(2) == 0 ? -1 : 1);
        y2 *= (random.nextInt(2) == 0 ? -1 : 1);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(x2));
        setAnim(xAnim, duration);
        animators.add(xAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(y2));
        setAnim(yAnim, duration);
        animators.add(yAnim);

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        setAnim(alphaAnim, duration);
        animators.add(alphaAnim);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        //循环 Infinite是无限
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // The value depends only on a constant string, so all instances hash alike.
        return ("GoodAnimPart").hashCode();
    }
}
