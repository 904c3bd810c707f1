/*
 * Shows a trim bar for a video clip: a framed span between a start handle and an end handle,
 * placed by scaling startTime and endTime against totalTime across viewWidth pixels. The owner
 * must set totalTime, viewWidth, startTime and endTime through the setters before the first draw,
 * because onDraw reads them directly. Dragging a handle in onTouchEvent converts pixel movement
 * back into time, updates one bound, reports it to the TrimControlListener and triggers a redraw.
 * release recycles both handle bitmaps, after which onDraw skips drawing them.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.velderex.editfilm.R;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 作用:视频裁剪控制中心
 */

public class TrimVideoControlView extends View {
    /**
     * Handle and frame rectangles are reused across draws; onDraw recomputes them and onTouchEvent
     * hit-tests against the values from the most recent draw.
     */
    private RectF sThumbRect;
    private RectF eThumbRect;
    private RectF frameRect;
    private Bitmap sThumbBitmap;
    private Bitmap eThumbBitmap;
    private Paint framePaint;
    private Paint playPaint;
    private int lifeColor = Color.parseColor("#FF00CA");
    /**
     * Given in dp here; iniView overwrites thumbHeight, thumbWidth and strokeWidth with their
     * pixel values, so they must not be converted again.
     */
    private int thumbHeight = 60;
    private int thumbWidth = 14;
    private int strokeWidth = 2;
    private int viewWidth;
    private long startTime;
    private long endTime;
    private long playTime;
    private long totalTime;
    private TrimControlListener listener;

    //触摸事件一些变量
    private float touchX;//当前触摸点X坐标
    private boolean touchFlag;//判断动作标记
    /**
     * 1 means the start handle is being dragged and 2 the end handle; it is set on ACTION_DOWN and
     * read on every ACTION_MOVE.
     */
    private int moveThumb;//判断当前是哪个按钮移动

    public TrimVideoControlView(Context context) {
        super(context);
        iniView();
    }

    public TrimVideoControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        thumbWidth = DensityUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = DensityUtil.dip2px(getContext(), thumbHeight);
        strokeWidth = DensityUtil.dip2px(getContext(), strokeWidth);
        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(lifeColor);
        framePaint.setStrokeWidth(strokeWidth);
        playPaint = new Paint();
        playPaint.setStyle(Paint.Style.FILL);
        playPaint.setColor(lifeColor);
        playPaint.setStrokeWidth(strokeWidth);
        sThumbRect = new RectF();
        eThumbRect = new RectF();
        frameRect = new RectF();
        sThumbBitmap = BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_trimvideo_left);
        eThumbBitmap = BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_trimvideo_right);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: startTime 2000, endTime 8000, totalTime 10000, viewWidth 1000 gives s = 200 and
        // e = 800.
        float s = (float) (startTime / (double) totalTime) * viewWidth;
        float e = (float) (endTime / (double) totalTime) * viewWidth;
        // The start handle extends right from s and the end handle extends left from e, so both
        // handles stay inside the selected span; with thumbWidth 28 px they cover 200–228 and
        // 772–800.
        sThumbRect.set(s, 0, s + thumbWidth, thumbHeight);
        eThumbRect.set(e - thumbWidth, 0, e, thumbHeight);
        // The frame runs from the centre of one handle to the centre of the other and is inset by
        // half the stroke vertically, so the stroke is not clipped at the top or bottom. With the
        // example values its left edge is 200 + 14 = 214.
        frameRect.set(s + thumbWidth / 2, strokeWidth / 2, e - thumbWidth / 2, thumbHeight - strokeWidth / 2);
        //画边框
        canvas.drawRect(frameRect, framePaint);
        //画开始按钮
        if (sThumbBitmap != null && !sThumbBitmap.isRecycled()) {
            // Scales the whole bitmap into the handle rectangle, so the image size in the resource
            // does not matter.
            canvas.drawBitmap(sThumbBitmap, new Rect(0, 0, sThumbBitmap.getWidth(), sThumbBitmap.getHeight()), sThumbRect, null);
        }
        //画结束按钮
        if (eThumbBitmap != null && !eThumbBitmap.isRecycled()) {
            canvas.drawBitmap(eThumbBitmap, new Rect(0, 0, eThumbBitmap.getWidth(), eThumbBitmap.getHeight()), eThumbRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each handle's hit area is widened horizontally by 3 dp on each side to make the thin
            // handles easier to grab.
            int padding = DensityUtil.dip2px(getContext(), 3.0F);
            RectF sRect = new RectF(sThumbRect);
            sRect.left = sRect.left - padding;
            sRect.right = sRect.right + padding;
            RectF eRect = new RectF(eThumbRect);
            eRect.left = eRect.left - padding;
            eRect.right = eRect.right + padding;
            // The end handle is tested first, so when both handles overlap, a touch picks the end
            // handle and the start can still be moved away later.
            if (eRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 2;
            } else if (sRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 1;
            } else {
                // Returning false on a miss means the view does not receive the rest of this
                // gesture.
                touchFlag = false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            // Converts the finger's horizontal travel into time: moving 50 px on a 1000 px view
            // over totalTime 10000 gives dt = 500.
            double dt = (event.getX() - touchX) / viewWidth * totalTime;
            if (moveThumb == 1) {
                // A move that would put start below 0 or at or past endTime is ignored. touchX is
                // then left unchanged, so the travel keeps accumulating until the drag comes back
                // into range.
                if (0 <= (startTime + dt) && (startTime + dt) < endTime) {
                    startTime = (long) (startTime + dt);
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeStart(startTime);
                    }
                }

            } else if (moveThumb == 2) {
                // The end may reach totalTime exactly but must stay strictly greater than
                // startTime.
                if (totalTime >= (endTime + dt) && (endTime + dt) > startTime) {
                    endTime = (long) (endTime + dt);
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeEnd(endTime);
                    }
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchFlag = false;
        }
        return touchFlag;
    }

    public void setListener(TrimControlListener listener) {
        this.listener = listener;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        invalidate();
    }

    /**
     * Receives the new start or end time on each accepted drag step.
     */
    public interface TrimControlListener {
        void onChangeStart(long startTime);

        void onChangeEnd(long endTime);
    }

    /**
     * After this, the bitmaps are null, so the handles are no longer drawn unless the view is
     * recreated.
     */
    public void release() {
        if (sThumbBitmap != null && !sThumbBitmap.isRecycled()) {
            sThumbBitmap.recycle();
        }

        if (eThumbBitmap != null && !eThumbBitmap.isRecycled()) {
            eThumbBitmap.recycle();
        }
        sThumbBitmap = null;
        eThumbBitmap = null;
    }
}
