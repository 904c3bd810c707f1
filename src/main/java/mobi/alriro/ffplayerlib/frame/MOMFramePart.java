/*
 * Shows one picture, frame/mom/mom.png, as a centred square overlay that fades in and out at the
 * edges of its time window. The bitmap is static and counted through createSum. The first
 * construction loads it. The release that brings the count to zero recycles it and sets it to
 * null, so a later construction reloads it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class MOMFramePart extends FramePart {
    protected String imgPath = "frame/mom/mom.png";
    protected Context context;
    private static Bitmap bitmap;
    private static int createSum = 0;

    public MOMFramePart() {
        super(0, 0, 0, 0, 0);

        if (createSum == 0) {
            loadBitmap();
        }
        createSum++;
    }

    public MOMFramePart(int width, Context context, long startT, long totalT,
                        float bmpW, float height) {
        super(width, startT, totalT, bmpW, height);

        this.context = context;

        if (createSum == 0) {
            loadBitmap();
        }
        createSum++;
    }

    private void loadBitmap() {
        bitmap = BitmapUtils.loadAssetBitmap(SharedState.sharedContext.getResources(), imgPath);
    }

    private int alpha = 0;

    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time || time > endTime) {
            return;
        }
        long start = time - startTime;
        long end = endTime - time;
        // Alpha rises one step per millisecond over the first 255 ms and falls the same way over
        // the last 255 ms. For example, 100 ms after start gives 100, 50 ms before the end gives
        // 50, and anything in between gives 255.
        if (start > 255 && end > 255) {
            alpha = 255;
        } else if (start <= 255) {
            alpha = (int) start;
        } else {
            alpha = (int) end;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // The square's side is the shorter canvas dimension, centred on the longer one.
            float f = canvas.getWidth() < canvas.getHeight() ? canvas.getWidth() : canvas.getHeight();
            float w = f;
            float h = f;

            float left = (canvas.getWidth() - w) / 2.0f;
            float top = (canvas.getHeight() - h) / 2.0f;

            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dstRect = new RectF(left, top, w + left, h + top);
            // The alpha stays set on mPaint for any later draw that uses it.
            mPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, srcRect, dstRect, mPaint);
        }
    }

    @Override
    public void release() {
        super.release();

        createSum--;
        if (createSum == 0){
            if(bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void setEndTime(long t) {
        // The stored end is 300 ms past the requested time, so the part stays visible that much
        // longer.
        endTime = t + 300;
    }

    @Override
    public FramePart copy(long newStart, long newEnd) {
        return new MOMFramePart(phoneWidth, context, newStart, newEnd, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * The hash comes from the image path, so instances with the same path hash alike.
     */
    public int hashCode(){
        return imgPath.hashCode();
    }
}
