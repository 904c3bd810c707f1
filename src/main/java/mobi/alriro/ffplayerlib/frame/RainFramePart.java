/*
 * Draws a looping rain overlay over the whole canvas while the time lies within [startTime,
 * endTime], cycling through bitmaps loaded from the asset folder frame/rain. The bitmap list and
 * the createSum counter are static, so every instance shares one set of bitmaps. The constructor
 * loads the set when the counter is zero, and release() recycles and clears it when the counter
 * falls back to zero. Each draw call picks a frame from the elapsed time, crops a centred window
 * sized from frameWidth and frameHeight, and stretches it over the canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class RainFramePart extends FramePart {
    /**
     * Shared by every instance; filled by loadRainBitmapList() and emptied by release() when the
     * counter reaches zero.
     */
    private static List<Bitmap> rainBitmapList= new ArrayList<>();

    /**
     * Incremented by each constructor call and decremented by each release(); it decides when the
     * shared list is loaded and when it is recycled.
     */
    private static int createSum = 0;

    public RainFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public RainFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        // Only a construction at a zero count loads the assets, so later instances reuse the list,
        // and a construction after every instance was released builds a fresh list.
        if(createSum == 0) {
            loadRainBitmapList();
        }
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (rainBitmapList == null) {
            return;
        }
        if (startTime > time || time > endTime) {
            return;
        }

        // 每80ms切换一帧，共4帧循环
        int i = (int) ((time - startTime) / 80);
        // Example: 250 ms after startTime gives 250 / 80 = 3, so frame 3; 400 ms gives 5 % 4 = 1.
        i %= 4;
        // If the folder holds fewer than four images, indexes past the end keep whatever frameBmp
        // was drawn last.
        if (i < rainBitmapList.size()) {
            frameBmp = rainBitmapList.get(i);
        }


        if (frameBmp == null || frameBmp.isRecycled()) return;

        // Ratio of bitmap pixels to phone pixels; a 1080 px wide bitmap with phoneWidth 540 gives
        // 2.
        float zoomValue = ((float) frameBmp.getWidth()) / phoneWidth;

        // With zoom 2, a frameWidth of 400 becomes sw 800, so the crop below runs from left (1080
        // - 800) / 2 = 140 to right 940.
        float sw = frameWidth * zoomValue;
        float sh = frameHeight * zoomValue;

        Rect rect;
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        int left = 0;
        int top = 0;
        int right = frameBmp.getWidth();
        int bottom = frameBmp.getHeight();
        // Each axis is cropped only when the bitmap is larger than the scaled frame; otherwise
        // that axis keeps the full bitmap extent.
        if (frameBmp.getWidth() > sw) {
            left = (frameBmp.getWidth() - (int) sw) / 2;
            right = left + ((int) sw);
        }
        if (frameBmp.getHeight() > sh) {
            top = (frameBmp.getHeight() - (int) sh) / 2;
            bottom = top + ((int) sh);
        }
        rect = new Rect(left, top, right, bottom);

        // The source crop is scaled into the full canvas rectangle whatever its aspect ratio.
        canvas.drawBitmap(frameBmp, rect, rectF, mPaint);



    }

    private  void loadRainBitmapList(){
        rainBitmapList = new ArrayList<>();
        String[] paths = null;
        try {
            paths = SharedState.sharedContext.getAssets().list("frame/rain");
            for (String str : paths) {
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), "frame/rain/" + str);
                rainBitmapList.add(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        // The shared bitmaps are recycled only when this was the last counted instance, so other
        // instances still drawing keep valid bitmaps.
        createSum--;
        if(createSum == 0 && rainBitmapList != null){
            for (Bitmap bitmap : rainBitmapList){
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            rainBitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // A copy counts as a new instance, so each copy needs its own release() for the count to
        // return to zero.
        return new RainFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new RainFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }


    @Override
    public int hashCode() {
        // Every instance returns the same value, so hash-based collections place all instances of
        // this class in one bucket.
        return new String("RainFramePart").hashCode();
    }
}
