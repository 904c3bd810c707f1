/*
 * A variant of the animated-image frame that uses the inherited decoder fields to show the current
 * frame. The frame is cropped to a centred region sized from frame to bitmap pixels and stretched
 * over the canvas. The whole clip area is then dimmed. Frames are picked by elapsed time, and a
 * new one is decoded into frameBmp only when the index changes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class MonochGifFramePart extends GifFramePart {
    public MonochGifFramePart(Context context) {
        super(context);
    }

    public MonochGifFramePart(int width, Context context, String gif, long startT,
                              long totalT, float bmpW, float bmpH) {
        super(width, context, gif, startT, totalT, bmpW, bmpH);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time || time > endTime) {
            return;
        }
        // The index wraps over gifNumber using the rounded per-frame time. Frame decoding below
        // writes straight into frameBmp.
        int index = (int) ((time - startTime) / Math.round(waitGifFrameTime)) % gifNumber;

        if (frameSequenceHolder == null) {
            return;
        }
        if (index != gifCurrentIndex) {
            gifCurrentIndex = index;
            frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex);
        }
        if (frameBmp != null && !frameBmp.isRecycled()) {
            // bl scales the frame size into bitmap pixels. For example, a 540-wide bitmap with
            // phoneWidth 1080 and a 1080x1920 frame gives 540x960, so a 540x1200 bitmap keeps rows
            // 120 to 1080.
            float bl = frameBmp.getWidth() / ((float) phoneWidth);
            float relBmpW = bl * frameWidth;
            float relBmpH = bl * frameHeight;

            int top = 0;
            int left = 0;
            int w = frameBmp.getWidth();
            int h = frameBmp.getHeight();
            if (frameBmp.getWidth() > relBmpW) {
                left = (frameBmp.getWidth() - (int)relBmpW) / 2;
                w = left + (int)relBmpW;
            }
            if (frameBmp.getHeight() > relBmpH) {
                top = (frameBmp.getHeight() - (int)relBmpH) / 2;
                h = top + (int)relBmpH;
            }
            Rect srcRect = new Rect(left, top, w, h);
            RectF dstRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, srcRect, dstRect, mPaint);
            // darken the frame with a translucent black overlay
            Rect dstRect2 = canvas.getClipBounds();
            // A new Paint is built on every draw that reaches this point.
            Paint pnt = new Paint();
            pnt.setColor(Color.BLACK);
            pnt.setStyle(Paint.Style.FILL);
            pnt.setAlpha(50);
            canvas.drawRect(dstRect2, pnt);
        }
    }

    @Override
    public FramePart copy(long newStart, long newEnd) {
        // Copies are created as MonochGifFramePart, so they keep the dimmed drawing.
        return new MonochGifFramePart(phoneWidth, context, new String(gifPath), newStart, newEnd, frameWidth, frameHeight);
    }


    @Override
    public FramePart copy() {
        return new MonochGifFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * The hash depends only on the path.
     */
    public int hashCode(){
        return gifPath.hashCode();
    }
}
