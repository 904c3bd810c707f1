/*
 * Draws a horizontal seek bar with 101 snap positions (0–100): a line with 11 tick marks inside a
 * padding on each side, and a rounded handle. A drag maps the finger's x to the nearest position
 * and slides the handle there with an 80 ms cubic ease-out, run by reposting on a Handler.
 * isScrollBy keeps a new slide from starting until the current one ends. The listener gets
 * nowPosition posted on every move and on release. setNowPosition moves the handle at once, with
 * no slide and no callback, using the width measured at that moment.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.velderex.editfilm.R;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class TimeSeekBar extends View {
    private Handler mHandler = new Handler();
    private Easing mEasing = new Cubic();
    // 刻度
    // 进度条 最大值 100
    private int lineSum = 101;
    // handle 的宽度
    private int handleWidth = 3;
    private int handleHeight = 30;
    // 刻度高度
    private int tickMarkHeight = 15;
    // 刻度宽度
    private int tickMarkWidth = 1;
    //线宽
    private int barWidth = 2;
    private int barMaxHeight = 40; // 条子的最大高度
    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();
    private PointF pointStart, pointEnd;
    private RectF handleRect;
    //内部滑动当前刻度
    private int position = 0;
    //滑动相对最左距离
    private int slideOffset;
    //当前位置刻度
    private int nowPosition = 0;
    //当前进动移动量
    private int handleMove = 0;
    // 防止两次滑动
    private boolean isScrollBy;
    // 左右两边删除了30的padding
    private int padding = 30;
    /**
     * Called on the Handler's thread with the snapped position, 0 to lineSum - 1.
     */
    private onSeekBarListener listener;
    private boolean isTouch;

    public TimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    public TimeSeekBar(Context context) {
        this(context, null);
    }

    public TimeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void iniView() {
        handleWidth = DensityUtil.dip2px(getContext(), handleWidth);
        handleHeight = DensityUtil.dip2px(getContext(), handleHeight);
        tickMarkHeight = DensityUtil.dip2px(getContext(), tickMarkHeight);
        tickMarkWidth = DensityUtil.dip2px(getContext(), tickMarkWidth);
        barWidth = DensityUtil.dip2px(getContext(), barWidth);
        barMaxHeight = DensityUtil.dip2px(getContext(), barMaxHeight);
        padding = DensityUtil.dip2px(getContext(), padding);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#666666"));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.app_pink_color));
        pointStart = new PointF();
        pointEnd = new PointF();
        handleRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything below is shifted by padding, so x = 0 is the bar start, and handleMove is
        // measured in the same space.
        canvas.translate(padding, 0);
        //绘制图线
        pointStart.x = 0;
        pointStart.y = barMaxHeight / 2f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMaxHeight / 2f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        paint.setStrokeWidth(tickMarkWidth);
        //绘制刻度
        for (int i = 0; i < 11; i++) {
            // The marks fall at tenths, so positions 0, 10, …, 100 sit exactly on a mark.
            float x = getBarWidth() / 10f * i;
            pointStart.y = (barMaxHeight - tickMarkHeight) / 2f;
            pointEnd.y = pointStart.y + tickMarkHeight;
            pointStart.x = x;
            pointEnd.x = x;
            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        }
        //绘制滑块
        handleRect.set(handleMove - handleWidth / 2f, (barMaxHeight - handleHeight) / 2f,
                handleMove + handleWidth / 2f, (barMaxHeight - handleHeight) / 2f + handleHeight);

        // A corner radius of half the handle width rounds both ends of the handle.
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onChanged(nowPosition);
                }
            });
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Finger x relative to the bar start; it is negative left of the bar.
            slideOffset = Math.round(event.getX() - padding);
            float moveOfset = 0;
            // position counts up until a slot within half a step is found; left of the bar it
            // stays 0 with offset 0, right of it it snaps to 100.
            position = 0;
            if (slideOffset >= 0) {
                if (slideOffset <= getBarWidth()) {
                    for (int i = 0; i < lineSum; i++) {
                        // E.g. a bar width of 500 gives steps of 5 and half-steps of 2.5;
                        // slideOffset 12 matches i = 2 (|12 − 10| = 2 ≤ 2.5), so position is 2 and
                        // the offset 10.
                        float dheck = getBarWidth() / (float) (lineSum - 1) * i;
                        float dheck_2 = getBarWidth() / (float) (lineSum - 1) / 2;
                        if (Math.abs(slideOffset - dheck) <= dheck_2) {
                            moveOfset = dheck;
                            break;
                        }
                        position++;
                    }
                } else {
                    position = lineSum - 1;
                    moveOfset = getBarWidth();
                }
            }
            //防止不必要的重绘
            if (!isScrollBy && position != nowPosition) {
                this.nowPosition = position;
                // Moves by the distance from the current handle, and passes the rounded slot x so
                // the last frame lands on it exactly.
                scrollBy(moveOfset - handleMove, 0, 80, Math.round(moveOfset));
            }

            // Posted even when the position did not change, so the listener may get the same value
            // many times.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onChanged(nowPosition);
                }
            });
        }
        // Returns true from DOWN onward, so the view keeps getting MOVE and UP; UP returns false.
        return isTouch;
    }

    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        // E.g. bar width 500 and position 37 put the handle at 500 / 100 × 37 = 185.
        this.handleMove = Math.round(getBarWidth() / (float) (lineSum - 1) * nowPosition);
        invalidate();
    }

    /**
     * x and y are distances in px, d the duration in ms, and target the final handle x; the only
     * caller passes y = 0.
     */
    protected void scrollBy(final float x, final float y, double d, final int target) {
        final double dx = x;
        final double dy = y;
        final long startTime = System.currentTimeMillis();
        final double durationMs = d;
        isScrollBy = true;
        mHandler.post(new Runnable() {
            double old_x = 0;
            double old_y = 0;

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                double currentMs =
                        Math.min(durationMs, now - startTime);
                // The easing gives the total distance covered so far; only the change since the
                // last frame is applied.
                double x = mEasing.easeOut(currentMs, 0, dx, durationMs);
                double y = mEasing.easeOut(currentMs, 0, dy, durationMs);
                // panBy truncates each step to int, so the sum can drift; assigning target at the
                // end corrects it.
                panBy(x - old_x, y - old_y);
                old_x = x;
                old_y = y;
                if (currentMs < durationMs) {
                    // Reposts itself until the duration has elapsed, so the frame rate depends on
                    // how quickly the queue runs it.
                    mHandler.post(this);
                } else {
                    isScrollBy = false;
                    handleMove = target;
                    invalidate();
                }

            }

        });
    }

    private void panBy(double x, double y) {
        this.handleMove = (int) (this.handleMove + x);
        invalidate();
    }

    private int getBarWidth() {
        // Depends on the laid-out width; before layout getWidth() is 0, so the result is negative.
        return getWidth() - padding * 2;
    }

    public void setListener(onSeekBarListener listener) {
        this.listener = listener;
    }

    public interface onSeekBarListener {
        void onChanged(int nowPosition);
    }

}
