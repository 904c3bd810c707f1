/*
 * Places a flower at each touch point that fades in, holds and then fades out, choosing at random
 * among six shared bitmaps. The bitmaps live in a static array. They are loaded when
 * addCreateObjectRecord reports true, and recycled and nulled when delCreateObjectRecord reports
 * true. onTouch adds one flower at the first touch and then at most one per 100 ms. addAnimImage
 * sets each flower's lifetime to one and a half durations, extends endTime and attaches a single
 * chained alpha animator.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class MotherFlowerAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "touchanim/motherflower/01.webp",
            "touchanim/motherflower/02.webp",
            "touchanim/motherflower/03.webp",
            "touchanim/motherflower/06.webp",
            "touchanim/motherflower/04.png",
            "touchanim/motherflower/05.png"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public MotherFlowerAnimPart(Context context, long maxTime) {
        super(context, maxTime);
        if (addCreateObjectRecord(MotherFlowerAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currTime) {
        if (isFirst) {
            addAnimImage(x, y, currTime - startTime, 0);
            isFirst = false;
            this.lastAddTime = currTime;
        }
        // Unlike the other parts, this spacing is a fixed 100 ms rather than a fraction of
        // duration.
        if (Math.abs(currTime - lastAddTime) >= 100) {
            addAnimImage(x, y, currTime - startTime, 0);
            this.lastAddTime = currTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(MotherFlowerAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    Log.i("MyData", " mother flower onRelease ");
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            Log.i("MyData", " mother flower onRelease ");
        }
    }

    private void addAnimImage(float x, float y, long currTime, int type) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        bmpList.add(bmps[random.nextInt(bmps.length)]);
        animImage.setImages(bmpList);
        long start = currTime;
        // Example: with duration 1000, the flower lives 1500 ms from the touch, with no random
        // start delay.
        long end = start + duration + duration / 2;
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long duration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        // The width is the picked bitmap's own pixel width passed through getIValueFromRelative.
        int bmpWidth = getIValueFromRelative(bmpList.get(0).getWidth());
        int bmpHeight = Math.round(bmpWidth / animImage.getWhScale());
        // 定位
        if (type == 0) {
            animImage.setX(x - bmpWidth / 2);
            animImage.setY(y - bmpHeight / 2);
        } else {
            animImage.setX(x - bmpWidth / 2 + (random.nextBoolean() ? 1 : getIValueFromRelative(130 + random.nextInt(20)) * -1));
            animImage.setY(y - bmpHeight / 2 + (random.nextBoolean() ? 1 : getIValueFromRelative(130 + random.nextInt(20)) * -1));
        }
        animImage.setShowWidth(bmpWidth);

        List<ValueAnimator> animators = new ArrayList<>();

        // Eleven keyframes give ten equal intervals, so alpha stays at 255 until the last interval
        // drops it to 0.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        // This needs 1.5 × duration to be at least 600, because setDuration rejects negative
        // values. With duration 1000, this part runs 900 ms.
        setAnim(alphaAnim, duration - 600);

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(alphaAnim2, 600);
        // 先淡入，再保持并淡出
        animators.add(new LinearPlayAnimator(alphaAnim2, alphaAnim));

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        //循环 Infinite是无限
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // The value depends only on a constant string, so all instances hash alike.
        return ("rose").hashCode();
    }

}
