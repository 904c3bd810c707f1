/*
 * Drops a random flower bitmap at the touch point. The first touch adds one at once, and later
 * events add at most one every 100 ms. Each flower stays where it lands, fades in, holds, then
 * fades out. The eight bitmaps are static and shared, loaded and recycled under the base class's
 * record checks, and each new flower stretches endTime so the part lasts until its last flower
 * ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class FlowerAnimPart extends AbsTouchAnimPart {
    private static String[] paths = {"touchanim/flower/01.png",
            "touchanim/flower/02.png",
            "touchanim/flower/03.png",
            "touchanim/flower/04.png",
            "touchanim/flower/05.png",
            "touchanim/flower/06.png",
            "touchanim/flower/07.png",
            "touchanim/flower/08.png",
    };
    /**
     * bmps[i] comes from paths[i]. The index also decides the flower's size in addAnimImage.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public FlowerAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(FlowerAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long eventTime) {
        // The first event adds a flower without throttling and sets lastAddTime. The check below
        // then sees a zero gap, so it adds no second flower.
        if (isFirst) {
            addAnimImage(x, y, eventTime - startTime);
            isFirst = false;
            lastAddTime = eventTime;
        }
        if (Math.abs(eventTime - lastAddTime) >= 100) {
            addAnimImage(x, y, eventTime - startTime);
            lastAddTime = eventTime;
        }

    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared bitmaps only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(FlowerAnimPart.class)) {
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

    private void addAnimImage(float x, float y, long eventTime) {

        if (bmps == null) {
            return;
        }
        // Each of the eight bitmaps has an equal chance.
        int bmpIndex = random.nextInt(bmps.length);

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bmps[bmpIndex]);
        animImage.setImages(images);

        long s = eventTime;
        // Every flower lives 1.5 × duration, for example 1500 ms for a duration of 1000.
        long e = s + duration + duration/2;
        if (endTime < (startTime + e)) {
            endTime = startTime + e;
        }
        long relativeDuration = e - s;
        animImage.setStartTime(s);
        animImage.setEndTime(e);

        int showWidth ;
        // Indices 0 to 4 draw at a relative size of 150, 5 and 6 at 110, and 7 at 90.
        if(bmpIndex < 5) {
            showWidth = getIValueFromRelative(150);
        }else if(bmpIndex == 5 || bmpIndex ==6) {
            showWidth = getIValueFromRelative(110);
        }else {
            showWidth = getIValueFromRelative(90);
        }
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> lists = new ArrayList<ValueAnimator>();


        // Ten 255 keyframes followed by 0 are spaced evenly, so alpha only starts to drop in the
        // last tenth of this animator's interpolated progress. It runs for relativeDuration minus
        // the 600 ms of the fade-in below; a 1500 ms life leaves 900 ms.
        ObjectAnimator animY = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255,255, 255,255,255, 255,255, 255,255,255,0});
        setAnim(animY, relativeDuration-600);

        ObjectAnimator tanim = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
        setAnim(tanim, 600);

        // Both alpha animators, fade-in first, go into one LinearPlayAnimator, which becomes the
        // image's only animator.
        LinearPlayAnimator playAnimator = new LinearPlayAnimator(tanim, animY);

        lists.add(playAnimator);

        animImage.setAnimators(lists);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // All FlowerAnimPart instances share one hash code.
        return "FlowerAnimPart".hashCode();
    }
}
