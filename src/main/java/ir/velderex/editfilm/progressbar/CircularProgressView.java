/*
 * Draws one stroked arc inside the padded bounds. Its sweep is progress out of maxProgress and its
 * start is startAngle. setProgress redraws with the new sweep, and startAnimation drives
 * startAngle with a repeating ValueAnimator.
 */
package ir.velderex.editfilm.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round progress ring: in determinate mode it shows progress/maxProgress as an arc, and
 * startAnimation() spins the arc's start angle until the view goes away.
 */
public class CircularProgressView extends View {

    private Paint paint;
    private RectF bounds = new RectF();
    private boolean isIndeterminate = false;
    private float progress = 0;
    private float maxProgress = 100;
    /**
     * In Canvas angles -90 degrees is 12 o'clock, so the arc grows clockwise from the top.
     */
    private float startAngle = -90;
    private ValueAnimator startAngleRotate;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFF3696);
        // 4 dp in px, e.g. 8 px at density 2.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public boolean isIndeterminate() {
        return isIndeterminate;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are capped, so the sweep never exceeds a full circle.
        this.progress = Math.min(progress, maxProgress);
        invalidate();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void startAnimation() {
        // Cancels any running rotation so two animators never write startAngle at once.
        if (startAngleRotate != null) {
            startAngleRotate.cancel();
        }
        // One full turn, -90 to 270, every 2000 ms at constant speed, repeating without end.
        startAngleRotate = ValueAnimator.ofFloat(-90, 270);
        startAngleRotate.setDuration(2000);
        startAngleRotate.setRepeatCount(ValueAnimator.INFINITE);
        startAngleRotate.setInterpolator(new LinearInterpolator());
        startAngleRotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        startAngleRotate.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator on detach; after a later attach, startAnimation must be
        // called again.
        if (startAngleRotate != null) {
            startAngleRotate.cancel();
            startAngleRotate = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the padding, e.g. an 8 px
        // stroke is centred 4 px in.
        float half = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // Sweep is 360 times the fraction, e.g. progress 25 of 100 gives 90 degrees.
        canvas.drawArc(bounds, startAngle, 360 * progress / maxProgress, false, paint);
    }
}
