/*
 * Draws a still water border across the whole canvas, using the first bitmap listed in the
 * frame/water asset folder. bitmapList and createSum are static, so every instance shares them.
 * The constructor that finds createSum at zero loads every bitmap in the folder. The release that
 * returns it to zero recycles them and empties the list. Each copy is a new instance and needs its
 * own release.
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

public class WaterFramePart extends FramePart {

    private static List<Bitmap> bitmapList = new ArrayList<>();
    private static int createSum;
    private String framePath = "frame/water";

    public WaterFramePart() {
        this(0,0,0,0,0);
    }

    public WaterFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (bitmapList == null)
            return;
        if (startTime>time||time>endTime) {
            return;
        }
        // Only index 0 is ever drawn, whatever else the folder holds.
        frameBmp = bitmapList.get(0);
        if (frameBmp != null && !frameBmp.isRecycled()) {
            // Scale maps screen units to bitmap pixels, so the crop keeps the same share of the
            // bitmap at any resolution. With a 1080-wide bitmap and phoneWidth 720, scale is 1.5,
            // so a frameWidth of 600 becomes a 900-pixel crop with left 90 and right 990.
            float scale= (float) frameBmp.getWidth()/phoneWidth;
            int rWidth = frameBmp.getWidth();
            int rHeight = frameBmp.getHeight();
            int left = 0;
            int top = 0;
            int bottom = rHeight;
            int right = rWidth;

            if (frameBmp.getWidth() > frameWidth*scale) {
                left = (frameBmp.getWidth() - (int) (frameWidth*scale)) / 2;
                right = (int) (frameWidth*scale) + left;
            }
            // The vertical crop uses the same width-based scale.
            if (frameBmp.getHeight() > frameHeight*scale) {
                top = (frameBmp.getHeight() - (int) (frameHeight*scale)) / 2;
                bottom = (int) (frameHeight*scale) + top;
            }
            Rect mSrcRect = new Rect(left, top, right, bottom);
            // The centred crop is stretched to fill the canvas.
            RectF mDestRectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

            canvas.drawBitmap(frameBmp, mSrcRect, mDestRectF, mPaint);
        }
    }

    private void loadBitmapList() {

        bitmapList = new ArrayList<>();

        try {
            String[] names = SharedState.sharedContext.getAssets().list(framePath);
            for (String name : names) {
                Bitmap bmp = BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), framePath + "/" + name);
                bitmapList.add(bmp);
            }
        } catch (IOException e) {
            // If listing the folder fails, the list stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        if (createSum == 0 && bitmapList != null) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new WaterFramePart(phoneWidth,startTime,endTime, frameWidth,frameHeight);
    }

    @Override
    public FramePart copy() {
        return new WaterFramePart(phoneWidth,startTime,endTime, frameWidth,frameHeight);
    }

    @Override
    public int hashCode() {
        return "WaterFramePart".hashCode();
    }
}
