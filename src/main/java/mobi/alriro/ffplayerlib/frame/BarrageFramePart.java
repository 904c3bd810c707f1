/*
 * Touch-driven overlay that spawns images scrolling right to left, each picked at random from
 * eleven asset PNGs. The bitmaps sit in a static array shared by all instances. They are loaded
 * only when addCreateObjectRecord returns true and recycled only when delCreateObjectRecord
 * returns true. onTouch spawns on the first touch, then at most once per duration/20 of touch
 * time. Each image gets a short random start delay and a lifetime a little over duration. It also
 * gets a per-image width and a vertical band from a six-step cycle, and is animated along x while
 * its width shrinks.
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

public class BarrageFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/barrage/01.png", "frame/barrage/02.png", "frame/barrage/03.png",
            "frame/barrage/04.png", "frame/barrage/05.png", "frame/barrage/06.png",
            "frame/barrage/07.png", "frame/barrage/08.png", "frame/barrage/09.png",
            "frame/barrage/10.png", "frame/barrage/11.png", 
    };

    /**
     * Shared across instances; the base class's create and delete record calls decide when it is
     * filled and cleared.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    /**
     * Cycles 0 to 5 to pick the vertical band of the next image.
     */
    private int flag = 0;//方位标志
    private boolean isFirst = true;

    public BarrageFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(BarrageFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        if (isFirst) {
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // Spaces spawns by duration/20; for example, a duration of 4000 allows one per 200.
        // Math.abs lets a backward time jump trigger a spawn too.
        if (Math.abs(time - lastAddTime) > duration / 20) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BarrageFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }

            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long localTime) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> list = new ArrayList<Bitmap>();
        int index = random.nextInt(bmps.length);
        list.add(bmps[index]);
        animImage.setImages(list);

        // nextInt(100) - 200 lies between -200 and -101, so subtracting it adds 101 to 200. A
        // duration of 5000 gives a lifetime of 5101 to 5200 after a start delay of 0 to 149.
        long st = localTime + random.nextInt(150);
        long et = st + duration - (random.nextInt(100) - 200);

        long ct = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);

        // Clamped to 20 so that height/6 is at least 3 and every nextInt bound below is positive.
        int height = (int) canvasHeight;
        if (height < 20) {
            height = 20;
        }

        int width;
        // Widths are per image, in relative units; indices 1, 4, 5 and 6 use the default of 285.
        if (index == 0) {
            width = getIValueFromRelative(233);
        } else if (index == 2) {
            width = getIValueFromRelative(348);
        } else if (index == 3) {
            width = getIValueFromRelative(320);
        } else if (index == 7) {
            width = getIValueFromRelative(411);
        } else if (index == 8) {
            width = getIValueFromRelative(76);
        } else if (index == 9) {
            width = getIValueFromRelative(95);
        } else if (index == 10) {
            width = getIValueFromRelative(82);
        } else {
            width = getIValueFromRelative(285);
        }

        int endWidth = width - getIValueFromRelative(20);
        // varyH is the width divided by the image's getWhScale value, rounded. Only the bottom
        // band subtracts it, lifting that image by this amount.
        float varyScale = width / animImage.getWhScale();
        int varyH = Math.round(varyScale);
        // Bands run top, middle, second sixth, two thirds, third, bottom, so consecutive images
        // alternate between the upper and lower halves.
        if (flag == 0) {
            animImage.setY(random.nextInt(height / 6));
            flag = 1;
        } else if (flag == 1) {
            animImage.setY(height / 2 + random.nextInt(height / 6));
            flag = 2;
        } else if (flag == 2) {
            animImage.setY(height / 6 + random.nextInt(height / 6));
            flag = 3;
        } else if (flag == 3) {
            animImage.setY(height * 2 / 3 + random.nextInt(height / 6));
            flag = 4;
        } else if (flag == 4) {
            animImage.setY(height / 3 + random.nextInt(height / 6));
            flag = 5;
        } else if (flag == 5) {
            animImage.setY(height * 5 / 6 + random.nextInt(height / 6) - (varyH));
            flag = 0;
        }

        animImage.setShowWidth(width);
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        // Over the same lifetime, the width drops by 20 relative units and x runs from the right
        // edge to 300 units left of zero, both linearly.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, endWidth);
        setAnim(widthAnim, ct);
        anims.add(widthAnim);

        //x动画
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, -getIValueFromRelative(300));
        setAnim(xAnim, ct);
        anims.add(xAnim);

        animImage.setAlpha(255);
        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every barrage instance returns this same fixed hash.
        return "barrage".hashCode();
    }
}
