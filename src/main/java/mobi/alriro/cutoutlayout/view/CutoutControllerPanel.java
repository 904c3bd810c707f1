/*
 * Draws a quadrilateral outline over the image and a zoom handle at one corner, then reports
 * whether each touch-down lands on that handle. setPts supplies the corner coordinates and
 * setIshape turns the outline on; onDraw draws only when both are set. drawOutline places the
 * handle's bounds, and hitZoom later reads those same bounds, so a hit test only matches after at
 * least one outline has been drawn.
 */
package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class CutoutControllerPanel extends ImageView {
    /**
     * Half the side length of the square zoom handle, in pixels; for example, 15dp at a density of
     * 3 gives 45px.
     */
    private float handleRadius = DensityUtil.dip2px(getContext(), 15F);
    private Drawable zoomDrawable;
    private boolean isShape;
    private float margin;
    /**
     * Four corners as x,y pairs, so at least eight values; index 2 and 3 is the corner that
     * carries the zoom handle.
     */
    private float[] pts;
    private OnPressedChangeListener listener;
    private boolean pressed;
    /**
     * When true, x values are used as given; when false, offsetX is added to every x. The y values
     * always get margin added.
     */
    private boolean accordant;
    private float offsetX;

    public CutoutControllerPanel(Context context) {
        this(context, null);
    }

    public CutoutControllerPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutControllerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        zoomDrawable = getResources().getDrawable(R.drawable.sticker_zoom);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Nothing is drawn on top until corner points exist, which keeps drawOutline from indexing
        // a null array.
        if (isShape && pts != null) {

            drawOutline(canvas);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pressed state is worked out only on touch-down, so it reflects where the gesture
        // started.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (hitZoom(event)) {
                pressed = true;
            } else {
                pressed = false;
            }
            // Every touch-down reports a state, either true or false, to the listener if one is
            // set; either way the event still goes to ImageView.
            if (listener != null) {
                listener.onPressedChanged(pressed);
            } else {
                return super.onTouchEvent(event);
            }

        }

        return super.onTouchEvent(event);
    }

    public void drawOutline(Canvas canvas) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#4285f4"));
        paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2.0F));

        // The four lines join corners 0-3, 0-2, 2-1 and 3-1, so the closed shape runs through the
        // corners in the order 0, 2, 1, 3.
        canvas.drawLine(accordant ? pts[0] : pts[0] + offsetX, pts[1] + margin, accordant ? pts[6] : pts[6] + offsetX, pts[7] + margin, paint);
        canvas.drawLine(accordant ? pts[0] : pts[0] + offsetX, pts[1] + margin, accordant ? pts[4] : pts[4] + offsetX, pts[5] + margin, paint);
        canvas.drawLine(accordant ? pts[4] : pts[4] + offsetX, pts[5] + margin, accordant ? pts[2] : pts[2] + offsetX, pts[3] + margin, paint);
        canvas.drawLine(accordant ? pts[6] : pts[6] + offsetX, pts[7] + margin, accordant ? pts[2] : pts[2] + offsetX, pts[3] + margin, paint);

        // Centres the handle on corner 1; with pts[2]=100, pts[3]=200, no shifts and a radius of
        // 45, the bounds are (55,155,145,245).
        zoomDrawable.setBounds((int) ((accordant ? pts[2] : pts[2] + offsetX) - handleRadius), (int) (pts[3] + margin - handleRadius), (int) ((accordant ? pts[2] : pts[2] + offsetX) + handleRadius), (int) (pts[3] + margin + handleRadius));

        zoomDrawable.draw(canvas);
    }

    public void setIshape(boolean ishape) {
        this.isShape = ishape;
        invalidate();
    }

    public boolean hitZoom(MotionEvent event) {
        Rect bounds = this.zoomDrawable.getBounds();
        // enlarge the touch area of the zoom handle slightly
        int outset = -4;
        // A negative inset grows the rectangle by 4px on every side, so the earlier bounds become
        // (51,151,149,249).
        bounds.inset(outset, outset);
        if (bounds.contains((int) event.getX(), (int) event.getY())) {
            return true;
        } else {
            return false;
        }
    }

    public float getMargin() {
        return margin;
    }

    public void setAccordant(boolean accordant) {
        this.accordant = accordant;
        invalidate();
    }

    /**
     * The array is kept as given rather than copied, so later changes by the caller show up on the
     * next redraw.
     */
    public void setPts(float[] pts) {
        this.pts = pts;
        invalidate();
    }

    public void setOnClickListener(OnPressedChangeListener listener) {
        this.listener = listener;

    }

    public interface OnPressedChangeListener {
        void onPressedChanged(boolean pressed);

    }
}
