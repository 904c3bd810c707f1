/*
 * Spawns bursts of falling egg images and small gold hearts in response to touches. The first
 * touch, and then any touch more than duration/2 after the last burst, adds six large images from
 * the first six bitmaps and twelve small ones from the last three. Each image gets a random
 * delayed start, a slot from four rotating horizontal bands, a linear fall, and a late fade. The
 * bitmaps are a static array shared by all instances. They are loaded when addCreateObjectRecord
 * returns true and recycled when delCreateObjectRecord returns true.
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
 * 触摸爱心效果
 */
public class EggFramePart extends AbsTouchAnimPart {


    private long lastAddTime;

    private boolean isFirst;

    private static Bitmap[] bmps;
    /**
     * Indexes 0 to 5 are the large images and 6 to 8 the small ones; addAnimImage relies on this
     * split.
     */
    private static String[] paths = {
            "frame/egg/01.webp",
            "frame/egg/02.webp",
            "frame/egg/03.webp",
            "frame/egg/04.webp",
            "frame/egg/05.webp",
            "frame/egg/06.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp",
    };

    static {
        bmps = new Bitmap[paths.length];
    }

    private int flag = 0;

    public EggFramePart(Context context, long startTime) {
        super(context, startTime);
        isFirst = true;

        if (addCreateObjectRecord(EggFramePart.class)) {

            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {

        if (isFirst) {

            // A d of 0 asks for a large image and a d of 1 for a small one.
            for (int i = 0; i < 6; i++) {
                addAnimImage(currentTime - startTime, 0);
            }

            for (int i = 0; i < 12; i++) {
                addAnimImage(currentTime - startTime, 1);
            }

            isFirst = false;
            lastAddTime = currentTime;
        }

        if (Math.abs(currentTime - lastAddTime) > duration/2) {//多长时间产生一个
            for (int i = 0; i < 6; i++) {
                addAnimImage(currentTime - startTime, 0);
            }

            for (int i = 0; i < 12; i++) {
                addAnimImage(currentTime - startTime, 1);
            }

            lastAddTime = currentTime;
        }
    }

    @Override
    public void onRelease() {

        if (delCreateObjectRecord(EggFramePart.class)) {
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

    /**
     * clickTime is relative to startTime; d picks both the size class and the bitmap range.
     */
    private void addAnimImage(long clickTime, int d) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index;

        if (d == 0) {
            index = random.nextInt(6);//随机数
        } else {
            int temp = random.nextInt(3);//0 1 2
            index = 6 + temp;
        }

        list.add(bmps[index]);
        animImage.setImages(list);
        // The cast applies before the division, so duration must be 2 or more to give nextInt a
        // positive bound. The added delay is always below duration/2.
        long add = random.nextInt((int) duration / 2);
        clickTime += add;//时间要加上duration/2以内的随机数

        long start = clickTime;
        long end = start + duration;//生命周期长度设置

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        //随机x

        int w_width = getIValueFromRelative(1080);

        int r;

        if (d == 0) {
            r = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(20));//r-->100~120
        } else {
            r = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(10));//r-->10~20
        }

        // Bands come from a fixed relative 1080 width, not the canvas width. flag is shared by
        // both sizes, so one 18-image burst walks the four bands four and a half times.
        if (flag == 0) {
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

        int temp = getIValueFromRelative(300);
        // Each image falls linearly over the full duration, from a relative 300 above the top to a
        // relative 600 down.
        ObjectAnimator translateAnimY = ObjectAnimator.ofFloat(animImage, "y",
                -temp, getIValueFromRelative(600));
        setAnim(translateAnimY, duration);
        valueAnimators.add(translateAnimY);

        // With six keyframes, the fade takes the last fifth of the animated fraction. Under the
        // decelerate curve 1-(1-t)^2, that fraction passes 0.8 at about 55% of the duration, so
        // the image stays opaque until then.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255,255,0);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setRepeatCount(0);
        valueAnimators.add(alphaAnim);


        animImage.setAlpha(255);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }


    private void setAnim(ObjectAnimator valueAnimator, long duration) {
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        //-1表示一直重复，0表示不重复。
        valueAnimator.setRepeatCount(0);
    }


    @Override
    public int hashCode() {
        return "EggFramePart".hashCode();
    }


}
