/*
 * Spawns pink star sprites at touch points for a touch sticker. The constructor loads the star
 * asset into a static bitmap array that every instance of the class shares. Each onTouch call
 * queues five AnimImage sprites into the inherited animImages list, and onRelease recycles and
 * clears the shared bitmaps. Loading and recycling happen only when addCreateObjectRecord or
 * delCreateObjectRecord return true for this class. Each sprite gets start and stop times relative
 * to startTime, then widens, drifts and fades through ObjectAnimators bound to its named
 * properties.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class PinkStarAnimPart extends AbsTouchAnimPart {

    /**
     * Asset paths are loaded in this order into bmps, and their count fixes the size of bmps and
     * the bounds of the loops below.
     */
    private static String[] paths={
            "touchanim/pinkstar/01.png"
    };
    /**
     * Static, so all instances draw from the same bitmaps; slots are null until loaded and become
     * null again after onRelease.
     */
    private static Bitmap[] bmps =new Bitmap[paths.length];
    public PinkStarAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Loads only when the record call returns true; otherwise this instance uses whatever
        // bitmaps are already in the static array.
        if(addCreateObjectRecord(PinkStarAnimPart.class)){
        for (int i = 0; i < paths.length; i++) {
            // Locks the shared static array for each slot assignment.
            synchronized (bmps){
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
            if(paths.length>2&&bmps[paths.length-1]!=null){
                for (int i = 0; i < paths.length-1; i++) {
                    Bitmap bitmap = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                    if(bitmap!=null){
                        Canvas c=new Canvas(bitmap);
                        Paint p=new Paint();
                        BlurMaskFilter bf=new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL);
                        p.setMaskFilter(bf);
                        int dLeft = (c.getWidth() - c.getWidth()/2) / 2;
                        int dTop = (c.getHeight() - c.getHeight()/2) / 2;
                        Rect src=new Rect(0,0,bmps[0].getWidth(),bmps[2].getHeight());
                        RectF dist=new RectF(dLeft, dTop, dLeft + c.getWidth()/2, dTop + c.getHeight()/2);
                        c.drawBitmap(bmps[0],src,dist,p);
                        bmps[i]=bitmap;
                    }
                }
            }
        }
    }




    @Override
    public void onTouch(float x, float y, long addTime) {
            // There is no throttle here, so every touch event adds five sprites, each with its own
            // random timing and drift.
            for (int i = 0; i < 5; i++) {
                addAnimImage(x, y, addTime - startTime);
            }
            lastAddTime = addTime;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(PinkStarAnimPart.class)){
        // Runs only when delCreateObjectRecord returns true; slots are nulled after recycling so
        // that no recycled bitmap stays reachable through the array.
        for (Bitmap bitmap : bmps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }}


    private void addAnimImage(float x, float y, long beginTime) {
        if(bmps==null){
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        // random.nextInt(1) returns 0, so i is 0, the sprite uses bmps[0] and the narrower size
        // branch below is taken.
        int i = random.nextInt(1);
        images.add(bmps[i]);

        animImage.setImages(images);

        // Delays the start by up to duration/30; duration must be at least 30, or nextInt receives
        // 0 and throws IllegalArgumentException.
        beginTime += random.nextInt((int) duration / 30);
        long stopTime = beginTime + duration;
        // Subtracting nextInt(100)-200 adds 101 to 200. For example, duration 1000 and a draw of
        // 30 give stopTime = beginTime + 1170.
        stopTime -= (random.nextInt(100)-200);
        // endTime is absolute while stopTime is relative to startTime, so startTime is added
        // before comparing; endTime only grows, to cover the latest sprite.
        if (endTime < startTime + stopTime) {
            endTime = startTime + stopTime;
        }
        // Every animator of this sprite uses this length, so they all end together at stopTime.
        long duration1 = stopTime - beginTime;
        animImage.setStartTime(beginTime);
        animImage.setEndTime(stopTime);


        // heartWidth is the random jitter range for both the size and the position of the sprite.
        int heartWidth = getIValueFromRelative(10f);
        int showWidth;
        if(i==0){
            showWidth= getIValueFromRelative(10f)+random.nextInt(heartWidth);
        }else{
            showWidth = getIValueFromRelative(43f) +random.nextInt(heartWidth);
        }
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        // Centres the sprite on the touch point, then shifts it by up to heartWidth right (and, on
        // the next line, down).
        animImage.setX(x+random.nextInt(heartWidth)-showWidth / 2);
        animImage.setY(y+random.nextInt(heartWidth)-showHeight / 2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        // ObjectAnimator finds setShowWidth by the property name; the width grows by
        // getIValueFromRelative(40f) over the lifetime.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth + getIValueFromRelative(40f));
        setAnim(widthAnim, duration1);
        animators.add(widthAnim);

        // The end offset is -r(100) plus a draw in [0, r(200)), so the sprite drifts up to r(100)
        // either way; x below works the same.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(100f) + random.nextInt(getIValueFromRelative(200f)));
        setAnim(yAnim, duration1);
        animators.add(yAnim);

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() - getIValueFromRelative(100f) + random.nextInt(getIValueFromRelative(200f)));
        setAnim(xAnim, duration1);
        animators.add(xAnim);

        // Four evenly spaced keyframes keep the sprite nearly opaque (255, 250, 240) for two
        // thirds of its life, then fade it to 0 in the last third.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0xfa, 0xf0, 0);
        setAnim(alphaAnim, duration1);
        animators.add(alphaAnim);

        // Brightness eases from 60 to either 80 or 100, with its own decelerating interpolator
        // rather than the linear one from setAnim.
        ObjectAnimator brightnessAnim = ObjectAnimator.ofInt(animImage, "brightness", 60, random.nextInt(2) == 0 ? 80 : 100);
        brightnessAnim.setDuration(duration1);
        brightnessAnim.setInterpolator(new DecelerateInterpolator());
        brightnessAnim.setRepeatCount(0);
        animators.add(brightnessAnim);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    /**
     * Shared setup for the linear, single-run animators above.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }


    /**
     * Every instance of this class returns the same hash code.
     */
    @Override
    public int hashCode() {
        return "PinkStarAnimPart".hashCode();
    }
}
