/*
 * Spawns falling, spinning gold pieces while the user touches. Each AnimImage gets one of four
 * shared bitmaps, chosen at random, and a width that depends on which bitmap was picked. It falls
 * from above the canvas to below it, shrinking slightly and rotating in a random direction. The
 * static bitmaps are loaded in the constructor only when addCreateObjectRecord returns true and
 * recycled in onRelease only when delCreateObjectRecord returns true. onTouch throttles spawning
 * into bursts, and addAnimImage rotates horizontal placement through four bands using flag.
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

public class GoldFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/gold/gold_01.webp",
            "frame/gold/gold_02.webp",
            "frame/gold/gold_03.webp",
            "frame/gold/gold_04.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GoldFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GoldFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(),
                        paths[i]);
            }
        }
    }


    private boolean isFirst = true;
    private long lastAddTime;

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch adds a single piece. Later, whenever more than duration/8 ms have passed
        // since the last spawn, a burst of ten is added; with a duration of 2000, that is ten
        // pieces per 250 ms or more of dragging.
        if (isFirst) {
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldFramePart.class)) {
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


    private int flag = 0;

    private void addAnimImage(float x, float y, long showTime) {
        if (bmps == null)
            return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // The chosen index drives both the image and the base width below, so each of the four
        // bitmaps keeps its own size class plus up to one xSpace of jitter.
        int i = random.nextInt(bmps.length);
        bitmaps.add(bmps[i]);
        animImage.setImages(bitmaps);
        // Random 0 to 199 ms start offset staggers pieces within a burst; durationTime always
        // equals duration.
        showTime += random.nextInt(200);
        long endTime = showTime + duration;
        long durationTime = endTime - showTime;
        animImage.setStartTime(showTime);
        animImage.setEndTime(endTime);
        int w = (int) canvasWidth;
        // Clamping keeps w/4 at least 5, so Random.nextInt in the band placement always gets a
        // positive bound.
        if (w < 20) w = 20;
        int xSpace = getIValueFromRelative(20);
        int width = 0;
        if (i == 0) {
            width = getIValueFromRelative(110) + random.nextInt(xSpace);
        } else if (i == 1) {
            width = getIValueFromRelative(40) + random.nextInt(xSpace);
        } else if (i == 2) {
            width = getIValueFromRelative(70) + random.nextInt(xSpace);
        } else if (i == 3) {
            width = getIValueFromRelative(35) + random.nextInt(xSpace);
        }

        // Bands start at 0, w/2, w/4 and 3w/4 in that order. With w=1080 and flag 2, x falls in
        // [270, 540) minus width/2.
        if (flag == 0) {
            animImage.setX(random.nextInt(w / 4) - width / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(w / 2 + random.nextInt(w / 4) - width / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - width / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(w / 4) - width / 2);
            flag = 0;
        }
        animImage.setShowWidth(width);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "showWidth",
                width, width - getIValueFromRelative(20));
        setAnim(xAnim, durationTime);
        animators.add(xAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
                -getIValueFromRelative(300), canvasHeight + getIValueFromRelative(300));
        setAnim(yAnim, durationTime);
        animators.add(yAnim);

        // 创建动画
        ObjectAnimator alAnim;
        // A coin flip picks clockwise or anticlockwise spin.
        if (random.nextInt(2) == 0) {
            alAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);

        } else {
            alAnim = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);

        }

        // One full turn takes half the lifetime plus 0 to 199 ms and then repeats, so a piece
        // spins about twice while falling.
        alAnim.setDuration(durationTime / 2 + random.nextInt(Math.round(200))); // 设置动画时间
        alAnim.setInterpolator(new LinearInterpolator());
        alAnim.setRepeatCount(ValueAnimator.INFINITE);
        alAnim.setRepeatMode(ValueAnimator.RESTART); // 动画每次重复，重新开始(相对于逆向REVERSE)
        animators.add(alAnim);
        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration); // 设置动画时间
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "gold".hashCode();
    }
}
