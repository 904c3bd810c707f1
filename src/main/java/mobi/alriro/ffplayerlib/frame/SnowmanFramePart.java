/*
 * Adds a large rotating snowman image to a list of touch-driven animations whenever touches come
 * far enough apart. One bitmap is held in a static field and shared by every instance. The base
 * class's create and delete record calls decide which constructor loads it and which release
 * recycles it. onTouch decides when to add an image, and addAnimImage builds each AnimImage with
 * its timing, placement and rotation animator before appending it to animImages.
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

public class SnowmanFramePart extends AbsTouchAnimPart {

    private static Bitmap bmp;
    private static String path = "frame/snowman/01.webp";
    private boolean isFirst = true;
    private long lastAddTime;

    public SnowmanFramePart(Context context, long startTime) {
        super(context, startTime);

        // The shared bitmap is loaded only when addCreateObjectRecord returns true; other
        // instances reuse the static field.
        if (addCreateObjectRecord(SnowmanFramePart.class)) {
            bmp = BitmapUtils.loadAssetBitmap(context.getResources(), path);
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {

        if (isFirst) {
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // After the first touch, a new image is added only once more than duration has passed
        // since the last one. The absolute value also catches times that move backwards.
        if (Math.abs(time - lastAddTime) > duration) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(SnowmanFramePart.class) && bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmp == null) return;
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bmp);
        animImage.setImages(bitmapList);
        animImage.setStartTime(time);
        animImage.setEndTime(time + duration);
        // The image is centred on the canvas. With canvasWidth 720 and w 1480, x is -(1480-720)/2
        // = -380, so it overhangs both sides equally. y uses the same w, which treats the image as
        // square.
        float w= getIValueFromRelative(1480);
        animImage.setX(-(w-canvasWidth)/2);
        animImage.setY(-(w-canvasHeight)/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        ObjectAnimator oalpah1 = ObjectAnimator.ofFloat(animImage, "rotate",
                new float[]{0, 360});
        oalpah1.setDuration(duration);
        oalpah1.setInterpolator(new LinearInterpolator());
        // A repeat count of 1 makes the linear 0 to 360 sweep run twice.
        oalpah1.setRepeatCount(1);
        animators.add(oalpah1);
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
        return "snowman".hashCode();
    }
}
