/*
 * Draws a circular indicator in one of two states, chosen by the spinning flag. One is a stroked
 * arc rotated about the center; the other is a filled accent disc with a dark inner disc and an
 * optional centered button image. onMeasure derives the center, half-sizes and alpha scale that
 * onDraw uses, so drawing relies on a measure pass having run first. Stroke width and padding
 * start in dp and are converted to pixels once, at construction.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import mobi.alriro.lib.sysutillib.R;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class PathView extends AppCompatImageView {
    private Paint strokePaint, fillPaint;
    private Drawable buttonDrawable;
    private Path path;
    private int color = Color.parseColor("#1DE9B6");
    private float startAngle = 0, sweepAngle = 120;
    /**
     * Given in dp here; the constructor overwrites both with their pixel equivalents.
     */
    private float strokeWidth = 3, padding = 3;
    private float centerX, centerY, halfWidth, halfHeight;
    /**
     * Width of the accent ring left visible between the outer and inner discs in the static state.
     */
    private float innerInset;
    private boolean spinning = false;
    private Handler handler = new Handler();
    private float rotation;
    private boolean showButton = false;
    private float buttonAlpha, alphaScale;

    public PathView(Context context) {
        this(context, null);
    }

    /**
     * The other constructors chain to this one, which sets up the accent stroke paint with round
     * caps, the dark fill paint and the button drawable.
     */
    public PathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = DensityUtil.dpToPx(getContext(), strokeWidth);
        padding = DensityUtil.dpToPx(getContext(), padding);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        buttonDrawable = getResources().getDrawable(R.drawable.button_save_right);
        path = new Path();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#3e3e3e"));
    }

    public PathView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half of the content width and height, using integer division, so a 101 px wide view
        // without padding gives 50; the values are not shifted by the left or top padding.
        centerX = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft()) / 2;
        centerY = (MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()) / 2;
        halfWidth = centerX;
        halfHeight = centerY;
        // Divides 255 by the smaller half-size minus padding; e.g. a 100 by 100 view with 6 px
        // padding gives 255 / 44, about 5.8.
        alphaScale = 255 / ((centerX > centerY ? halfHeight : halfWidth) - padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (spinning) {
            strokePaint.setStyle(Paint.Style.STROKE);
            // The canvas is rotated about the center before the arc is drawn, so the sweep
            // starting at startAngle turns with it.
            canvas.rotate(rotation, centerX, centerY);
            // When the view is taller than wide, the bounds are a square of side 2 * centerX
            // centered on centerY, inset by padding on every side; the arc is stroked without
            // lines to the center.
            canvas.drawArc(
                    new RectF(
                            (centerX < centerY ? 0 : centerY - centerX) + padding,
                            (centerX < centerY ? centerY - centerX : 0) + padding,
                            (centerX < centerY ? centerX : centerX) + (centerX < centerY ? centerX : centerY) - padding,
                            (centerX < centerY ? centerX : centerY) + centerY - padding
                    ),
                    startAngle, sweepAngle, false, strokePaint);
        } else {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The stroke paint is switched to fill for the outer accent disc. The inner disc,
            // drawn next and inset further by innerInset, covers the middle, leaving a ring
            // innerInset wide.
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawOval(
                    new RectF(
                            (centerX < centerY ? 0 : centerY - centerX) + padding,
                            (centerX < centerY ? centerY - centerX : 0) + padding,
                            (centerX < centerY ? centerX : centerX) + (centerX < centerY ? centerX : centerY) - padding,
                            (centerX < centerY ? centerX : centerY) + centerY - padding),
                    strokePaint);
            canvas.drawOval(
                    new RectF(
                            (centerX < centerY ? 0 : centerY - centerX) + padding + innerInset,
                            (centerX < centerY ? centerY - centerX : 0) + padding + innerInset,
                            (centerX < centerY ? centerX : centerX) + (centerX < centerY ? centerX : centerY) - padding - innerInset,
                            (centerX < centerY ? centerX : centerY) + centerY - padding - innerInset),
                    fillPaint);
            if (showButton) {
                // buttonAlpha is truncated to an int for the drawable; the bounds are 26 by 18 dp,
                // centered on the view center.
                buttonDrawable.setAlpha((int) buttonAlpha);
                buttonDrawable.setBounds(
                        (int) (centerX - DensityUtil.dpToPx(getContext(), 13)),
                        (int) (centerY - DensityUtil.dpToPx(getContext(), 9)),
                        (int) (centerX + DensityUtil.dpToPx(getContext(), 13)),
                        (int) (centerY + DensityUtil.dpToPx(getContext(), 9)));
                buttonDrawable.draw(canvas);
            }
        }
    }
}
