/*
 * Positions a Sticker through three separate matrices that getMatrix combines as translate after
 * rotate after scale, so a box point is scaled, then turned, then moved. The width and height
 * taken from the bitmap at construction bound both hit testing and drawing. ImageTransformPanel
 * edits the matrices in place, and copy gives a duplicate its own matrices while it shares the
 * Sticker.
 */
package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A sticker placed on the canvas: a box of width x height whose top-left corner the translate matrix
 * places, turned and scaled about its centre by the rotate and scale matrices.
 */
public class StickerItem implements Cloneable {

    private Sticker sticker;
    private Matrix translateMatrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();
    private Matrix rotateMatrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Stay 0 when the sticker had no bitmap at construction; contains then matches only box point
     * (0,0), and draw scales the bitmap to nothing.
     */
    public int width;
    public int height;
    public boolean isVisible = true;

    public StickerItem(Sticker sticker) {
        this.sticker = sticker;
        Bitmap bitmap = sticker.getBitmap();
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix getTranslateMatrix() {
        return translateMatrix;
    }

    /**
     * Stores the given object itself, so later changes the caller makes to it move this item.
     */
    public void setTranslateMatrix(Matrix matrix) {
        translateMatrix = matrix;
    }

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    public void setScaleMatrix(Matrix matrix) {
        scaleMatrix = matrix;
    }

    public Matrix getRotateMatrix() {
        return rotateMatrix;
    }

    public void setRotateMatrix(Matrix matrix) {
        rotateMatrix = matrix;
    }

    /** The whole placement, box coordinates to canvas coordinates. */
    public Matrix getMatrix() {
        // Example: a 100x50 box scaled 2 about (50,25), unrotated, translated by (10,20): box
        // corner (100,50) scales to (150,75), then moves to (160,95).
        Matrix m = new Matrix(translateMatrix);
        m.preConcat(rotateMatrix);
        m.preConcat(scaleMatrix);
        return m;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular placement, such as scale 0, cannot be inverted, so nothing hits it.
        if (!getMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        // Mapping the touch back into box coordinates tests a turned box as a plain rectangle; the
        // edges count as inside.
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
    }

    public StickerItem copy() throws CloneNotSupportedException {
        // clone is shallow, so the sticker and paint stay shared and only the matrices are
        // replaced, letting the copy move on its own.
        StickerItem item = (StickerItem) clone();
        item.translateMatrix = new Matrix(translateMatrix);
        item.scaleMatrix = new Matrix(scaleMatrix);
        item.rotateMatrix = new Matrix(rotateMatrix);
        return item;
    }

    public void draw(Canvas canvas) {
        Bitmap bitmap = sticker.getBitmap();
        if (!isVisible || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix m = getMatrix();
        // Applied first, this fits bitmap pixels to the box: a 200 px wide bitmap in a 100 wide
        // box is scaled 0.5.
        m.preScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        canvas.drawBitmap(bitmap, m, paint);
    }
}
