/*
 * Draws and drives the selection frame of the single StickerItem given to setStickerRenderable.
 * Frame corners and button centres are box corners mapped through the item's full matrix, so they
 * follow any turn, scale or mirror. onTouchEvent picks a mode on ACTION_DOWN, then turns each
 * ACTION_MOVE into a translate, or a scale and rotation about the box centre, using the point
 * saved from the previous event. The set methods write absolute position, angle and scale into the
 * item's matrices. With the no-argument constructor, iniTransformPanel must run before draw or hit
 * tests, since it creates the paints and button radius.
 */
package mobi.alriro.lib.sticker.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import mobi.alriro.lib.sticker.core.StickerItem;
import mobi.alriro.lib.sticker.util.Vector2D;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * The frame drawn round the selected sticker, with its copy (top-left), edit (top-right) and
 * transform (bottom-right) buttons. Dragging the sticker moves it; dragging the transform button
 * scales and turns it about its centre.
 */
public class ImageTransformPanel {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_TRANSFORM = 2;

    public boolean isVisible = true;

    private Context mContext;
    private StickerItem mSprite;
    private StickerCallback mCallback;
    private Paint linePaint;
    private Paint buttonPaint;
    /**
     * Pixels converted from 12 dp; used both as the drawn circle radius and as the hit distance.
     */
    private float buttonRadius;

    private int mode = MODE_NONE;
    /**
     * Saved after every event, including DOWN, so the first MOVE is measured from the touch-down
     * point.
     */
    private float lastX, lastY;

    public ImageTransformPanel() {
    }

    public ImageTransformPanel(Context context) {
        iniTransformPanel(context);
    }

    public void iniTransformPanel(Context context) {
        mContext = context;
        buttonRadius = DensityUtil.dip2px(context, 12);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dip2px(context, 1));
        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(Color.WHITE);
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmCallback(StickerCallback callback) {
        mCallback = callback;
    }

    public StickerItem getSprite() {
        return mSprite;
    }

    public void setStickerRenderable(StickerItem sprite) {
        mSprite = sprite;
        // Resets the mode so a gesture begun on the previous sticker does not carry over to the
        // new one.
        mode = MODE_NONE;
    }

    /** The box point (bx, by) of the selected sticker on the canvas. */
    private float[] mapped(float bx, float by) {
        float[] p = {bx, by};
        mSprite.getMatrix().mapPoints(p);
        return p;
    }

    private boolean isButtonClicked(float bx, float by, int x, int y) {
        if (!isVisible || mSprite == null) {
            return false;
        }
        float[] p = mapped(bx, by);
        // Distance in canvas pixels: at density 2 the radius is 24 px, and a touch 20 px right and
        // 10 px down of the corner is about 22.4 px away, so it hits.
        return Math.hypot(x - p[0], y - p[1]) <= buttonRadius;
    }

    public boolean isCopyButtonClicked(int x, int y) {
        // Box corner (0,0); when the sticker is turned, the button moves with that corner.
        return isButtonClicked(0, 0, x, y);
    }

    public boolean isEditButtonClicked(int x, int y) {
        // The null check comes first because the argument reads mSprite.width before the call.
        return mSprite != null && isButtonClicked(mSprite.width, 0, x, y);
    }

