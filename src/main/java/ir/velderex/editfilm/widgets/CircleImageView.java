/*
 * Image view that can clip its drawing to a rounded rectangle covering its full bounds. Clipping
 * is off until setClipOutLines(true), and the corner radius comes from setClipRadius. Both values
 * are read on each draw, so a change shows on the next redraw. Errors thrown while drawing are
 * printed and swallowed rather than passed on.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {
    private Path mRevealPath;
    private boolean mClipOutlines;
    /**
     * Corner radius in pixels, used for both axes. It stays 0 until set, which clips to plain
     * square corners.
     */
    private float mRadius;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRevealPath = new Path();
        mClipOutlines = false;
        // Makes sure the view's draw pass runs, since that is where the clipping is applied.
        setWillNotDraw(false);
    }

    public void setClipOutLines(boolean b) {
        mClipOutlines = b;
    }

    public void setClipRadius(float radius) {
        mRadius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mClipOutlines) {
            try {
                super.draw(canvas);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return ;
        }
        // Saving first and restoring to this count afterwards keeps the clip from affecting
        // anything drawn after this view.
        int count = canvas.save();
        // The path is reused across draws, so it is cleared before the new rectangle is added.
        mRevealPath.reset();
        int width = this.getWidth();
        int height = this.getHeight();
        RectF rect = new RectF(0, 0, width, height);
        mRevealPath.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);
        try {
            // If clipping fails, the exception is printed and the view is still drawn, only
            // unclipped.
            canvas.clipPath(mRevealPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            super.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        canvas.restoreToCount(count);
    }

}
