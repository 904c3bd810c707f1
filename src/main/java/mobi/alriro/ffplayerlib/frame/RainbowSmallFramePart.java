/*
 * Draws one static small rainbow image while the time lies within [startTime, endTime], taking the
 * first bitmap from the asset folder frame/smallbow. The bitmap list and createSum counter are
 * static. The constructor loads the images at a zero count, and release() recycles them when the
 * count drops back to zero. Drawing crops a centred window twice the scaled frame size and
 * stretches it into the right two thirds of the canvas, ending above the bottom edge.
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

public class RainbowSmallFramePart extends FramePart {
    /**
     * Asset folder whose listed files are loaded, in listing order, into bitmapList.
     */
    private String framePath="frame/smallbow";
    private static int createSum = 0;
    // 图片存于assets文件夹
    private static List<Bitmap> bitmapList = new ArrayList<>();
    public RainbowSmallFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public RainbowSmallFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if(createSum == 0) {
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
        // Requires at least one loaded image, because get(0) on an empty list throws.
        frameBmp = bitmapList.get(0);
        if (frameBmp == null || frameBmp.isRecycled()) return;

        float zoomValue = ((float) frameBmp.getWidth()) / phoneWidth;

        // Doubling widens the crop window. Example: bitmap width 600 and phoneWidth 600 give zoom
        // 1, so frameWidth 200 becomes sw 400, and the crop runs from left 100 to right 500.
        float sw = frameWidth * zoomValue*2;
        float sh = frameHeight * zoomValue*2;

        Rect rect;
        // For a 900 x 1600 canvas and a 400 px tall bitmap the target is (300, 0, 900, 1400); both
        // divisions are integer divisions.
        RectF rectF = new RectF(canvas.getWidth()/3, 0, canvas.getWidth(), canvas.getHeight()-frameBmp.getHeight()/2);
        int left = 0;
        int top = 0;
        int right = frameBmp.getWidth();
        int bottom = frameBmp.getHeight();
        if (frameBmp.getWidth() > sw) {
            left = (frameBmp.getWidth() - (int) sw) / 2;
            right = left + ((int) sw);
        }
        // When the bitmap is no taller than the doubled frame height, the full bitmap height is
        // used.
        if (frameBmp.getHeight() > sh) {
            top = (frameBmp.getHeight() - (int) sh) / 2;
            bottom = top + ((int) sh);
        }
        rect = new Rect(left, top, right, bottom);

        canvas.drawBitmap(frameBmp, rect, rectF, mPaint);


    }

    private  void loadBitmapList(){
        bitmapList = new ArrayList<>();
        String[] paths = null;
        try {
            paths = SharedState.sharedContext.getAssets().list(framePath);
            for (String str : paths) {
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), framePath + "/" + str);
                bitmapList.add(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        // Recycles and clears the shared list only after the last counted instance is released.
        if(createSum == 0 && bitmapList != null){
            for (Bitmap bitmap : bitmapList){
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }


    @Override
    public int hashCode() {
        // Every instance hashes alike, so hash-based collections group all of them together.
        return new String("RainbowSmallFramePart").hashCode();
    }
}
