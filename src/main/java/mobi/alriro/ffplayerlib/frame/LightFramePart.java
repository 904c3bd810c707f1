/*
 * Draws an animated frame that cycles through bitmaps loaded from the frame/light asset folder.
 * The bitmaps sit in a static list shared by all instances and counted through createSum. The
 * first construction loads them, and the release that brings the count to zero recycles and clears
 * them. draw picks the bitmap by elapsed time and crops it, centred horizontally but anchored to
 * the top. It then stretches the crop across the canvas.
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

public class LightFramePart extends FramePart {
    /**
     * Live-instance count; the no-argument constructor delegates to the main one, so it is counted
     * once.
     */
    private static int createSum = 0;
    private static List<Bitmap> bitmapList = new ArrayList<>();

    public LightFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public LightFramePart(int width, long startT, long totalT, float bmpW, float bmpH) {
        super(width, startT, totalT, bmpW, bmpH);

        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (bitmapList == null) {
            return;
        }
        if (startTime > time || time > endTime) {
            return;
        }
        // Cycles through four bitmaps at 300 ms each. For example, 1000 ms after start gives
        // 1000/300 = 3, so index 3, and 1300 ms gives 4 % 4 = 0.
        int index = (int) ((time - startTime) / 300l) % 4;
        if (index < bitmapList.size()) {
            frameBmp = bitmapList.get(index);
        }
        if (frameBmp != null && !frameBmp.isRecycled()) {
            float bl = frameBmp.getWidth() / ((float) this.phoneWidth);
            float relBmpW = bl * frameWidth;
            float relBmpH = bl * frameHeight;

            // The crop is centred horizontally but always starts at row 0, so it keeps the upper
            // relBmpH rows.
            int left = 0;
            int w = frameBmp.getWidth();
            int h = frameBmp.getHeight();
            if (frameBmp.getWidth() > relBmpW) {
                left = (frameBmp.getWidth() - (int)relBmpW) / 2;
                w = left + (int)relBmpW;
            }
            if (frameBmp.getHeight() > relBmpH) {
                h = (int)relBmpH;
            }
            Rect srcRect = new Rect(left, 0, w, h);
            RectF dstRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, srcRect, dstRect, mPaint);
        }
    }

    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {
            // Bitmaps are added in listing order, which maps them to indices 0 to 3.
            String[] assets = SharedState.sharedContext.getAssets().list("frame/light");
            for (String path : assets) {
                Bitmap bmp = BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), "frame/light/" + path);
                bitmapList.add(bmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();

        createSum--;

        // The release that brings the count to zero recycles the shared bitmaps and empties the
        // list. The next constructor then reloads them because createSum is back at 0.
        if (createSum == 0 && bitmapList != null) {
            for (Bitmap bmp : bitmapList) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long newStart, long newEnd) {
        return new LightFramePart(phoneWidth, newStart, newEnd, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new LightFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * Constant hash shared by every light part.
     */
    public int hashCode(){
        String sTr="light";
        return sTr.hashCode();
    }
}
