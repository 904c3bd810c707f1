/*
 * Adds falling turkey images while touches continue, picking one of three statically shared
 * bitmaps at random for each. The base class's create and delete record calls decide which
 * constructor loads the three bitmaps and which onRelease recycles them and clears the array
 * slots. onTouch limits how often images are added. addAnimImage sets each image's random start
 * delay, its random width and its horizontal slot from the per-instance flag cycle. It also adds
 * linear shrink and fall animators.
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

public class TurkeyFramePart extends AbsTouchAnimPart {

    private static String[] paths = {"frame/turkey/img_turkey_01.png", "frame/turkey/img_turkey_02.png", "frame/turkey/img_turkey_03.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    private int flag = 0;// which of six horizontal slots the next image uses
    private boolean isFirst = true;

    public TurkeyFramePart(Context context, long startTime) {
        super(context, startTime);

        if (addCreateObjectRecord(TurkeyFramePart.class)) {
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
        // New images come much more often than the snowman's: one is added once more than a
        // twentieth of duration has passed since the last.
        if (Math.abs(time - lastAddTime) > duration / 20) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TurkeyFramePart.class)) {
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

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        int position = random.nextInt(bmps.length);
        bitmapList.add(bmps[position]);
        animImage.setImages(bitmapList);
        final long RANDOM_TIME = 150;
        // The start time is delayed by a random 0 to 149, so images added together do not move in
        // step.
        long startTime = time + random.nextInt((int) RANDOM_TIME);
        long endTime = startTime + duration;
        long auAnimDuration = (endTime - startTime);
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        int offsetWidth;
        // random.nextInt needs a positive bound. Clamping to at least 20 keeps oriWidth / 6 at 3
        // or more, and trioffset must likewise be positive.
        int oriWidth = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;//画布宽
        int trioffset = getIValueFromRelative(20);
        // The third bitmap gets a base width of 129 relative units and the others 119, each plus a
        // random extra below trioffset.
        if (position == 2) {
            offsetWidth = getIValueFromRelative(129) + random.nextInt(trioffset);
        } else {
            offsetWidth = getIValueFromRelative(119) + random.nextInt(trioffset);
        }
        int posX;
        float oriRadius = offsetWidth;
        float mRadius = offsetWidth;
        int h = Math.round(mRadius / animImage.getWhScale());
        // The flag cycles through six bands, each a sixth of the width, in the order 0, 3, 1, 4,
        // 2, 5, so successive images alternate between the left and right halves. With oriWidth
        // 720 the bands start at 0, 360, 120, 480, 240 and 600. Each x is then shifted left by h /
        // 2.
        if (flag == 0) {
            posX = random.nextInt(oriWidth / 6) - h / 2;
            animImage.setX(posX);
            flag = 1;
        } else if (flag == 1) {//中
            posX = oriWidth / 2 + random.nextInt(oriWidth / 6) - h / 2;
            animImage.setX(posX);
            flag = 2;
        } else if (flag == 2) {
            posX = oriWidth / 6 + random.nextInt(oriWidth / 6) - h / 2;
            animImage.setX(posX);
            flag = 3;
        } else if (flag == 3) {
            posX = oriWidth * 2 / 3 + random.nextInt(oriWidth / 6) - h / 2;
            animImage.setX(posX);
            flag = 4;
        } else if (flag == 4) {
            posX = oriWidth / 3 + random.nextInt(oriWidth / 6) - h / 2;
            animImage.setX(posX);
            flag = 5;
        } else if (flag == 5) {
            posX = oriWidth * 5 / 6 + random.nextInt(oriWidth / 6) - h / 2;
            animImage.setX(posX);
            flag = 0;
        }
        animImage.setShowWidth(oriRadius);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // The width shrinks linearly by 20 relative units over the image's lifetime.
        ObjectAnimator oScale = ObjectAnimator.ofFloat(animImage, "showWidth",
                new float[]{oriRadius, mRadius - getIValueFromRelative(20)});
        setAnim(oScale, auAnimDuration);
        animators.add(oScale);

        // Over the same span, the image falls from 160 relative units above the canvas to 300
        // below its bottom edge.
        ObjectAnimator oy = ObjectAnimator.ofFloat(animImage, "y",
                new float[]{-getIValueFromRelative(160), canvasHeight + getIValueFromRelative(300)});
        setAnim(oy, auAnimDuration);
        animators.add(oy);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator o, long d) {
        o.setDuration(d);
        o.setInterpolator(new LinearInterpolator());
        o.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "turkey".hashCode();
    }
}
