/*
 * Spawns batches of falling, rotating snowflake sprites on touch events, using context, timing,
 * random numbers and the animImages list inherited from AbsTouchAnimPart. Six images from fixed
 * asset paths are held in a static array shared by all instances. It is filled when
 * addCreateObjectRecord returns true, and recycled and nulled in onRelease() when
 * delCreateObjectRecord returns true. onTouch() adds ten sprites on its first call, and ten more
 * whenever more than an eighth of duration has passed since the last batch. Each sprite picks a
 * random image, gets a width from that image index, and is placed in a rotating canvas quarter. It
 * then shrinks, falls and turns over its lifetime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * Description:雪花Frame
 */

public class SnowFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/snow/snow_01.png",
            "frame/snow/snow_02.png",
            "frame/snow/snow_03.png",
            "frame/snow/snow_04.png",
            "frame/snow/snow_05.png",
            "frame/snow/snow_06.png",
    };

    /**
     * Indexed like paths; all six indexes can be picked at random.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * relTime of the latest batch, used to space batches apart.
     */
    private long lastAddTime;
    private boolean isFirst = true;
    /**
     * Cycles 0, 1, 2, 3 across calls to choose the canvas quarter for the next sprite; it persists
     * between batches.
     */
    private int flag = 0;

    public SnowFramePart(Context context, long duration) {
        super(context, duration);
        // Loads into the shared array only when addCreateObjectRecord returns true; otherwise this
        // instance uses whatever the array already holds.
        if (addCreateObjectRecord(SnowFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
                bmps[i] = bitmap;
            }
        }
    }


    @Override
    public void onTouch(float touchX, float touchY, long relTime) {
        // The first touch always adds a batch and sets the reference time for spacing later
        // batches.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, relTime - startTime);
            }
            isFirst = false;
            lastAddTime = relTime;
        }

        // With duration 2000, a new batch starts once relTime is more than 250 away from the last
        // batch; the absolute difference also covers relTime moving backwards.
        if (Math.abs(relTime - lastAddTime) > duration / 8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, relTime - startTime);
            }
            lastAddTime = relTime;
        }
    }

    @Override
    public void onRelease() {
        // Only when delCreateObjectRecord returns true are the shared bitmaps recycled and their
        // slots nulled, so a later load refills the array.
        if (delCreateObjectRecord(SnowFramePart.class)) {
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

    private void addAnimImage(float x, float y, long lastTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();

        // Every index 0 to 5 is possible, unlike the batch-leader rule in the falling-sprite part.
        int index = random.nextInt(bmps.length);
        bitmapList.add(bmps[index]);
        animImage.setImages(bitmapList);
        // Start is delayed by 0 to 199 after lastTime, so a batch does not appear all at once;
        // every sprite lives exactly duration.
        long startTime = lastTime + random.nextInt(200);
        long endTime = startTime + duration;
        long snowTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // Clamping cw to at least 20 keeps cw / 4 at least 5, a positive bound for nextInt below.
        int cw = (int) canvasWidth;
        if (cw < 20) {
            cw = 20;
        }
        int imageWidth = getIValueFromRelative(20);
        int width = 0;
        // Base width by image index, from getIValueFromRelative(70) for index 0 down to
        // getIValueFromRelative(7) for index 1, plus a random extra below
        // getIValueFromRelative(20), which must be positive.
        if (index == 0) {
            width = getIValueFromRelative(70) + random.nextInt(imageWidth);
        } else if (index == 1) {
            width = getIValueFromRelative(7) + random.nextInt(imageWidth);
        } else if (index == 2) {
            width = getIValueFromRelative(15) + random.nextInt(imageWidth);
        } else if (index == 3) {
            width = getIValueFromRelative(25) + random.nextInt(imageWidth);
        } else if (index == 4) {
            width = getIValueFromRelative(30) + random.nextInt(imageWidth);
        } else if (index == 5) {
            width = getIValueFromRelative(10) + random.nextInt(imageWidth);
        }

        // Quarters go first, third, second, fourth, and width / 2 centres the sprite on the chosen
        // point; with cw 800, flag 3 puts the centre in [600, 800).
        if (flag == 0) {
            animImage.setX(random.nextInt((int) cw / 4) - width / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(cw / 2 + random.nextInt((int) cw / 4) - width / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(cw / 4 + random.nextInt((int) cw / 4) - width / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(cw * 3 / 4 + random.nextInt((int) cw / 4) - width / 2);
            flag = 0;
        }

        animImage.setShowWidth(width);

        List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>();

        // Shrinks the flake by getIValueFromRelative(20) over its lifetime.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, width - getIValueFromRelative(20));
        setAnim(scaleAnim, snowTime);
        animatorList.add(scaleAnim);

        // Falls linearly from just above the top edge to past the bottom edge, arriving at
        // endTime.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(100), canvasHeight + getIValueFromRelative(300));
        setAnim(translateAnim, snowTime);
        animatorList.add(translateAnim);

        // Turns 0 to 90 degrees, slowing near the end of each run.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 90);
        rotateAnim.setDuration(snowTime);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        // Repeat count 1 makes the rotation run a second time after the first, restarting from 0
        // under the default restart mode.
        rotateAnim.setRepeatCount(1);
        animatorList.add(rotateAnim);

        animImage.setAlpha(255);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Gives an animator the flake's lifetime and constant speed, and plays it once.
     */
    private void setAnim(ObjectAnimator anim, long shiningTime) {
        anim.setDuration(shiningTime);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash value.
        return new String("snow").hashCode();
    }
}