    public boolean isTransformButtonClicked(int x, int y) {
        return mSprite != null && isButtonClicked(mSprite.width, mSprite.height, x, y);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mSprite == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Testing the transform button before the body means a touch on the corner circle,
                // which partly overlaps the box, transforms instead of dragging.
                if (isTransformButtonClicked((int) x, (int) y)) {
                    mode = MODE_TRANSFORM;
                } else if (mSprite.contains(x, y)) {
                    mode = MODE_DRAG;
                } else {
                    mode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // The translate matrix is applied last, so the sticker moves by exactly the
                    // finger's movement in screen pixels.
                    mSprite.getTranslateMatrix().postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_TRANSFORM) {
                    float[] c = mapped(mSprite.width / 2f, mSprite.height / 2f);
                    Vector2D center = new Vector2D(c[0], c[1]);
                    Vector2D from = new Vector2D(lastX, lastY);
                    from.subtract(center);
                    Vector2D to = new Vector2D(x, y);
                    to.subtract(center);
                    double fromLength = Math.hypot(from.x, from.y);
                    double toLength = Math.hypot(to.x, to.y);
                    // A finger exactly on the centre has no distance or direction, so that step is
                    // skipped instead of dividing by zero.
                    if (fromLength > 0 && toLength > 0) {
                        // Ratio of the finger's distances from the centre: with the centre at
                        // (100,100), moving from (150,100) to (200,100) gives 100/50 = 2.
                        float scale = (float) (toLength / fromLength);
                        mSprite.getScaleMatrix().postScale(scale, scale, mSprite.width / 2f, mSprite.height / 2f);
                        // With the same centre, moving from (150,100) to (100,150) turns (50,0)
                        // onto (0,50): +90 degrees, clockwise on screen since y points down.
                        mSprite.getRotateMatrix().postRotate((float) Math.toDegrees(to.angle(from)),
                                mSprite.width / 2f, mSprite.height / 2f);
                    }
                }
                break;
            // A second finger ends the gesture; further moves do nothing until the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        // Consumes every event while a sticker is set, even a touch outside it.
        return true;
    }

    private boolean isMirrored() {
        float[] v = new float[9];
        mSprite.getScaleMatrix().getValues(v);
        // The rotation lives in its own matrix, so a negative x scale here means the sticker is
        // mirrored.
        return v[Matrix.MSCALE_X] < 0;
    }

    public void setMirror(boolean mirror) {
        if (mSprite != null && isMirrored() != mirror) {
            // Flips about the box centre so the sticker stays in place; calling it again with the
            // same value does nothing.
            mSprite.getScaleMatrix().postScale(-1, 1, mSprite.width / 2f, mSprite.height / 2f);
        }
    }

    /** Moves the selected sticker so that its centre is at x. */
    public void setmFocusX(float x) {
        if (mSprite != null) {
            float[] v = new float[9];
            mSprite.getTranslateMatrix().getValues(v);
            // Rotation and scale both pivot on the box centre, so the centre sits at the
            // translation plus half the size: width 100 and x 300 give a translation of 250,
            // keeping the current y.
            mSprite.getTranslateMatrix().setTranslate(x - mSprite.width / 2f, v[Matrix.MTRANS_Y]);
        }
    }

    /** Moves the selected sticker so that its centre is at y. */
    public void setmFocusY(float y) {
        if (mSprite != null) {
            float[] v = new float[9];
            mSprite.getTranslateMatrix().getValues(v);
            mSprite.getTranslateMatrix().setTranslate(v[Matrix.MTRANS_X], y - mSprite.height / 2f);
        }
    }

    public void setmRotationDegrees(float degrees) {
        if (mSprite != null) {
            // Replaces the accumulated rotation instead of adding to it.
            mSprite.getRotateMatrix().setRotate(degrees, mSprite.width / 2f, mSprite.height / 2f);
        }
    }

    public void setmScaleFactor(float scale) {
        if (mSprite != null) {
            // Keeps a mirror: a mirrored sticker set to 1.5 gets (-1.5, 1.5).
            mSprite.getScaleMatrix().setScale(isMirrored() ? -scale : scale, scale,
                    mSprite.width / 2f, mSprite.height / 2f);
        }
    }

    public void draw(Canvas canvas) {
        if (!isVisible || mSprite == null) {
            return;
        }
        // Corners in frame order: top-left, top-right, bottom-right, bottom-left of the box.
        float[] p = {0, 0, mSprite.width, 0, mSprite.width, mSprite.height, 0, mSprite.height};
        mSprite.getMatrix().mapPoints(p);
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        canvas.drawPath(frame, linePaint);
        // Circles at the copy, edit and transform corners; the bottom-left corner has no button.
        canvas.drawCircle(p[0], p[1], buttonRadius, buttonPaint);
        canvas.drawCircle(p[2], p[3], buttonRadius, buttonPaint);
        canvas.drawCircle(p[4], p[5], buttonRadius, buttonPaint);
    }
}
