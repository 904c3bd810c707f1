/*
 * Draws a background rect over the whole view, then a left-aligned rect whose width is mProgress
 * percent of the view's width.
 */
package ir.velderex.editfilm.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress bar drawn over a Giphy item's download button (0..100).
 */
public class CustomProgress extends View {

    private Paint bgPaint;
    private Paint progressPaint;
    private int mProgress;

    public CustomProgress(Context context) {
        this(context, null);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0x66000000);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0xFFFF3696);
    }

    public void setmProgress(int progress) {
        // Clamps to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        // Dividing by 100f keeps the fraction, e.g. width 300 at 40 fills 120 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), progressPaint);
    }
}
