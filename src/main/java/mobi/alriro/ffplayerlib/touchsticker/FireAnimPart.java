/*
 * Spawns flame sprites at the touch points of a sticker: each accepted touch adds two AnimImage
 * objects that rise almost straight up from the finger while drifting sideways, spinning, fading
 * and dimming. The flame bitmaps are static and shared by all instances; they are loaded in the
 * constructor and recycled in onRelease, each step gated by the record methods of the base class.
 * addFireAnim times each sprite relative to startTime and pushes endTime out so the part lasts
 * until its last flame ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class FireAnimPart extends AbsTouchAnimPart {
    private static String[] paths = {"touchanim/fire/tex_fire_flame.png",
            "touchanim/fire/tex_fullscreen_fog.png",};
    /**
     * bmps[i] is decoded from paths[i]; addFireAnim only reads bmps[0].
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private PointF lastPoint = new PointF();
    public FireAnimPart(Context context, long startTime) {
        super(context, startTime);
        // When the record check fails, nothing is loaded and this instance draws with whatever the
        // static array already holds.
        if (addCreateObjectRecord(FireAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // The lock is the static array itself, so loads from different instances do not
                // overlap.
                synchronized (bmps) {
                    bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
                }
            }
        }

    }

    @Override
    protected void onTouch(float x, float y, long eventTime) {
        // Accepts an event only if it is at least 1 ms from the last accepted one in either
        // direction (abs), and each accepted event adds two flames.
        if (Math.abs(eventTime - lastAddTime) >= 1) {
            for(int i=0;i<2;i++) {
                // Sprite times are relative to startTime, which is why addFireAnim adds startTime
                // back before comparing with endTime.
                addFireAnim(x, y, eventTime - startTime);
            }
            lastAddTime = eventTime;
        }
    }

    @Override
    public void onRelease() {
        // Recycles each non-null bitmap that is not yet recycled and then nulls every slot, so a
        // later constructor whose record check passes loads them again.
        if (delCreateObjectRecord(FireAnimPart.class)) {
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


    private void addFireAnim(float x, float y, long eventTime) {

        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bmps[0]);
        animImage.setImages(images);

        // The start is jittered by 0 to 99 ms, and the life is duration plus up to twice duration;
        // with a duration of 1000 a sprite lives 1000 to 2999 ms.
        long s = eventTime + random.nextInt(100);
        long e = s + duration + random.nextInt((int) duration * 2);
        // endTime is absolute, so e is shifted by startTime, and it only ever grows.
        if (endTime < (startTime + e)) {
            endTime = startTime + e;
        }
        long relativeDuration = e - s;
        animImage.setStartTime(s);
        animImage.setEndTime(e);
        animImage.setAlpha(255);

        int showWidth = getIValueFromRelative(100);
        int showHeight = Math.round(showWidth * animImage.getWhScale());
        // Subtracting half the width and height centres the sprite on the touch point.
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> lists = new ArrayList<ValueAnimator>();
        // An angle of 80 to 89 degrees keeps the path mostly vertical: at 80 degrees with an
        // offset of 600, xOffset is about 104 and yOffset about 591. flag picks left or right.
        int angle = 80+random.nextInt(10);
        int offset = getIValueFromRelative(500)+random.nextInt(getIValueFromRelative(500));
        int flag=random.nextInt(2)==0?-1:1;
        double xOffset = flag*offset*Math.cos(Math.toRadians(angle));
        double yOffset = offset*Math.sin(Math.toRadians(angle));

        ObjectAnimator animYt = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() + Math.round(xOffset)});
        animYt.setDuration(relativeDuration);
        animYt.setInterpolator(new LinearInterpolator());
        animYt.setRepeatCount(0);
        lists.add(animYt);

        // yOffset is subtracted, so the flame moves up the screen and speeds up under the
        // accelerate interpolator.
        ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() - Math.round(yOffset)});
        animY.setDuration(relativeDuration);
        animY.setInterpolator(new AccelerateInterpolator());
        animY.setRepeatCount(0);
        lists.add(animY);


        // Width grows from 10 below showWidth back to showWidth during the first quarter of the
        // life.
        ObjectAnimator animYWidth = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showWidth-10, showWidth});
        animYWidth.setDuration(relativeDuration/4);
        animYWidth.setInterpolator(new LinearInterpolator());
        animYWidth.setRepeatCount(0);
        lists.add(animYWidth);

        ObjectAnimator animYAlpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{250, 0});
        setAnim(animYAlpha, relativeDuration);
        lists.add(animYAlpha);

        // Spins 360 to 959 degrees. A repeat count of 1 runs the spin a second time.
        ObjectAnimator animYRotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, random.nextInt(600)+360});
        animYRotate.setDuration(relativeDuration);
        animYRotate.setInterpolator(new DecelerateInterpolator());
        animYRotate.setRepeatCount(1);
        lists.add(animYRotate);

        // Brightness falls from 90 to either 0 or 20, picked at random for each sprite.
        ObjectAnimator animBrightness = ObjectAnimator.ofInt(animImage, "brightness", new int[]{90, random.nextInt(2)==0?0:20});
        animBrightness.setDuration(relativeDuration);
        animBrightness.setInterpolator(new DecelerateInterpolator());
        animBrightness.setRepeatCount(0);
        lists.add(animBrightness);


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
        // Every FireAnimPart returns the same hash code, whatever its state.
        return "fire".hashCode();
    }
}
