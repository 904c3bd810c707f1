/*
 * Emits purple flame sprites at touch points. The constructor loads the flame and fog textures
 * into a static array that all instances share, onTouch adds two sprites whenever the touch time
 * has moved on, and onRelease recycles and clears that array. Sprites built here use only bmps[0],
 * the flame. Each sprite rises on a near-vertical path leaning randomly left or right, growing
 * slightly, spinning and fading. Its start and stop times, relative to startTime, can stretch the
 * inherited endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class PurpleFireAnimPart extends AbsTouchAnimPart {

    private static String[] paths={
            "touchanim/fire/tex_fire_flame_purple.png",
            "touchanim/fire/tex_fullscreen_fog.png"
    };
    private static Bitmap[] bmps =new Bitmap[paths.length];

    public PurpleFireAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Bitmaps load only when the record call returns true; otherwise the existing static
        // contents are used.
        if(addCreateObjectRecord(PurpleFireAnimPart.class)){
        for (int i = 0; i < paths.length; i++) {
            synchronized (bmps){
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }}
    }


    @Override
    protected void onTouch(float x, float y, long addTime) {
        // Calls that repeat the previous timestamp add nothing; any other call adds two flames.
        if (Math.abs(addTime - lastAddTime) >= 1) {
            for (int i = 0; i < 2; i++) {
                addFireAnim(x, y, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared slots only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(PurpleFireAnimPart.class)){
        for (Bitmap bitmap : bmps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }}

    private void addFireAnim(float x, float y, long beginTime) {
        if(bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bmps[0]);
        animImage.setImages(images);
        // Random start delay of 0 to 99.
        beginTime += random.nextInt(100);
        // The lifetime is duration plus a draw in [0, 2*duration), so duration 500 gives between
        // 500 and 1499.
        long stopTime = beginTime + duration + random.nextInt((int) duration * 2);
        // Extends the absolute endTime so it covers this flame's stop.
        if (endTime < startTime + stopTime) {
            endTime = startTime + stopTime;
        }
        long duration1 = stopTime - beginTime;
        animImage.setStartTime(beginTime);
        animImage.setEndTime(stopTime);
        animImage.setAlpha(255);
        int defShowWidth = getIValueFromRelative(100f);
        int showWidth = defShowWidth;
        // Height here is width multiplied by getWhScale; the next two lines centre the sprite on
        // the touch.
        int showHeight = Math.round(showWidth * animImage.getWhScale());
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        // 影响view x, y的值
        int angle = random.nextInt(10) + 80;
        // Travel distance is r(500) plus up to another r(500).
        int move = getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(500));
        // With the angle between 80 and 89 degrees, cos is at most about 0.17, so sideways travel
        // is small and its sign is random; angle 85 with move 600 gives about 52.
        double xMove = Math.cos(Math.toRadians(angle)) * move * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        // sin is close to 1, about 598 for the same values; the y animator subtracts it, so flames
        // rise on the y-down canvas.
        double yMove = Math.sin(Math.toRadians(angle)) * move;
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(xMove));
        xAnim.setDuration(duration1);
        xAnim.setInterpolator(new LinearInterpolator());
        xAnim.setRepeatCount(0);
        animators.add(xAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - Math.round(yMove));
        yAnim.setDuration(duration1);
        // The accelerating interpolator makes the rise speed up over the lifetime.
        yAnim.setInterpolator(new AccelerateInterpolator());
        yAnim.setRepeatCount(0);
        animators.add(yAnim);
        // 影响imageview 大小的值,延迟放大

        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", defShowWidth-10, showWidth);
        // Grows from defShowWidth-10 to full width in the first quarter of the lifetime; the 10 is
        // not passed through getIValueFromRelative.
        widthAnim.setDuration(duration1/4);
        widthAnim.setInterpolator(new LinearInterpolator());
        widthAnim.setRepeatCount(0);
        animators.add(widthAnim);


        // Alpha falls from 250 to 0 with the decelerating setAnim, so most of the fade happens
        // early.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 250, 0);
        setAnim(alphaAnim, duration1);
        animators.add(alphaAnim);
        // Total spin is 360 to 959 degrees, decelerating.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360 + random.nextInt(600));
        rotationAnim.setDuration(duration1);
        rotationAnim.setInterpolator(new DecelerateInterpolator());
        // A repeat count of 1 plays the rotation a second time, each run lasting duration1.
        rotationAnim.setRepeatCount(1);
        animators.add(rotationAnim);
        // Brightness eases from 90 down to 0 or 20.
        ObjectAnimator brightnessAnim = ObjectAnimator.ofInt(animImage, "brightness", 90, random.nextInt(2) == 0 ? 0 : 20);
        brightnessAnim.setDuration(duration1);
        brightnessAnim.setInterpolator(new DecelerateInterpolator());
        brightnessAnim.setRepeatCount(0);
        animators.add(brightnessAnim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
    /**
     * Unlike the helpers in the sibling parts, this one applies a decelerating interpolator.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }
    /**
     * Every instance of this class returns the same hash code.
     */
    @Override
    public int hashCode() {
        return "PurpleFireAnimPart".hashCode();
    }
}
