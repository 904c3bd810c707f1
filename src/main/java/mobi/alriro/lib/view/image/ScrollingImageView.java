/*
 * Animates a bitmap drawable as an endless strip: the image is scaled to fill the view across the
 * scroll axis and drawn repeatedly along it from a moving offset. On each frame while running,
 * onDraw lowers the offset by the absolute speed and requests the next frame, so redraws alone
 * drive the animation. Attaching to a window starts it and detaching stops it; a negative speed
 * reflects tile positions. Drawables that are not bitmaps are drawn normally and do not animate.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScrollingImageView extends ImageView {
    /**
     * Public, so it can be assigned directly; setOrientation also requests a redraw while running.
     */
    public ScrollDirection orientation = ScrollDirection.VERTICAL;
    private float speed = 1.0f;
    private boolean running;
    private Rect clipRect = new Rect();
    /**
     * Start of the first tile along the scroll axis in pixels; it falls each frame and onDraw
     * wraps it back by whole tile lengths.
     */
    private float offset = 0.0f;

    public ScrollingImageView(Context context) {
        this(context, null);
    }

    public ScrollingImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
        if (bitmap != null && canvas != null) {
            float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // Copied into clipRect so that mirrorX and mirrorY can read the clip size during this
            // draw.
            canvas.getClipBounds(clipRect);
            switch (orientation) {
                case VERTICAL:
                    // Tile height is the canvas width divided by the aspect ratio; e.g. a 200 by
                    // 100 bitmap on a 400 px wide canvas gives 200 px tiles. The offset rises by
                    // whole tiles until it is above minus one tile, so -450 becomes -50, and tiles
                    // are then drawn at -50 and 150.
                    while (offset <= -(float) canvas.getWidth() / aspectRatio) {
                        offset += (float) canvas.getWidth() / aspectRatio;
                    }
                    for (float i = offset; i < (float) canvas.getWidth() / aspectRatio; i += (float) canvas.getWidth() / aspectRatio) {
                        canvas.drawBitmap(bitmap,
                                new Rect(
                                        0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                new RectF(
                                        0, mirrorY(bitmap.getHeight(), i), canvas.getWidth(), (float) canvas.getWidth() / aspectRatio + mirrorY(bitmap.getHeight(), i)
                                ), null);
                    }
                    break;
                case HORIZONTAL:
                    // Same scheme across the width: tile width is the canvas height times the
                    // aspect ratio.
                    while (offset <= -(float) canvas.getHeight() * aspectRatio) {
                        offset += (float) canvas.getHeight() * aspectRatio;
                    }
                    for (float i = offset; i < (float) canvas.getHeight() * aspectRatio; i += (float) canvas.getHeight() * aspectRatio) {
                        canvas.drawBitmap(bitmap,
                                new Rect(
                                        0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                new RectF(
                                        mirrorX(bitmap.getWidth(), i), 0, (float) canvas.getHeight() * aspectRatio + mirrorX(bitmap.getWidth(), i), canvas.getHeight()
                                ), null);
                    }
                    break;
            }
            // A stopped view or zero speed leaves the offset unchanged and requests no further
            // frame, which ends the loop. API 16 and below use invalidate; newer versions wait for
            // the next animation frame.
            if (running && speed != 0) {
                offset -= (float) Math.abs(speed);
                if (Build.VERSION.SDK_INT <= 16) {
                    invalidate();
                } else {
                    postInvalidateOnAnimation();
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * For negative speed, clip width divided by the ratio equals the clip height, so a tile at y
     * is placed at clipHeight - height - y; e.g. clip height 800, height 100 and y -50 give 750.
     * Zero or positive speed returns y unchanged.
     */
    private float mirrorY(float height, float y) {
        float ratio = (float) clipRect.width() / (float) clipRect.height();
        if (speed < 0) {
            return (float) clipRect.width() / ratio - height - y;
        } else {
            return y;
        }
    }

    /**
     * Horizontal counterpart of mirrorY: for negative speed the result is clipWidth - width - x.
     */
    private float mirrorX(float width, float x) {
        float ratio = (float) clipRect.width() / (float) clipRect.height();
        if (speed < 0) {
            return (float) clipRect.height() * ratio - width - x;
        } else {
            return x;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void start() {
        // Only the first call after a stop starts the redraw loop, so repeated calls schedule no
        // extra frames.
        if (!running) {
            running = true;
            if (Build.VERSION.SDK_INT <= 16) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public void stop() {
        if (running) {
            // The redraw after clearing running paints one frame without moving the offset and
            // schedules no further frame.
            running = false;
            invalidate();
        }
    }

    /**
     * Only the magnitude moves the offset, while the sign picks the mirrored placement. While
     * stopped, no redraw is requested, so the change appears on the next draw.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (running) {
            if (Build.VERSION.SDK_INT <= 16) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public void setOrientation(ScrollDirection orientation) {
        this.orientation = orientation;
        if (running) {
            if (Build.VERSION.SDK_INT <= 16) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public enum ScrollDirection {
        VERTICAL, HORIZONTAL
    }
}
