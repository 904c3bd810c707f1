/*
 * Draws a thin rounded track with a filled part sized by a 0-1000 progress value, plus a filled
 * circle shown while the thumb is pressed. onDraw rebuilds the rects from progress and stores
 * thumbRect, which onTouchEvent hit-tests on ACTION_DOWN. Dragging updates progress and notifies
 * the listener. On release the circle shrinks by one pixel per handler step until it is smaller
 * than the bar height.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 进度条
 */
public class ProgressSeekBar extends View {
    private RectF barRect;                      // 进度条
    private int barHeight;                      // 进度条高度

    private int thumbSize;                      // 滑块尺寸
    private RectF thumbRect;                    // 滑块位置

    private Paint backgroundPaint;              // 背景画笔
    private Paint progressPaint;                // 进度条画笔
    private RectF progressRect;                 // 进度条位置
    /**
     * Square-ended rect over the filled part, starting one bar height to the right so only the
     * left end stays rounded.
     */
    private RectF fillRect;                    // 填充末尾的区域

    private int progress = 0;                   // 进度0-1000

    private int normalColor = Color.parseColor("#929294");
    private int progressColor = Color.parseColor("#fa251c");
    private boolean touching;
    private float touchX;
    private Handler handler= new Handler();

    private ProgressSeekBarListener listener;

    /**
     * Circle diameter: set to thumbSize on press, reduced by one after release, and drawn only
     * while it is at least the bar height.
     */
    private int pressedCircleSize;

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = DensityUtil.dp2px(context, 2.5f);
        thumbSize = DensityUtil.dp2px(context, 18f);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(normalColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        progressRect = new RectF();
        fillRect = new RectF();
        thumbRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (barRect == null) {
            // Inset by half the thumb size on each side so the thumb stays in view at both ends.
            barRect = new RectF(thumbSize / 2f, (getHeight() - barHeight) / 2f, getWidth() - thumbSize + thumbSize / 2f, (getHeight() - barHeight) / 2f + barHeight);
        }

        progressRect.set(barRect);
        progressRect.right = progressRect.left + (barRect.width() * progress / 1000f);

        fillRect.set(progressRect);
        fillRect.left = fillRect.left+barHeight;
        // Near the end the fill reaches to half a bar height from the right end; e.g. barHeight 6
        // and bar width 300 at progress 990 give a fill width of 291, a gap of 9 below 12, so the
        // fill ends 3 px before the bar's end.
        if(barRect.width() - fillRect.width()<barHeight*2){
            fillRect.right = barRect.right - (barHeight/2);
        }

        float thumbLeft = progressRect.right;
        float thumbTop =  progressRect.top + barHeight / 2f;

        // Keeps the thumb center at least half a thumb from each view edge.
        if (thumbLeft < thumbSize / 2f) {
            thumbLeft = thumbSize / 2f;
        }

        if (thumbLeft > getWidth() - thumbSize / 2f) {
            thumbLeft = getWidth() - thumbSize / 2f;
        }

        // The touch target is a square as tall as the view, centered on the thumb, and does not
        // depend on thumbSize.
        thumbRect.set(thumbLeft - getHeight() / 2f, thumbTop - getHeight() / 2f, thumbLeft + getHeight() / 2f, thumbTop + getHeight() / 2f);

        canvas.drawRoundRect(barRect, barHeight / 2f, barHeight / 2f, backgroundPaint);
        canvas.drawRoundRect(progressRect, barHeight / 2f, barHeight / 2f, progressPaint);
        canvas.drawRect(fillRect,progressPaint);

        if(pressedCircleSize >= barHeight){
            // Integer division, so an odd size loses half a pixel of radius.
            canvas.drawCircle(thumbLeft, thumbTop, pressedCircleSize/2, progressPaint);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touching = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // A DOWN outside the thumb square is not taken and hides the circle at once.
            if(thumbRect.contains(event.getX(),event.getY())){
                touching = true;
                touchX = event.getX();
                int progress = Math.round((touchX - barRect.left) * 1000f / barRect.width());
                if(progress >= 0 && progress <= 1000f){
                    this.progress = progress;
                    if(listener != null) listener.onProgressPressed(this.progress);
                }
                pressedCircleSize = thumbSize;
            }else {
                touching = false;
                pressedCircleSize = 0;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            touchX = event.getX();
            // Maps x to 0-1000 the same way as on DOWN; positions off the bar keep the last value.
            int progress = Math.round((touchX - barRect.left) * 1000f / barRect.width());
            if(progress >= 0 && progress <= 1000f){
                this.progress = progress;
                if(listener != null) listener.onProgressChanged(this.progress);
            }

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            if(listener != null)listener.onProgressReleased(this.progress);

            // Runs at once, then every 30 ms while the size is still at least barHeight; e.g. from
            // 54 with barHeight 8 it takes 47 runs, ending at 7.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pressedCircleSize -= 1;

                    invalidate();
                    if(pressedCircleSize >= barHeight){
                        handler.postDelayed(this,30);
                    }
                }
            });
        }
        return touching;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Ignored during a drag, and then there is no redraw either.
     */
    public void setProgress(int progress) {
        if(!touching){
            this.progress = progress;
            invalidate();
        }
    }

    public void setListener(ProgressSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Pressed fires only for an accepted value on a DOWN that hits the thumb, Changed on each
     * accepted MOVE, and Released on every UP.
     */
    public interface ProgressSeekBarListener{
        void onProgressPressed(int progress);
        void onProgressChanged(int progress);
        void onProgressReleased(int progress);
    }
}
