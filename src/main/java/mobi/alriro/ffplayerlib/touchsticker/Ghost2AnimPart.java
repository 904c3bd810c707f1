/*
 * Sends single ghost sprites drifting away from the touch point in a random direction while they
 * fade out. Touches spaced more than a quarter of duration apart each add two sprites, with
 * jittered start, life, tilt and drift. One static bitmap serves all instances; it is loaded and
 * recycled under the base class's record checks, and each sprite pushes endTime out to its own
 * end.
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

public class Ghost2AnimPart extends AbsTouchAnimPart {
    /**
     * This is null after release, and addAnimImage then adds nothing.
     */
    private static Bitmap bitmap;

    public Ghost2AnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(Ghost2AnimPart.class)) {
            bitmap = BitmapUtils.loadAssetBitmap(context.getResources(), "touchanim/ghost2/01.png");
        }
    }

    @Override
    protected void onTouch(float x, float y, long eventTime) {

        // With a duration of 1000, events must be more than 250 ms from the last accepted one.
        if (Math.abs(eventTime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, eventTime - startTime);
            }
            lastAddTime = eventTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(Ghost2AnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }

    }

    private void addAnimImage(float x, float y, long eventTime) {

        if (bitmap == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bitmap);
        animImage.setImages(images);

        // The start delay runs from 0 to duration/4 − 1. The life is 1.5 × duration plus up to
        // duration, so a duration of 1000 gives 1500 to 2499 ms.
        long s = eventTime + random.nextInt((int) duration / 4);
        long e = s + duration + random.nextInt((int) duration) + duration / 2;
        if (endTime < (startTime + e)) {
            endTime = startTime + e;
        }
        long relativeDuration = e - s;
        animImage.setStartTime(s);
        animImage.setEndTime(e);
        // The tilt ranges from −14 to 15 degrees.
        animImage.setRotate(15 - random.nextInt(30));
        animImage.setAlpha(255);

        // Width is a fixed 200 plus a relative 100.
        int showWidth = 200 + getIValueFromRelative(100);
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> lists = new ArrayList<ValueAnimator>();
        // An angle of 0 to 89 with independent x and y signs puts the drift in any of the four
        // quadrants; an offset of 150 at 60 degrees gives 75 across and about 130 up or down.
        int angle = random.nextInt(90);
        int offset = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
        int x_flag = random.nextInt(2);
        int y_flag = random.nextInt(2);
        double xOffset = offset * Math.cos(Math.toRadians(angle)) * (x_flag == 0 ? -1 : 1);
        double yOffset = offset * Math.sin(Math.toRadians(angle)) * (y_flag == 0 ? -1 : 1);

        ObjectAnimator animYt = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() + Math.round(xOffset)});
        setAnim(animYt, relativeDuration);
        lists.add(animYt);

        ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() + Math.round(yOffset)});
        setAnim(animY, relativeDuration);
        lists.add(animY);

        // Alpha restarts at 220 rather than the 255 set above and decelerates to 0 over the whole
        // life.
        ObjectAnimator animYAlpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{220, 0});
        setAnim(animYAlpha, relativeDuration);
        lists.add(animYAlpha);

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
        // All Ghost2AnimPart instances share one hash code.
        return "Ghost2AnimPart".hashCode();
    }
}
