/*
 * Spawns batches of falling sprites on touch events, using context, timing, random numbers and the
 * animImages list inherited from AbsTouchAnimPart. Six images from fixed asset paths sit in a
 * static array shared by all instances. They are loaded when addCreateObjectRecord returns true,
 * and recycled and nulled in onRelease() when delCreateObjectRecord returns true. onTouch() adds
 * 15 AnimImage objects on its first call, and another 15 whenever more than a quarter of duration
 * has passed since the last batch. Each sprite gets its own start and end time, a width that
 * depends on its image index, and an x position rotated through the canvas quarters. Its animators
 * shrink it and move it from above the canvas to below it.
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

public class SantaclausFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/santaclaus/santaclaus_01.png",
            "frame/santaclaus/santaclaus_02.png",
            "frame/santaclaus/santaclaus_03.png",
            "frame/santaclaus/santaclaus_04.png",
            "frame/santaclaus/santaclaus_05.png",
            "frame/santaclaus/santaclaus_06.png",
    };

    /**
     * Indexed like paths; index 0 is the image used for the first sprite of each batch.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * relTime of the latest batch, used to space batches apart.
     */
    private long lastAddTime;
    /**
     * Set before each batch so that batch's first sprite uses bmps[0]; addAnimImage clears it.
     */
    private boolean isAdd = true;
    private boolean isFirst = true;
    /**
     * Cycles 0, 1, 2, 3 across calls to choose the canvas quarter for the next sprite; it is kept
     * between batches.
     */
    private int flag = 0;

    public SantaclausFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(SantaclausFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
                bmps[i] = bitmap;
            }
        }
    }


    @Override
    public void onTouch(float touchX, float touchY, long relTime) {
        // On the first touch isAdd is still true from its initializer, so the first sprite of this
        // batch also uses bmps[0].
        if (isFirst) {
            for (int i = 0; i < 15; i++) {
                addAnimImage(0, 0, relTime - startTime);
            }
            isFirst = false;
            lastAddTime = relTime;
        }

        // With duration 2000, a new batch starts once relTime is more than 500 away from the last
        // batch; the absolute difference also triggers when relTime moves backwards.
        if (Math.abs(relTime - lastAddTime) > duration / 4) {
            isAdd = true;
            for (int i = 0; i < 15; i++) {
                addAnimImage(0, 0, relTime - startTime);
            }
            lastAddTime = relTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(SantaclausFramePart.class)) {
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

        // Gives 1 to bmps.length - 1, so randomly picked sprites never use index 0.
        int index = random.nextInt(bmps.length - 1) + 1;
        if (isAdd) {
            isAdd = false;
            index = 0;
        }
        bitmapList.add(bmps[index]);
        animImage.setImages(bitmapList);
        // The delay is random in [0, duration / 4), and duration must be at least 4 for a positive
        // bound. Example: lastTime 0, duration 2000 and a draw of 300 give startTime 300 and
        // endTime 2300.
        long startTime = lastTime + random.nextInt((int) duration / 4);
        long endTime = startTime + duration;
        if (index != 0) {
            // Subtracting (r - 200) for r in 0..99 lengthens non-first sprites by 101 to 200; with
            // r = 50, endTime 2300 becomes 2450 and shiningTime 2150.
            endTime = endTime - (random.nextInt(100) - 200);
        }
        long shiningTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int cw = (int) canvasWidth;
        // Clamping cw to at least 20 keeps cw / 4 at least 5, a positive bound for nextInt below.
        if (cw < 20) {
            cw = 20;
        }
        int imageWidth = getIValueFromRelative(20);
        int width = 0;
        // Index 0 gets the largest base width, indices 4 and 5 medium ones, and 1 to 3 the
        // smallest, each plus a random extra below getIValueFromRelative(20).
        if (index == 0) {
            width = getIValueFromRelative(200) + random.nextInt(imageWidth);
        } else if (index == 4) {
            width = getIValueFromRelative(75) + random.nextInt(imageWidth);
        } else if (index == 5) {
            width = getIValueFromRelative(50) + random.nextInt(imageWidth);
        } else {
            width = getIValueFromRelative(25) + random.nextInt(imageWidth);
        }

        // Quarters are visited in the order first, third, second, fourth, and subtracting width /
        // 2 centres the sprite on the chosen point; with cw 800, flag 1 puts the centre in [400,
        // 600).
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

        // Shrinks the sprite by getIValueFromRelative(20) over its whole lifetime.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, width - getIValueFromRelative(20));
        setAnim(scaleAnim, shiningTime);
        animatorList.add(scaleAnim);

        // Moves linearly from above the top edge and reaches the end position, past the bottom
        // edge, at endTime.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(240), canvasHeight + getIValueFromRelative(300));
        setAnim(translateAnim, shiningTime);
        animatorList.add(translateAnim);

        animImage.setAlpha(255);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Gives an animator the sprite's lifetime and constant speed, and plays it once.
     */
    private void setAnim(ObjectAnimator anim, long shiningTime) {
        anim.setDuration(shiningTime);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Every instance returns the same hash value.
     */
    @Override
    public int hashCode() {
        return new String("santaclaus").hashCode();
    }
}
