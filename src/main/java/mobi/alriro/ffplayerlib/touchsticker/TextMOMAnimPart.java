/*
 * Spawns a stream of shrinking, drifting image stickers at a touch point, as part of a
 * touch-driven animation. Six asset bitmaps sit in a static array that every instance shares. The
 * constructor loads them and onRelease recycles them, each only when the base class's
 * create/delete record call returns true. onTouch decides when to spawn, and addAnimImage builds
 * one AnimImage with its offsets and animators and appends it to animImages. endTime is pushed out
 * so the part lasts until its last image ends.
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

public class TextMOMAnimPart extends AbsTouchAnimPart {
    /**
     * Frame order matters, because addAnimImage steps through these indices in sequence and gives
     * indices 0, 1 and 2 their own sizes.
     */
    private static String[] paths = new String[] { "touchanim/textmom/01.png",
            "touchanim/textmom/02.png", "touchanim/textmom/03.png",
            "touchanim/textmom/04.png", "touchanim/textmom/05.png",
            "touchanim/textmom/06.png" };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Index of the next frame to use; it runs 0 to 5 and wraps, so successive spawns show frames
     * 0,1,2,3,4,5,0 and so on.
     */
    private int flag = 0;

    public TextMOMAnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(TextMOMAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float touchx, float touchy, long time) {
        // The first touch spawns one image at once and records the time, so the interval check
        // below starts from that moment.
        if (isFirst) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(touchx, touchy, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Later touches spawn one more image only when more than a tenth of duration has passed,
        // e.g. at most one per 200 for duration 2000; Math.abs lets a backward jump in time
        // trigger a spawn too.
        if (Math.abs(time - lastAddTime) > duration / 10) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(touchx, touchy, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // The array is static and shared, so the bitmaps are recycled and nulled only when
        // delCreateObjectRecord returns true.
        if (delCreateObjectRecord(TextMOMAnimPart.class)) {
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

    private void addAnimImage(float touchx, float touchy, long time) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        int index = 0;
        if (flag == 0) {
            flag = 1;
            index = 0;
        } else if (flag == 1) {
            flag = 2;
            index = 1;
        } else if (flag == 2) {
            flag = 3;
            index = 2;
        } else if (flag == 3) {
            flag = 4;
            index = 3;
        } else if (flag == 4) {
            flag = 5;
            index = 4;
        } else if (flag == 5) {
            flag = 0;
            index = 5;
        }
        List<Bitmap> images = new ArrayList<>();
        images.add(bmps[index]);
        animImage.setImages(images);
        // Start is jittered by up to duration/16, and the life is duration + random(duration) +
        // duration/2; e.g. duration 1600 gives a start 0–99 after time and an animDuration of 2400
        // to 3999.
        long startTimeOffset = time + random.nextInt((int) duration / 16);
        long endTimeOffset = startTimeOffset + duration + random.nextInt((int) duration) + duration / 2;
        // Extends the part's end so it outlasts this image.
        if (endTime < startTime + endTimeOffset) {
            endTime = startTime + endTimeOffset;
        }
        long animDuration = endTimeOffset - startTimeOffset;
        animImage.setStartTime(startTimeOffset);
        animImage.setEndTime(endTimeOffset);
        animImage.setAlpha(255);
        int size = 0;
        if (index == 0) {
            size = getIValueFromRelative(81f);
        } else if (index == 1) {
            size = getIValueFromRelative(85f);
        } else if (index == 2) {
            size = getIValueFromRelative(51f);
        } else {
            size = getIValueFromRelative(95f);
        }
        int textureWidth = Math.round(size * 1.0f);
        // Height keeps the image's aspect ratio and is used only to center the image vertically on
        // the touch.
        int textureHeight = Math.round((textureWidth / animImage.getWhScale()));
        animImage.setX(touchx - size / 2);
        animImage.setY(touchy - textureHeight / 2);
        animImage.setShowWidth(size);
        List<ValueAnimator> animators = new ArrayList<>();
        // Width shrinks linearly from size down to relative 10 over the image's whole life.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(animImage, "showWidth",
                size, getIValueFromRelative(10));
        setAnim(anim1, animDuration);
        animators.add(anim1);

        // Picks a random angle and a distance of relative 120 plus up to relative 100; the random
        // sign flips below move the endpoint into any of the four quadrants.
        int offAngle = random.nextInt(getIValueFromRelative(90f));
        int distance = getIValueFromRelative(120f) + random.nextInt(getIValueFromRelative(100f));
        double distanceX = Math.cos(Math.toRadians(offAngle)) * distance;
        double distanceY = Math.sin(Math.toRadians(offAngle)) * distance;
        distanceX = distanceX * (random.nextInt(2) == 0 ? -1 : 1);
        distanceY = distanceY * (random.nextInt(2) == 0 ? -1 : 1);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(distanceX));
        setAnim(anim2, animDuration);
        animators.add(anim2);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(distanceY));
        setAnim(anim3, animDuration);
        animators.add(anim3);
        // Keyframes 255,255,255,0 keep the image opaque for the first two thirds of its life and
        // fade it out over the last third.
        ObjectAnimator anim4 = ObjectAnimator.ofInt(animImage, "alpha",
                255, 255, 255, 0);
        setAnim(anim4, animDuration);
        animators.add(anim4);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to the same constant.
        return "eighteen".hashCode();
    }
}
