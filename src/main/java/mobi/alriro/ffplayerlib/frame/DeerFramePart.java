/*
 * Spawns falling deer images in response to touches. A touch that comes long enough after the last
 * spawn adds one AnimImage with a random deer bitmap. Each image gets a horizontal slot taken in
 * turn from four quarter-width bands, plus animators that shrink its width and move it from above
 * the top to below the bottom. The bitmaps live in a static array shared by all instances. They
 * are loaded when addCreateObjectRecord returns true and recycled in onRelease when
 * delCreateObjectRecord returns true.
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

public class DeerFramePart extends AbsTouchAnimPart {

    /**
     * Current time of the last spawn, which onTouch compares against to throttle spawning.
     */
    private long lastAddTime;

    private boolean isFirst;

    private static Bitmap[] bmps;
    private static String[] paths = {
            "frame/deer/deer_01.webp",
            "frame/deer/deer_02.webp",
            "frame/deer/deer_03.webp",
            "frame/deer/deer_04.webp"
    };

    static {
        bmps = new Bitmap[paths.length];
    }

    /**
     * Cycles through 0, 1, 2 and 3, so successive images use the bands starting at 0, 1/2, 1/4 and
     * 3/4 of the width.
     */
    private int flag = 0;

    public DeerFramePart(Context context, long startTime) {
        super(context, startTime);
        isFirst = true;

        if (addCreateObjectRecord(DeerFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {

        // The first touch always spawns an image, so the effect appears at once, and it starts the
        // throttle clock.
        if (isFirst) {
            addAnimImage(0, 0, currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }

        // Later spawns need more than duration/12 since the last one, measured in either direction
        // because of Math.abs. The touch coordinates are not used.
        if (Math.abs(currentTime - lastAddTime) > duration / 12) {//多长时间产生一个
            addAnimImage(0, 0, currentTime - startTime);
            lastAddTime = currentTime;
        }
    }

    @Override
    public void onRelease() {

        if (delCreateObjectRecord(DeerFramePart.class)) {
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

    private void addAnimImage(float x, float y, long clickTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = random.nextInt(bmps.length);//随机数
        list.add(bmps[index]);
        animImage.setImages(list);
        // The start is offset by 0 to 199 ms past the touch time, which is relative to startTime.
        clickTime += random.nextInt(200);//时间要加上200以内的随机数

        long start = clickTime;
        long end = start + duration;//生命周期长度设置
        long dura = end - start;//动画的生命周期

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int w_width = (int) canvasWidth;

        // Keeps w_width / 4 at 5 or more, because Random.nextInt needs a positive bound.
        if (w_width < 20) {
            w_width = 20;
        }

        //随机x

        int w = getIValueFromRelative(20);

        // The shown width is a relative 100 plus a random extra below a relative 20.
        int r = getIValueFromRelative(100);

        int rr = random.nextInt(w);
        r = r + rr;

        if (flag == 0) {
            // Subtracting r / 2 centers the image on the chosen point. For example, with w_width
            // 1000 and r 120, flag 0 gives x from -60 to 189.
            animImage.setX(random.nextInt(w_width / 4) - r / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(w_width / 2 + (random.nextInt(w_width / 4)) - r / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(w_width / 4 + (random.nextInt(w_width / 4)) - r / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(w_width * 3 / 4 + (random.nextInt(w_width / 4)) - r / 2);
            flag = 0;
        }

        animImage.setShowWidth(r);

        List<ValueAnimator> valueAnimators = new ArrayList<>();

        // The width shrinks linearly by a relative 20 over the image's life.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", r, r - getIValueFromRelative(20));
        setAnim(scaleAnim, dura);
        valueAnimators.add(scaleAnim);


        // Y runs from a relative 150 above the top to a relative 300 past the canvas bottom.
        ObjectAnimator translateAnimY = ObjectAnimator.ofFloat(animImage, "y",
                -getIValueFromRelative(150), canvasHeight + getIValueFromRelative(300));
        setAnim(translateAnimY, dura);
        valueAnimators.add(translateAnimY);

        animImage.setAlpha(255);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }


    /**
     * Settings shared by both animators: the given duration, linear timing, and a single play.
     */
    private void setAnim(ObjectAnimator valueAnimator, long duration) {
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        //-1表示一直重复，0表示不重复。
        valueAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "deer".hashCode();
    }
}
