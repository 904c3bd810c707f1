/*
 * Makes images rise and fade in while touch input continues. onTouch adds bursts of ten AnimImage
 * objects through addAnimImage. Each image gets one of fifteen asset bitmaps shown at 80% of its
 * width, a staggered start, an upward y animator and a fade-in alpha animator. The bitmaps live in
 * a static array shared by every instance. They are loaded only when addCreateObjectRecord returns
 * true, and recycled and nulled only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class MotherLoveFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{"frame/motherlove/01.png",
            "frame/motherlove/02.png",
            "frame/motherlove/03.webp",
            "frame/motherlove/04.webp",
            "frame/motherlove/05.webp",
            "frame/motherlove/06.webp",
            "frame/motherlove/07.webp",
            "frame/motherlove/08.webp",
            "frame/motherlove/09.webp",
            "frame/motherlove/10.png",
            "frame/motherlove/11.webp",
            "frame/motherlove/12.webp",
            "frame/motherlove/13.webp",
            "frame/motherlove/14.png",
            "frame/motherlove/15.webp",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    private boolean isFirst = true;
    private long lastAddTime;
    /**
     * Slot counter cycling 0 to 3, so x positions fall in the first, third, second and fourth
     * quarter of a 1080-relative width in turn.
     */
    private int flag;
    public MotherLoveFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(MotherLoveFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        if (isFirst) {
            int num = 10;
            for (int i = 0; i < num; i++) {
                addAnimImage(time - startTime, 0);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // Later bursts need a gap over duration/2 from the previous one, for example over 1500
        // when duration is 3000. The first call adds nothing here because lastAddTime was just
        // set.
        if (Math.abs(time - lastAddTime) > duration / 2) {
            int num = 10;
            for (int i = 0; i < num; i++) {
                addAnimImage(time - startTime, 0);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(MotherLoveFramePart.class)) {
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

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long delayTime, int type) {

        if (bmps == null) {
            return;
        }
        int index;

        AnimImage image = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<Bitmap>();
        // Type 0 picks any of the fifteen bitmaps; any other type picks index 6, 7 or 8.
        if (type == 0) {
            index = random.nextInt(paths.length);//随机选择一个
        } else {
            index = random.nextInt(3) + 6;
        }

        // Skips the image when its slot in the shared array was nulled or recycled by onRelease.
        if (bmps[index] == null || bmps[index].isRecycled()) return;
        bmpList.add(bmps[index]);

        image.setImages(bmpList);
        long startTime1;
        long endTime1;
        // The start is delayed by a random amount below duration/2, cast before dividing. duration
        // must be at least 2, or nextInt receives a zero bound and throws.
        startTime1 = delayTime + random.nextInt((int) duration / 2);
        endTime1 = startTime1 + duration ;
        image.setStartTime(startTime1);
        image.setEndTime(endTime1);

        // Width comes from getIValueFromRelative(1080), not from the canvas width, so slot
        // positions follow the relative scale.
        int width = getIValueFromRelative(1080);

        // Shown width is 80% of the bitmap's pixel width, so 200 becomes 160; half of it is
        // subtracted below to centre the image on its slot point.
        int itemWith = Math.round(bmpList.get(0).getWidth() * 0.8f);

        if (flag == 0) {
            image.setX(random.nextInt(width / 4) - itemWith / 2);
            flag = 1;
        } else if (flag == 1) {
            image.setX((width / 2) + random.nextInt(width / 4) - itemWith / 2);
            flag = 2;
        } else if (flag == 2) {
            image.setX((width / 4) + random.nextInt(width / 4) - itemWith / 2);
            flag = 3;
        } else if (flag == 3) {
            image.setX((width * 3 / 4) + random.nextInt(width / 4) - itemWith / 2);
            flag = 0;
        }

        image.setShowWidth(itemWith);

        List<ValueAnimator> animatList = new ArrayList<ValueAnimator>();
        ObjectAnimator valueAnimator;

        // y moves from getIValueFromRelative(600) up to above the top, linearly over the full
        // duration.
        valueAnimator = ObjectAnimator.ofFloat(image, "y", new float[]{getIValueFromRelative(600), -getIValueFromRelative(300)});
        setAnim(valueAnimator, duration);
        animatList.add(valueAnimator);

        // Six evenly spaced keyframes make alpha climb from 0 to 255 in the first fifth of the
        // interpolated fraction and then hold. Under the decelerating curve 1-(1-t)^2, that fifth
        // is reached near t = 0.106, so the fade-in takes about 10.6% of duration.
        valueAnimator = ObjectAnimator.ofInt(image, "alpha", new int[]{0, 255, 255, 255, 255, 255});
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setRepeatCount(0);
        animatList.add(valueAnimator);

        // Starting at 0 keeps the image invisible until its alpha animator raises it.
        image.setAlpha(0);
        image.setAnimators(animatList);
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator valueAnimator, long time) {
        valueAnimator.setDuration(time);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "EggFramePart".hashCode();
    }
}
