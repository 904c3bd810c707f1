/*
 * Draws a set of bird bitmaps near the canvas corners, switching between two asset sets every 400
 * ms while the current time is inside the part's range. Both lists are static, so all instances
 * share them. createSum counts live instances: the first constructor loads both lists, and the
 * release that brings the count back to zero recycles and clears them. Copies are new instances,
 * so each one must be released as well.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 飞鸟
 */
public class BirdFramePart extends FramePart {
    /**
     * Bitmaps keep the order of the asset listing, and that order decides which corner each one is
     * drawn in by drawInBitmap.
     */
    private static List<Bitmap> birdBitmapList = new ArrayList<>();
    private static List<Bitmap> birdSecondBitmapList = new ArrayList<>();
    /**
     * Number of instances constructed and not yet released; the lists are loaded only when it is
     * zero.
     */
    private static int createSum = 0;

    public BirdFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if (createSum == 0) {
            loadBirdBitmapList();
            loadBirdSecoedBitmapList();
        }
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if(birdBitmapList == null){
            return;
        }
        if(startTime > currentTime || currentTime > endTime){
            return;
        }
        // Elapsed time is split into 400 ms steps, with even steps showing the first set and odd
        // steps the second. At 900 ms elapsed, index is 2 and showIndex is 0, so birdBitmapList is
        // drawn.
        long dt = currentTime-startTime;
        long time = 400;
        int index = (int) (dt/time);
        int showIndex = index%2;
        // After the last release has cleared both lists, 0 is below neither size, so nothing is
        // drawn.
        if(showIndex < birdBitmapList.size() || showIndex<birdSecondBitmapList.size()) {
            if (showIndex == 0) {
                drawInBitmap(canvas, birdBitmapList);
            } else {
                drawInBitmap(canvas, birdSecondBitmapList);
            }
        }
    }

    /**
     * Places up to five bitmaps by their list position, with offsets given in dp and converted
     * through the shared context; entries past index 4 are not drawn.
     */
    public void drawInBitmap(Canvas canvas,List<Bitmap> list){
        int birdOneWidth = 0;
        int birdThreeHeight = 0;
        for(int index=0;index < list.size(); index++){
            Bitmap curBitmap = list.get(index);
            switch (index){
                case 0:
                    canvas.drawBitmap(curBitmap, DensityUtil.dpToPx(SharedState.sharedContext,10), DensityUtil.dpToPx(SharedState.sharedContext,20) , null);
                    break;
                case 1:
                    birdOneWidth = curBitmap.getWidth();
                    // Index 1 is right-aligned 5 dp from the right edge, and its width is kept for
                    // index 2.
                    canvas.drawBitmap(curBitmap, (canvas.getWidth() - birdOneWidth)-DensityUtil.dpToPx(SharedState.sharedContext,5), DensityUtil.dpToPx(SharedState.sharedContext,25) , null);

                    break;
                case 2:
                    birdThreeHeight = curBitmap.getHeight();
                    // Index 2 goes to the bottom-right, but its x uses index 1's width rather than
                    // its own, so both share a left edge.
                    canvas.drawBitmap(curBitmap, (canvas.getWidth() - birdOneWidth)-DensityUtil.dpToPx(SharedState.sharedContext,5), (canvas.getHeight() - birdThreeHeight)-DensityUtil.dpToPx(SharedState.sharedContext,10) , null);

                    break;
                case 3:
                    int birdFourWidth = curBitmap.getWidth();
                    int birdFourHeight = curBitmap.getHeight();
                    // Index 3 is right-aligned by its own width and stacked above index 2 by also
                    // subtracting index 2's height, plus 15 dp.
                    canvas.drawBitmap(curBitmap, (canvas.getWidth() - birdFourWidth)-DensityUtil.dpToPx(SharedState.sharedContext,5), (canvas.getHeight() - birdFourHeight-birdThreeHeight)-DensityUtil.dpToPx(SharedState.sharedContext,15) , null);


                    break;
                case 4:
                    int birdFiveHeight = curBitmap.getHeight();
                    canvas.drawBitmap(curBitmap, DensityUtil.dpToPx(SharedState.sharedContext,10), (canvas.getHeight() - birdFiveHeight)-DensityUtil.dpToPx(SharedState.sharedContext,5) , null);

                    break;
            }

        }
    }



    /**
     * Rebuilds the list from every file under frame/bird; an IOException is printed and leaves the
     * list as far as it got.
     */
    private void loadBirdBitmapList() {
        birdBitmapList = new ArrayList<>();
        try {
            String[] list = SharedState.sharedContext.getAssets().list("frame/bird");
            for (String s : list) {
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), "frame/bird/" + s);
                birdBitmapList.add(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadBirdSecoedBitmapList() {
        birdSecondBitmapList = new ArrayList<>();
        try {
            String[] list = SharedState.sharedContext.getAssets().list("frame/birdsecond");
            for (String s : list) {
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), "frame/birdsecond/" + s);
                birdSecondBitmapList.add(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void release() {
        super.release();
        // Only the release that returns the shared count to zero frees the bitmaps; earlier
        // releases leave them in place for other instances.
        createSum--;
        if(createSum==0){
            if(birdBitmapList!=null) {
                for (Bitmap bitmap : birdBitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                birdBitmapList.clear();
            }
            if(birdSecondBitmapList!=null) {
                for (Bitmap bitmap : birdSecondBitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                birdSecondBitmapList.clear();
            }
        }
    }

    /**
     * The new instance raises createSum, so the copy shares the loaded bitmaps and needs its own
     * release.
     */
    @Override
    public FramePart copy(long startTime, long endTime) {
        return new BirdFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new BirdFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * Every bird part returns the same hash, whatever its times or sizes.
     */
    @Override
    public int hashCode() {
        return "BirdFramePart".hashCode();
    }

}
