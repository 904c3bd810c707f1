/*
 * Sprays bursts of spinning, falling confetti pieces across the canvas from the touch height, as
 * part of a touch-driven animation. Three sprite sheets are cut into frame lists held in static
 * fields that every instance shares. The constructor loads them and onRelease recycles and clears
 * them, each only when the base class's create/delete record call returns true. onTouch decides
 * when a burst is due, and addAnimImage builds one tinted, randomly sized AnimImage with motion,
 * fade, spin and frame-cycling animators and appends it to animImages. endTime is pushed out to
 * cover the latest piece.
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

public class TickerTapeAnimPart extends AbsTouchAnimPart {
    private static List<Bitmap> bmps1;
    private static List<Bitmap> bmps2;
    private static List<Bitmap> bmps3;
    /**
     * Tint palette as RRGGBB hex; addAnimImage parses each pair into a 0–1 channel, so "ffee03"
     * gives about 1.0, 0.933 and 0.012.
     */
    private String[] colors = new String[] { "006ffe", "ffee03", "4bfc27",
            "f63937", "fb2bbb" };

    public TickerTapeAnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(TickerTapeAnimPart.class)) {
            // Each sheet is a 4-row, 6-column grid, giving 24 frames; the bmpIndex cycling later
            // relies on every sheet having the same count.
            bmps1 = loadBmpMaps("touchanim/ticker_tape/img_01.png", 4, 6);
            bmps2 = loadBmpMaps("touchanim/ticker_tape/img_02.png", 4, 6);
            bmps3 = loadBmpMaps("touchanim/ticker_tape/img_03.png", 4, 6);
        }
    }

    /**
     * Cuts the sheet into ri rows by ci columns in row-major order. Cell size uses integer
     * division, so a 600x400 sheet at 4x6 gives 100x100 cells and any leftover pixels are dropped.
     * The source is recycled once sliced, so only the frames stay in memory.
     */
    private List<Bitmap> loadBmpMaps(String path, int ri, int ci) {
        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap bmp = BitmapUtils.loadAssetBitmap(context.getResources(), path);
        int w = bmp.getWidth() / ci;
        int h = bmp.getHeight() / ri;
        for (int i = 0; i < ri; i++) {
            for (int j = 0; j < ci; j++) {
                bitmaps.add(Bitmap.createBitmap(bmp, j * w, i * h, w, h));
            }
        }
        bmp.recycle();
        return bitmaps;
    }

    @Override
    protected void onTouch(float tx, float ty, long time) {
        // The first touch spawns a burst of 10 pieces; after that, another 10 come whenever more
        // than a quarter of duration has passed since the last burst, e.g. every 500 or more for
        // duration 2000.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(tx, ty, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 4) {

            for (int i = 0; i < 10; i++) {
                addAnimImage(tx, ty, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // Frames are static and shared, so they are released only when delCreateObjectRecord
        // returns true; the lists are emptied but stay non-null.
        if (delCreateObjectRecord(TickerTapeAnimPart.class)) {
            for (Bitmap bitmap : bmps1) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bmps1.clear();
            for (Bitmap bitmap : bmps2) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bmps2.clear();
            for (Bitmap bitmap : bmps3) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bmps3.clear();
        }
    }

    private void addAnimImage(float touchx, float touchy, long time) {
        if (bmps1 == null || bmps2 == null || bmps3 == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        // The type picks the sheet, and below it also picks the size and whether the end time is
        // jittered.
        int type = random.nextInt(3);
        if (type == 0) {
            animImage.setImages(bmps1);
        } else if (type == 1) {
            animImage.setImages(bmps2);
        } else if (type == 2) {
            animImage.setImages(bmps3);
        }
        int index = random.nextInt(colors.length);
        animImage.setRGB(
                Integer.valueOf(colors[index].substring(0, 2), 16) / 255f,
                Integer.valueOf(colors[index].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[index].substring(4, 6), 16) / 255f);
        // Start is jittered by up to duration/4 after time. Types 1 and 2 then live 101 to 200
        // longer than duration, because subtracting nextInt(100) - 200 (range -200 to -101) adds
        // that much.
        long stOff = time + random.nextInt((int) duration / 4);
        long etOff = stOff + duration;
        if (type != 0) {
            etOff = etOff - (random.nextInt(100) - 200);
        }
        if (endTime < startTime + etOff) {
            endTime = startTime + etOff;
        }
        long animDuration = etOff - stOff;
        animImage.setStartTime(stOff);
        animImage.setEndTime(etOff);
        // The spawn area spans the full canvas width and a band from the touch y down by relative
        // 200, clamped to the canvas.
        float rx = 0;
        float ry = touchy;
        float rxmax = canvasWidth;
        float rymax = touchy + getFValueFromRelative(200);
        rxmax = rxmax > canvasWidth ? canvasWidth : rxmax;
        rx = rx < 0 ? 0 : rx;
        ry = ry < 0 ? 0 : ry;
        rymax = rymax > canvasHeight ? canvasHeight : rymax;
        int stickersize = 0;
        int sizeoff = getIValueFromRelative(20);
        if (type == 0) {
            stickersize = getIValueFromRelative(80) + random.nextInt(sizeoff);
        } else if (type == 1) {
            stickersize = getIValueFromRelative(120) + random.nextInt(sizeoff);
        } else if (type == 2) {
            stickersize = getIValueFromRelative(60) + random.nextInt(sizeoff);
        }
        int textureWidth = Math.round(stickersize * 1.0f);
        int textureHeight = Math.round((textureWidth / animImage.getWhScale()));
        // A range under 1 falls back to 10 so nextInt always gets a positive bound.
        int xrand = (int) (rxmax - rx) < 1 ? 10 : (int) (rxmax - rx);
        int yrand = (int) (rymax - ry) < 1 ? 10 : (int) (rymax - ry);
        animImage.setX(rx + random.nextInt(xrand) - stickersize / 2);
        animImage.setY(ry + random.nextInt(yrand) - textureHeight / 2);
        animImage.setShowWidth(stickersize);
        List<ValueAnimator> animators = new ArrayList<>();
        // Falls by a full canvas height plus up to 299 so the piece leaves the screen, while x
        // drifts between -100 and +99.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(animImage, "y",
                animImage.getY(), animImage.getY() + canvasHeight
                        + random.nextInt(300));
        setAnim(anim1, animDuration);
        animators.add(anim1);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(animImage, "x",
                animImage.getX(), animImage.getX() - 100 + random.nextInt(200));
        setAnim(anim2, animDuration);
        animators.add(anim2);
        // The fade-in lasts only 200, whatever the piece's life.
        ObjectAnimator anim3 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(anim3, 200);
        animators.add(anim3);

        ObjectAnimator anim5 = null;
        // Spins a full turn in a random direction, repeating forever with a period of half the
        // life plus up to 199.
        if (random.nextInt(2) == 0) {
            anim5 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360f);
        } else {
            anim5 = ObjectAnimator.ofFloat(animImage, "rotate", 360f, 0f);
        }
        anim5.setDuration(animDuration / 2 + random.nextInt(Math.round(200f)));
        anim5.setInterpolator(new LinearInterpolator());
        anim5.setRepeatCount(ObjectAnimator.INFINITE);
        anim5.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(anim5);

        // Cycles through all frames every 1500, restarting forever; bmps1's size serves every type
        // because all sheets have 24 frames.
        ObjectAnimator anim7 = ObjectAnimator.ofInt(animImage, "bmpIndex", 0,
                bmps1.size() - 1);
        anim7.setDuration(1500);
        anim7.setInterpolator(new LinearInterpolator());
        anim7.setRepeatCount(ObjectAnimator.INFINITE);
        anim7.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(anim7);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to the same constant.
        return "ticker".hashCode();
    }
}
