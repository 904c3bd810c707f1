/*
 * Draws one collage cell in three layers, all clipped to the cell's path: the cell's bitmap placed
 * by its image matrix, a dark tint when the cell is marked avoid, then its mask colour. setPath
 * lets the outline change while the same drawer is kept.
 */
package mobi.alriro.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * Draws the image of a layout clipped to a path (layout coordinates).
 */
public class LayoutPathDrawer implements LayoutDraw {

    private ImageLayout layout;
    private Path path;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public LayoutPathDrawer(ImageLayout layout, Path path) {
        this.layout = layout;
        this.path = path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public void draw(Canvas canvas) {
        // restoreToCount removes the clip afterwards, so later drawing on this canvas is not
        // clipped.
        int save = canvas.save();
        canvas.clipPath(path);
        Bitmap bitmap = layout.getmBitmap();
        // A missing or recycled bitmap is skipped, but the overlays are still drawn inside the
        // path.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, layout.getImageMatrix(), paint);
        }
        if (layout.isAvoid()) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        // The mask colour is painted after the avoid tint, so it covers the tint.
        if (layout.isMaskColorSet()) {
            canvas.drawColor(layout.getMaskColor());
        }
        canvas.restoreToCount(save);
    }
}
