/*
 * Paints the layer under the stickers. It first fills with the colour, then draws the bitmap into
 * the rectangle from (0,0) to width x height. The bitmap is either stretched whole or, with
 * centerCrop, cropped to its centred region with that rectangle's aspect ratio. The owner sets
 * width and height to the canvas size.
 */
package mobi.alriro.lib.sticker.panel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The layer under the stickers: a colour, and a bitmap stretched (or centre-cropped) over width x height.
 */
public class StickerBackground {

    /**
     * Public, so it can be swapped directly; a recycled bitmap is skipped when drawing.
     */
    public Bitmap bitmap;
    private int width;
    private int height;
    /**
     * Defaults to 0, fully transparent, so drawColor changes nothing until setColor is called.
     */
    private int color;
    private boolean centerCrop;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerBackground(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The size of the saved picture: the bitmap's, else the canvas's. */
    public int getBitmapWidth() {
        return bitmap != null ? bitmap.getWidth() : width;
    }

    public int getBitmapHeight() {
        return bitmap != null ? bitmap.getHeight() : height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(color);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Rect src = new Rect(0, 0, bw, bh);
        // Cropping needs a known size, because the ratios divide by it; with width or height 0 the
        // full bitmap is used.
        if (centerCrop && width > 0 && height > 0) {
            // Example: a 400x200 bitmap on a 100x100 area gives scale max(0.25, 0.5) = 0.5, a
            // 200x200 crop, and src (100,0)-(300,200).
            float scale = Math.max((float) width / bw, (float) height / bh);
            int cw = Math.round(width / scale);
            int ch = Math.round(height / scale);
            src.set((bw - cw) / 2, (bh - ch) / 2, (bw + cw) / 2, (bh + ch) / 2);
        }
        // With width or height 0 the destination is empty, so only the colour shows.
        canvas.drawBitmap(bitmap, src, new RectF(0, 0, width, height), paint);
    }
}
