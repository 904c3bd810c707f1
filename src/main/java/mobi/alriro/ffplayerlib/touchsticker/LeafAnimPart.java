/*
 * Drifts leaves upward from touch points. Each spawned image shows one of four shared leaf bitmaps
 * at a random offset, then rises, fades and swings through a small random rotation. The bitmaps
 * sit in a static array, loaded under a lock on that array when addCreateObjectRecord reports
 * true. They are recycled and nulled when delCreateObjectRecord reports true. onTouch spawns two
 * leaves at the first touch and two more whenever over an eighth of duration has passed.
 * addAnimImage sizes each leaf by its index, extends endTime to cover its lifetime and attaches
 * the animators.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class LeafAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "touchanim/leaf/01.png",
            "touchanim/leaf/02.png",
            "touchanim/leaf/03.png",
            "touchanim/leaf/04.png"
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public LeafAnimPart(Context context, long maxTime) {
        super(context, maxTime);
        if (addCreateObjectRecord(LeafAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currTime) {
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, currTime - startTime);
            }
            isFirst = false;
            this.lastAddTime = currTime;
        }
        // With duration 800, a new pair appears only after more than 100 ms.
        if (Math.abs(currTime - lastAddTime) > (duration / 8)) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, currTime - startTime);
            }
            this.lastAddTime = currTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(LeafAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long currTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        bmpList.add(bmps[index]);
        animImage.setImages(bmpList);
        // start falls from 0 to duration/8 - 1 ms after the touch.
        long start = currTime + random.nextInt((int) duration / 8);
        long end = start + duration;
        // Leaf 0 lives exactly duration. The others live 101–200 ms longer, since the subtracted
        // value ranges from -200 to -101.
        if (index != 0) {
            end -= (random.nextInt(100) - 200);
        }
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long duration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        int bmpWidth = 0;
        // Each of the four leaves has its own base width, and the chain covers every index nextInt
        // can return for a four-entry array.
        if (index == 0) {
            bmpWidth = getIValueFromRelative(144);
        } else if (index == 1) {
            bmpWidth = getIValueFromRelative(131);
        } else if (index == 2) {
            bmpWidth = getIValueFromRelative(95);
        } else if (index == 3) {
            bmpWidth = getIValueFromRelative(126);
        }
        int bmpHeight = Math.round(bmpWidth * animImage.getWhScale());
        // The offsets come from nextInt, so they run from 0 to range-1 and only move the leaf
        // right of and below the touch.
        int range = getIValueFromRelative(100);
        animImage.setX(x + random.nextInt(range) - bmpWidth / 2);
        animImage.setY(y + random.nextInt(range) - bmpHeight / 2);
        animImage.setShowWidth(bmpWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // Lifts the leaf by a relative 300 over its lifetime.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(300));
        setAnim(yAnim, duration);
        animators.add(yAnim);
        //消失
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        setAnim(alphaAnim, duration);
        animators.add(alphaAnim);

        // Rotates from 0 to a random 0–44. A repeat count of 1 plays the rotation a second time
        // right after the first.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextInt(45));
        rotateAnim.setDuration(duration);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        //循环 Infinite是无限
        rotateAnim.setRepeatCount(1);
        animators.add(rotateAnim);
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
        return ("LeafAnimPart").hashCode();
    }
}
