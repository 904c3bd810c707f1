/*
 * Throws golden snow from a touch: each spawning sample adds seven tinted sprites that spin,
 * drift, widen, fade and briefly brighten, and the two larger flake images also pulse vertically.
 * The constructor loads a static bitmap set and bakes a blurred half-size copy of image 4 into the
 * middle of the others. onTouch throttles bursts to once per duration/60 of dt. addAnimImage
 * builds sprites with times relative to startTime and raises the absolute endTime. onRelease
 * recycles the shared set.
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

public class GoldSnowAnimPart extends AbsTouchAnimPart {
    /**
     * Entries 0 and 2, and entries 1 and 3, are the same asset, which doubles their odds in the
     * random pick; a non-null load of the last entry is what allows the compositing step in the
     * constructor.
     */
    private static String[] paths = {
            "touchanim/goldsnow/01.png",
            "touchanim/goldsnow/02.png",
            "touchanim/goldsnow/01.png",
            "touchanim/goldsnow/02.png",
            "touchanim/goldsnow/03.png",
            "touchanim/goldsnow/04.png",
            "touchanim/colorstar/03.png",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GoldSnowAnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(GoldSnowAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // Each load is done while holding the lock on the static array.
                synchronized (bmps) {
                    bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
                }
            }
            // Every bitmap except the last is replaced by a mutable ARGB_8888 copy with bmps[4]
            // drawn over its centre at half size through a blur mask of radius 50; because the
            // loop replaces bmps[4] itself at i == 4, the copy for index 5 receives the already
            // composited version.
            if (paths.length > 4 && bmps[paths.length - 1] != null) {
                for (int i = 0; i < paths.length - 1; i++) {
                    Bitmap newbmp = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                    // If copy returns null, the original bitmap stays in its slot.
                    if (newbmp != null) {
                        Canvas canvas = new Canvas(newbmp);
                        Paint paint = new Paint();
                        BlurMaskFilter filter = new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL);
                        paint.setMaskFilter(filter);
                        // The overlay is centred: a 100-pixel-wide canvas gives dleft (100-50)/2 =
                        // 25 and a span of 25 to 75, and a 101-pixel canvas gives the same span
                        // because its half is 50.
                        int dleft = (canvas.getWidth() - canvas.getWidth() / 2) / 2;
                        int dtop = (canvas.getHeight() - canvas.getHeight() / 2) / 2;
                        Rect src = new Rect(0, 0, bmps[4].getWidth(), bmps[4].getHeight());
                        RectF dst = new RectF(dleft, dtop, dleft + canvas.getWidth() / 2, dtop + canvas.getHeight() / 2);
                        canvas.drawBitmap(bmps[4], src, dst, paint);
                        bmps[i] = newbmp;
                    }
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long dt) {

        // Seven flakes per spawn; with duration 1200, a new burst needs dt more than 20 past the
        // last spawn.
        if (isFirst) {
            for (int i = 0; i < 7; i++) {
                addAnimImage(x, y, dt - startTime);
            }
            isFirst = false;
            lastAddTime = dt;
        }

        if (Math.abs(dt - lastAddTime) > duration / 60) {
            for (int i = 0; i < 7; i++) {
                addAnimImage(x, y, dt - startTime);
            }
            lastAddTime = dt;
        }

    }


    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldSnowAnimPart.class)) {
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
        int width;
        int height;
        int idx = random.nextInt(6);
        bmpsOne.add(bmps[idx]);
        animImage.setImages(bmpsOne);

        // Start jitters by 0 to duration/60-1, so duration must be at least 60 or nextInt throws;
        // the lifetime is duration plus 101 to 200, e.g. duration 1200 gives delta 1301 to 1400.
        long startAt = currentDt + random.nextInt((int) duration / 60);
        long endAt = startAt + duration - (random.nextInt(100) - 200);
        if (endTime < startTime + endAt) {
            endTime = startTime + endAt;
        }
        long delta = endAt - startAt;
        animImage.setStartTime(startAt);
        animImage.setEndTime(endAt);
        int diffRadius = getIValueFromRelative(10);
        // Indices 4 and 5 (03.png and 04.png) get the relative 20 plus a random amount below the
        // relative 10; the others get the relative 10 plus an amount below the relative 5.
        if (idx == 4 || idx == 5) {
            int minWidth = getIValueFromRelative(20);
            width = minWidth + random.nextInt(getIValueFromRelative(10));
        } else {
            width = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(5));
        }
        float dw = width;
        height = Math.round(dw / animImage.getWhScale());
        // The random offset is only added, so flakes spread toward larger x and y.
        animImage.setX(x + random.nextInt(diffRadius) - width / 2);
        animImage.setY(y + random.nextInt(diffRadius) - height / 2);
        animImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<>();
        animImage.setRGB(Integer.valueOf("FEE253".substring(0, 2), 16) / 255f, Integer.valueOf("FEE253".substring(2, 4), 16) / 255f, Integer.valueOf("FEE253".substring(4, 6), 16) / 255f);
        // Large flakes widen by twice diffRadius plus the relative value of a random 0..29; small
        // ones widen by the relative value of 0..4.
        if (idx == 4 || idx == 5) {
            ObjectAnimator animw = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{dw, dw + diffRadius * 2 + getIValueFromRelative(random.nextInt(30))});
            setAnim(animw, delta);
            animators.add(animw);
        } else {
            ObjectAnimator animw = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{dw, dw + getIValueFromRelative(random.nextInt(5))});
            setAnim(animw, delta);
            animators.add(animw);
        }
        ObjectAnimator animy = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100))});
        animy.setDuration(delta);
        animy.setInterpolator(new DecelerateInterpolator());
        animy.setRepeatCount(0);
        animators.add(animy);

        ObjectAnimator animx = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100))});
        animx.setDuration(delta);
        animx.setInterpolator(new DecelerateInterpolator());
        animx.setRepeatCount(0);
        animators.add(animx);
        // qq drives both the spin and the pulse: 0 spins 0 to 360 and pulses up from 0.1, 1 spins
        // 360 to 0 and pulses down from 1.0, and 2 spins 360 to 0 with no pulse.
        int qq = random.nextInt(3);
        ObjectAnimator rotate;
        if (qq == 0) {
            rotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, 360});
        } else {
            rotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{360, 0});
        }
        // The period is delta minus up to 199, so each flake completes at least one full turn
        // before it ends.
        rotate.setDuration(delta - random.nextInt(Math.round(200)));
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(rotate);
        // idx never exceeds 5 here, so only the large flakes at 4 and 5 pulse.
        if (idx >= 4) {
            ObjectAnimator scaleX = null;
            if (qq == 0) {
                scaleX = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{0.1f, 1.0f});
            } else if (qq == 1) {
                scaleX = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1.0f, 0.1f});
            }
            if (scaleX != null) {
                // The pulse period is delta/10 plus a random amount below delta/10, reversing each
                // cycle; delta/10 must be positive for nextInt.
                scaleX.setDuration(delta / 10 + random.nextInt((int) (delta / 10)));
                scaleX.setInterpolator(new LinearInterpolator());
                scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                scaleX.setRepeatMode(ObjectAnimator.REVERSE);
                animators.add(scaleX);
            }
        }

        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 250, 240, 0});
        setAnim(alpha, delta);
        animators.add(alpha);
        // Brightness rises from 50 to 90 or 110 over only the first third of delta.
        ObjectAnimator brightness = ObjectAnimator.ofInt(animImage, "brightness", new int[]{50, random.nextInt(2) == 0 ? 90 : 110});
        brightness.setDuration(delta / 3);
        brightness.setInterpolator(new LinearInterpolator());
        brightness.setRepeatCount(0);
        animators.add(brightness);
        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator animator, long delta) {
        animator.setDuration(delta);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Every instance returns the same hash, taken from a fixed string.
     */
    @Override
    public int hashCode() {
        return "GoldSnowAnimPart".hashCode();
    }
}
