/*
 * Bursts six animated ghosts from each accepted touch. Each ghost picks one of two frame sets,
 * cycles through its frames, tilts a little, drifts upward and to a random side, and fades out. A
 * touch counts only when it comes more than a quarter of duration after the last accepted one. The
 * frames live in a static two-row array that the constructor rebuilds and onRelease recycles and
 * nulls, both gated by the base class's record methods, so addAnimImage checks for null. Each
 * ghost extends endTime to cover its own end.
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

public class GhostAnimPart extends AbsTouchAnimPart {
    /**
     * Row 0 holds four frames and row 1 three. The constructor's loop bounds of 4 and 3 must match
     * these lengths.
     */
    private static String[][] paths = {
            {"touchanim/ghost/1.png", "touchanim/ghost/2.png", "touchanim/ghost/3.png", "touchanim/ghost/4.png"},
            {"touchanim/ghost/01.png", "touchanim/ghost/02.png", "touchanim/ghost/03.png"},

    };
    private static Bitmap[][] bmps = new Bitmap[2][];

    public GhostAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GhostAnimPart.class)) {
            // The rows are recreated here because onRelease sets bmps to null.
            bmps = new Bitmap[2][];
            bmps[0] = new Bitmap[4];
            bmps[1] = new Bitmap[3];
            for (int i = 0; i < 4; i++) {
                bmps[0][i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[0][i]);
            }
            for (int i = 0; i < 3; i++) {
                bmps[1][i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[1][i]);
            }
        }

    }

    @Override
    protected void onTouch(float x, float y, long eventTime) {
        if (Math.abs(eventTime - lastAddTime) > duration / 4) {
            // Six ghosts are added per accepted event, each with its own random set, timing and
            // path.
            for (int i = 0; i < 6; i++) {
                addAnimImage(x, y, eventTime - startTime);
            }
            lastAddTime = eventTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GhostAnimPart.class)) {
            for (Bitmap bmp : bmps[0]) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (Bitmap bmp : bmps[1]) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Nulling the whole array makes later addAnimImage calls return early.
            bmps = null;
        }
    }

    private void addAnimImage(float x, float y, long eventTime) {

        if (bmps == null) {
            return;
        }
        // A random 0 or 1 picks the frame set, and all of its frames go into the image in order.
        int color = random.nextInt(2);
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        if (color == 0) {
            for (Bitmap bmp : bmps[0]) {
                images.add(bmp);
            }
        } else {
            for (Bitmap bmp : bmps[1]) {
                images.add(bmp);
            }
        }
        animImage.setImages(images);

        // The start delay is under duration/4, and the life is 1.5 × duration plus up to duration;
        // for a duration of 1000 that is 1500 to 2499 ms.
        long s = eventTime + random.nextInt((int) duration / 4);
        long e = s + duration + random.nextInt((int) duration) + duration / 2;
        if (endTime < (startTime + e)) {
            endTime = startTime + e;
        }
        long relativeDuration = e - s;
        animImage.setStartTime(s);
        animImage.setEndTime(e);
        animImage.setRotate(15 - random.nextInt(30));
        animImage.setAlpha(255);

        int showWidth = getIValueFromRelative(100);
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> lists = new ArrayList<ValueAnimator>();
        int angle = random.nextInt(90);
        // The offset is a relative 120 plus up to a relative 100.
        int offset = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
        int x_flag = random.nextInt(2);
        double xOffset = offset * Math.cos(Math.toRadians(angle)) * (x_flag == 0 ? -1 : 1);
        // yOffset is always negated, so every ghost rises; only the horizontal side is random.
        double yOffset = offset * Math.sin(Math.toRadians(angle)) * -1;

        ObjectAnimator animYt = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(), animImage.getX() + Math.round(xOffset)});
        setAnim(animYt, relativeDuration);
        lists.add(animYt);

        ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() + Math.round(yOffset)});
        setAnim(animY, relativeDuration);
        lists.add(animY);

        ObjectAnimator animYAlpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{220, 0});
        setAnim(animYAlpha, relativeDuration);
        lists.add(animYAlpha);

        // Sweeps bmpIndex from 0 toward images.size() every 1500 ms and restarts without end, so
        // the frames keep cycling while the ghost moves; with four frames, each shows for about
        // 375 ms.
        ObjectAnimator animYAd = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0,images.size()});
        animYAd.setDuration(1500);
        animYAd.setInterpolator(new LinearInterpolator());
        animYAd.setRepeatCount(ValueAnimator.INFINITE);
        animYAd.setRepeatMode(ValueAnimator.RESTART);

        lists.add(animYAd);

        animImage.setAnimators(lists);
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
        // All GhostAnimPart instances share one hash code.
        return "GhostAnimPart".hashCode();
    }
}
