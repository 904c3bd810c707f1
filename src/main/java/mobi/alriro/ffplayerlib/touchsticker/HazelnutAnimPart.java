/*
 * Emits single images that rise straight up from each touch point while switching between two
 * shared frames and fading out. Both frames sit in a static array shared across instances. They
 * are loaded when addCreateObjectRecord reports true, and recycled and cleared when
 * delCreateObjectRecord reports true. onTouch spawns one image at the first touch and then
 * whenever more than an eighth of duration has passed. addAnimImage gives each image a slightly
 * randomized lifetime, extends endTime to cover it and attaches fade, rise and frame-switching
 * animators.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class HazelnutAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "touchanim/hazelnut/01.png",
            "touchanim/hazelnut/02.png"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public HazelnutAnimPart(Context context, long maxTime) {
        super(context, maxTime);
        if(addCreateObjectRecord(HazelnutAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currTime) {
        if(isFirst){
            addAnimImage(x, y, currTime - startTime);
            isFirst = false;
            this.lastAddTime = currTime;
        }
        // With duration 800, a new image appears only after more than 100 ms.
        if(Math.abs(currTime - lastAddTime) > (duration / 8)){
            addAnimImage(x, y, currTime - startTime);
            this.lastAddTime = currTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HazelnutAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Nulling the slots keeps the shared array from holding references to recycled
            // bitmaps.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long currTime) {
        if(bmps==null)return;
        AnimImage animImage = new AnimImage(context);
        // Both frames go into the image's list so that bmpIndexAnim can switch between them.
        List<Bitmap> bmpList = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            bmpList.add(bmps[i]);
        }
        animImage.setImages(bmpList);
        int bmpWidth = getIValueFromRelative(143);
        int bmpHeight = bmpWidth;
        // Example with duration 800: start is 0–99 ms after the touch. The subtracted term ranges
        // from -200 to -101, so the lifetime is 901–1000 ms.
        long start = currTime + random.nextInt((int) duration / 8);
        long end = start + duration - (random.nextInt(100) - 200);
        if(endTime < startTime + end){
            endTime = startTime + end;
        }
        long duration = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        // The height stays at a relative 143, and the width is recomputed from it using
        // getWhScale.
        bmpWidth = Math.round(bmpHeight * animImage.getWhScale());
        animImage.setX(x - bmpWidth / 2);
        animImage.setY(y - bmpHeight / 2);
        animImage.setShowWidth(bmpWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // The extra keyframes keep the image near full opacity for most of its life before the
        // final drop to 0.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        setAnim(alphaAnim, duration);
        animators.add(alphaAnim);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(300));
        setAnim(yAnim, duration);
        animators.add(yAnim);
        // 循环切换帧图片
        ObjectAnimator bmpIndexAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
        bmpIndexAnim.setDuration(400);
        bmpIndexAnim.setInterpolator(new LinearInterpolator());
        //循环 Infinite是无限
        bmpIndexAnim.setRepeatCount(ObjectAnimator.INFINITE);
        bmpIndexAnim.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(bmpIndexAnim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        //循环 Infinite是无限
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return ("HazelnutAnimPart").hashCode();
    }
}
