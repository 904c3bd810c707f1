/*
 * Touch-driven overlay that spawns bats rising from the bottom of the canvas, each cycling through
 * two asset frames. The bitmaps sit in a static array shared by all instances. They are loaded
 * only when addCreateObjectRecord returns true and recycled only when delCreateObjectRecord
 * returns true. onTouch spawns on the first touch, then at most once per duration/20 of touch
 * time. Each bat gets a random width and start delay, and an x from a four-step cycle of canvas
 * quarters. It has a linear rise and shrink over exactly duration, plus an endlessly repeating
 * frame animation.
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

public class BatFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/bat/bat_01.png",
            "frame/bat/bat_02.png"
    };

    /**
     * Shared across instances; the base class's create and delete record calls decide when it is
     * filled and cleared.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    /**
     * Cycles 0 to 3 to pick the horizontal quarter of the next bat.
     */
    private int flag = 0;//方位标志
    private boolean isFirst = true;

    public BatFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(BatFramePart.class)) {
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

        // Spaces spawns by duration/20, and Math.abs lets a backward time jump trigger a spawn as
        // well.
        if (Math.abs(time - lastAddTime) > duration / 20) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BatFramePart.class)) {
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
        for (int i = 0; i < bmps.length; i++) {
            list.add(bmps[i]);
        }
        animImage.setImages(list);

        // The start is delayed 0 to 199 past the touch; the lifetime equals duration exactly.
        long st = localTime + random.nextInt(200);
        long et = st + duration;

        long ct = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);

        int width = (int) canvasWidth;

        // Not a canvas height: this is 20 relative units, used as the random range for extra
        // width, so it must be positive.
        int height = getIValueFromRelative(20);

        // If getIValueFromRelative returns 150 and 20 for those inputs, varyW lies between 150 and
        // 169.
        int varyW = getIValueFromRelative(150) + random.nextInt(height);
        // Quarters go first, third, second, fourth. Subtracting varyW/2 centers the bat on the
        // chosen x. canvasWidth must be at least 4 so that width/4 is a valid nextInt bound.
        if (flag == 0) {
            animImage.setX(random.nextInt(width / 4) - varyW / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(width / 2 + random.nextInt(width / 4) - varyW / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(width / 4 + random.nextInt(width / 4) - varyW / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(width * 3 / 4 + random.nextInt(width / 4) - varyW / 2);
            flag = 0;
        }

        animImage.setShowWidth(varyW);
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        // The bat narrows by 20 relative units while y runs from the bottom edge to 300 units
        // above zero, both linearly over the lifetime.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", varyW, varyW - getIValueFromRelative(20));
        setAnim(widthAnim, ct);
        anims.add(widthAnim);

        //y动画
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, -getIValueFromRelative(300));
        setAnim(yAnim, ct);
        anims.add(yAnim);

        // Steps bmpIndex from 0 toward 2 every 400 and restarts without end, independent of the
        // lifetime animations.
        ObjectAnimator bmpAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
        bmpAnim.setDuration(400);
        bmpAnim.setInterpolator(new LinearInterpolator());
        bmpAnim.setRepeatCount(ValueAnimator.INFINITE);
        bmpAnim.setRepeatMode(ValueAnimator.RESTART);
        anims.add(bmpAnim);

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
        // Every bat instance returns this same fixed hash.
        return "bat".hashCode();
    }
}
