/*
 * Spawns gift sprites along a touch path, each one drifting sideways, travelling along y, growing,
 * spinning and fading. The constructor fills a static bitmap array shared by every instance.
 * onTouch throttles spawning, and addStarAnim builds each sprite's times and animators and appends
 * it to animImages. Sprite times are relative to startTime, while endTime is absolute and pushed
 * out to the latest sprite's end.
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

public class GiftAnimPart extends AbsTouchAnimPart {
    /**
     * 301.png appears twice, so the uniform random index in addStarAnim picks it twice as often as
     * each other image.
     */
    private static String[] paths = {
            "touchanim/gift/301.png",
            "touchanim/gift/302.png",
            "touchanim/gift/303.png",
            "touchanim/gift/304.png",
            "touchanim/gift/305.png",
            "touchanim/gift/306.png",
            "touchanim/gift/307.png",
            "touchanim/gift/308.png",
            "touchanim/gift/301.png",
            "touchanim/gift/309.png",
    };

    /**
     * Static, so all instances share these bitmaps; each slot matches the same index in paths.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GiftAnimPart(Context context, long duration) {
        super(context, duration);
        // The shared bitmaps load only when addCreateObjectRecord returns true for this class, and
        // onRelease recycles them only when delCreateObjectRecord returns true.
        if (addCreateObjectRecord(GiftAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }


    /**
     * The first sample always spawns a sprite; later samples spawn only once dt is at least 60
     * from the last spawn, e.g. with lastAddTime 1000 a sample at 1059 adds nothing and one at
     * 1060 adds a sprite.
     */
    @Override
    protected void onTouch(float x, float y, long dt) {
        if (isFirst) {
            addStarAnim(x, y, dt - startTime);
            isFirst = false;
            lastAddTime = dt;
        }
        if (Math.abs(dt - lastAddTime) >= 60) {
            addStarAnim(x, y, dt - startTime);
            lastAddTime = dt;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(GiftAnimPart.class)) {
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

    private void addStarAnim(float x, float y, long currentDt) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        int idx = random.nextInt(bmps.length);
        // This value in 0..3 only selects one of the four widths below.
        int color = random.nextInt(4);
        List<Bitmap> bmpsOne = new ArrayList<>();
        bmpsOne.add(bmps[idx]);
        animImage.setImages(bmpsOne);
        // Start jitters by 0 to 99 after the touch, and the lifetime is duration plus 0 to
        // 2*duration-1, so duration 1000 gives delta between 1000 and 2999; duration must be
        // positive or nextInt throws.
        long startAt = currentDt + (random.nextInt(100));
        long endAt = startAt + duration + (random.nextInt((int) duration * 2));
        // endAt is relative to startTime while endTime is absolute, hence the sum.
        if (endTime < startTime + endAt) {
            endTime = startTime + endAt;
        }
        long delta = endAt - startAt;
        animImage.setStartTime(startAt);
        animImage.setEndTime(endAt);
        animImage.setAlpha(255);
        int width = getIValueFromRelative(220);
        if (color == 0) {
            width = getIValueFromRelative(180);
        } else if (color == 1) {
            width = getIValueFromRelative(160);
        } else if (color == 2) {
            width = getIValueFromRelative(170);
        } else if (color == 3) {
            width = getIValueFromRelative(150);
        }
        int height = Math.round(width * animImage.getWhScale());
        animImage.setX(x - width / 2);
        animImage.setY(y - height / 2);
        animImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<>();

        // Sideways drift is a random amount below the relative 400 in a random direction,
        // decelerating; the y travel is a fixed relative 800, linear.
        double dtx = random.nextInt(getIValueFromRelative(400));
        double dty = getIValueFromRelative(800);
        float dw = width;
        int rdtx = random.nextInt(2) == 0 ? -1 : 1;
        dtx = dtx * rdtx;
        ObjectAnimator animx = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() + Math.round(dtx)});
        animx.setDuration(delta);
        animx.setInterpolator(new DecelerateInterpolator());
        animx.setRepeatCount(0);
        animators.add(animx);
        ObjectAnimator animy = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() + Math.round(dty)});
        animy.setDuration(delta);
        animy.setInterpolator(new LinearInterpolator());
        animy.setRepeatCount(0);
        animators.add(animy);
        // Width starts at a quarter of full size (integer division) and eases up to full width
        // through two intermediate keyframes.
        ObjectAnimator anims = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{width / 4, width * 2 / 3.f, width * 4 / 5.f, dw});
        anims.setDuration(delta);
        anims.setInterpolator(new DecelerateInterpolator());
        anims.setRepeatCount(0);
        animators.add(anims);
        ObjectAnimator rotate;
        if (random.nextInt(2) == 0) {
            rotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, 360});
        } else {
            rotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{360, 0});
        }
        // The spin has a random direction and repeats forever with a period of 2*delta plus up to
        // 199, so a sprite turns less than half a turn before it ends.
        rotate.setDuration(2 * delta + random.nextInt(Math.round(200)));
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(rotate);

        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 250, 255, 250, 255, 240, 200, 0});
        alpha.setDuration(delta);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(0);
        animators.add(alpha);
        animImage.setAnimators(animators);
        animImages.add(animImage);

    }

    /**
     * Every instance returns the same hash, taken from a fixed string.
     */
    @Override
    public int hashCode() {
        return "gift".hashCode();
    }
}
