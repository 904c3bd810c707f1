/*
 * Drops a glass image at the touch point that fades out in place over exactly duration, adding at
 * most one new image per duration interval. Bitmaps are static and shared, loaded and recycled
 * under the per-class record calls. Image times are relative to startTime, while endTime is raised
 * to the absolute end of the latest image.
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

public class GlassAnimPart extends AbsTouchAnimPart {
    /**
     * Two images; the index picked in addAnimImage also selects the width.
     */
    private static String[] paths = {
            "touchanim/glass/01.png",
            "touchanim/glass/02.png",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GlassAnimPart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(GlassAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long dt) {

        // The first sample adds an image; later ones only after more than duration has passed, so
        // with duration 500 a sample at lastAddTime+500 adds nothing and one at +501 adds an
        // image.
        if (isFirst) {
            addAnimImage(x, y, dt - startTime);
            isFirst = false;
            lastAddTime = dt;
        }

        if (Math.abs(dt - lastAddTime) > duration) {
            addAnimImage(x, y, dt - startTime);
            lastAddTime = dt;
        }

    }


    @Override
    public void onRelease() {
        if(delCreateObjectRecord(GlassAnimPart.class)) {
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

    private void addAnimImage(float x, float y, long currentDt) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpsOne = new ArrayList<>();
        int idx = random.nextInt(bmps.length);
        bmpsOne.add(bmps[idx]);
        animImage.setImages(bmpsOne);

        // There is no start jitter: each image lives from the touch time for exactly duration.
        long startAt = currentDt;
        long endAt = currentDt + duration;
        if (endTime < startTime + endAt) {
            endTime = startTime + endAt;
        }
        long delta = endAt - startAt;
        animImage.setStartTime(startAt);
        animImage.setEndTime(endAt);
        int width;
        // Image 0 is drawn at relative width 480 and image 1 at 300; the height is the width
        // divided by getWhScale().
        if (idx == 0) {
            width = getIValueFromRelative(480);
        } else {
            width = getIValueFromRelative(300);
        }
        float dw = width;
        int height = Math.round(dw / animImage.getWhScale());

        animImage.setX(x - width / 2);
        animImage.setY(y - height / 2);
        animImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<>();

        // Only alpha animates, falling linearly from 255 to 0; position and size stay fixed.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 250, 240, 0});
        setAnim(alpha, delta);
        animators.add(alpha);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    /**
     * Shared setup for a one-shot linear animator lasting delta.
     */
    private void setAnim(ObjectAnimator animator, long delta){
        animator.setDuration(delta);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Every instance returns the same hash, taken from a fixed string.
     */
    @Override
    public int hashCode() {
        return "GlassAnimPart".hashCode();
    }
}
