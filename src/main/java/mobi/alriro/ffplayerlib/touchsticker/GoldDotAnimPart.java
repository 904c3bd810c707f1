/*
 * Sprays tinted gold dots around a touch. Each spawning sample adds ten small copies of one shared
 * bitmap, each slightly offset, drifting, widening, brightening and fading. Bursts are throttled
 * to once per duration/40 of dt. The static bitmap is loaded and recycled under the per-class
 * record calls, and endTime is raised to the absolute end of the latest dot.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class GoldDotAnimPart extends AbsTouchAnimPart {
    /**
     * Hex RGB strings; one is picked at random per dot and split into channels.
     */
    private String[] colors = {"FEE253"};
    private static Bitmap bmp;

    public GoldDotAnimPart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(GoldDotAnimPart.class)) {
            bmp = BitmapUtils.loadAssetBitmap(context.getResources(), "touchanim/colorstar/03.png");
        }
    }

    @Override
    protected void onTouch(float x, float y, long dt) {

        // Ten dots per spawn; with duration 2000, a new burst comes only once dt is more than 50
        // past the last.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, dt - startTime);
            }
            isFirst = false;
            lastAddTime = dt;
        }

        if (Math.abs(dt - lastAddTime) > duration / 40) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, dt - startTime);
            }
            lastAddTime = dt;
        }

    }


    @Override
    public void onRelease() {
        if(delCreateObjectRecord(GoldDotAnimPart.class)) {
            // bmp is nulled only when it is recycled here, after which addAnimImage returns
            // without adding dots.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long currentDt) {
        if (bmp == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpsOne = new ArrayList<>();
        bmpsOne.add(bmp);
        animImage.setImages(bmpsOne);

        int cidx = random.nextInt(colors.length);
        // Each pair of hex digits becomes a 0..1 channel: FE gives 254/255 ≈ 0.996, E2 gives ≈
        // 0.886 and 53 gives ≈ 0.325.
        float r = Integer.valueOf(colors[cidx].substring(0, 2), 16) / 255f;
        float g = Integer.valueOf(colors[cidx].substring(2, 4), 16) / 255f;
        float b = Integer.valueOf(colors[cidx].substring(4, 6), 16) / 255f;
        animImage.setRGB(r, g, b);

        // Start jitters by 0 to duration/40-1, so duration must be at least 40 or nextInt throws;
        // subtracting a value in -200..-101 makes the lifetime duration+101 to duration+200.
        long startAt = currentDt + (random.nextInt((int) duration / 40));
        long endAt = startAt + duration - (random.nextInt(100) - 200);
        if (endTime < startTime + endAt) {
            endTime = startTime + endAt;
        }
        long delta = endAt - startAt;
        animImage.setStartTime(startAt);
        animImage.setEndTime(endAt);
        int diffRadius = getIValueFromRelative(20);
        int width = getIValueFromRelative(5) + random.nextInt(getIValueFromRelative(5));
        float dw = width;
        int height = Math.round(dw / animImage.getWhScale());

        // The random offset of 0 to diffRadius-1 is only added, so dots spread toward larger x and
        // y from the touch.
        animImage.setX(x + random.nextInt(diffRadius) - width / 2);
        animImage.setY(y + random.nextInt(diffRadius) - height / 2);
        animImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<>();

        // Width grows by up to diffRadius-1, while x and y each drift from minus the relative 50
        // to just under plus the relative 50.
        ObjectAnimator animw = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{dw, dw + random.nextInt(diffRadius)});
        setAnim(animw, delta);
        animators.add(animw);

        ObjectAnimator animy = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100))});
        setAnim(animy, delta);
        animators.add(animy);
        ObjectAnimator animx = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100))});
        setAnim(animx, delta);
        animators.add(animx);
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 250, 240, 0});
        setAnim(alpha, delta);
        animators.add(alpha);
        // Brightness eases from 70 to either 80 or 90, picked at random.
        ObjectAnimator brightness = ObjectAnimator.ofInt(animImage, "brightness", new int[]{70, random.nextInt(2) == 0 ? 80 : 90});
        brightness.setDuration(delta);
        brightness.setInterpolator(new DecelerateInterpolator());
        brightness.setRepeatCount(0);
        animators.add(brightness);

        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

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
        return "GoldDotAnimPart".hashCode();
    }
}
