/*
 * Draws a caller-supplied bitmap as a frame during its time window. It crops a centred region of
 * frameWidth by frameHeight, taken directly in bitmap pixels, and stretches it over the whole
 * canvas. Copies pass along the same bitmap reference rather than loading anything.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImgFramePart extends FramePart {

    public ImgFramePart(int width, Bitmap bmp, long startT, long totalT, float width1, float height) {
        super(width, startT, totalT, width1, height);
        frameBmp = bmp;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time || time > endTime) {
            return;
        }
        if (frameBmp != null && !frameBmp.isRecycled()) {
            int top = 0;
            int left = 0;
            int w = frameBmp.getWidth();
            int h = frameBmp.getHeight();
            // No phone-to-bitmap scaling is applied here. For example, a 1000x800 bitmap with a
            // 800x600 frame gives the source rect 100,100 to 900,700.
            if (frameBmp.getWidth() > frameWidth) {
                left = (int) (frameBmp.getWidth() - frameWidth) / 2;
                w = left + (int) frameWidth;
            }
            if (frameBmp.getHeight() > frameHeight) {
                top = (int) (frameBmp.getHeight() - frameHeight) / 2;
                h = top + (int) frameHeight;
            }
            Rect srcRect = new Rect(left, top, w, h);
            RectF dstRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, srcRect, dstRect, mPaint);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public FramePart copy(long newStart, long newEnd) {
        // Both copy methods hand the same frameBmp object to the new part.
        return new ImgFramePart(phoneWidth, frameBmp, newStart, newEnd, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new ImgFramePart(phoneWidth, frameBmp, startTime, endTime, frameWidth, frameHeight);
    }
}
