/*
 * Draws a horizontal music trimmer: a grey track, a coloured window between a left and a right
 * thumb, and a white play line from the left thumb to the current play position, and turns thumb
 * drags into start and end times. The track runs from operationSize/2 to mWidth - operationSize/2,
 * so its length is bgBarWidth and an x maps to time as (x - operationSize/2) / bgBarWidth *
 * musicTime. onMeasure must run before setTime, which sizes the window from bgBarWidth, and
 * setTime before setPlayProgress, which divides by musicTime. Drag results go to
 * OnMusicPlayControllerListener, and every change repaints through updateView.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.velderex.editfilm.R;

import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 音乐播放控制器，目前是水平的方向。
 */

public class PlayMusicControllerView extends View {

    /**
     * Hit targets recorded in mFlag by ACTION_DOWN.
     */
    private static final int CLICK_PLAY = 0;
    private static final int CLICK_LEFT = 1;
    private static final int CLICK_RIGHT = 2;
    private static final int CLICK_LINE = 3;
    private static final int CLICK_INVALID = -1;

    /**
     * ACTION_MOVE moves thumbs only for CLICK_LEFT or CLICK_RIGHT; the value is not reset on
     * ACTION_UP.
     */
    private int mFlag = CLICK_INVALID;//当前点击状态

    /**
     * Content width inside horizontal padding, set by onMeasure.
     */
    private int mWidth;
    private int mHeight;

    /** 背景条形颜色 */
    private int bgBarColor = Color.parseColor("#D8D8D8");
    /** 有效区域条形进度颜色 */
    private int barColor = Color.parseColor("#ff00ca");
    /** 条形进度高度 */
    private float barHeight = 2;
    /** 播放位置点的大小 */
    private float playSize = 16;
    /** 前一个和后一个操作按钮大小 */
    private float operationSize = 20;


    /**
     * While true the thumbs are neither drawn nor hit-testable; setTime clears it and a tap on the
     * window toggles it.
     */
    private boolean showPlayThumb = true;


    /**
     * Example: with mWidth 840 and operationSize 40 this is 800, so a thumb at x 420 stands for
     * half of musicTime.
     */
    private float bgBarWidth;//背景条长度

    /** 背景条形 */
    private Paint mBgBarPaint;
    /** 有效条形进度 */
    private Paint mBarPaint;
    /** 播放位置线 */
    private Paint mPlayBarPaint;
    /** 操作按钮 */
    private Paint mButtonPaint;
    /**  左右的标记  */
    private Drawable left, right;
    /** 音乐有效时间 */
    private long musicTime, playTime;
    /** 左边拖动控件的位置 */
    private float mLeftThumbX, mLeftThumbY;
    /** 右边拖动控件的位置 */
    private float mRightThumbX, mRightThumbY;
    /** 播放位置的距离 */
    private float mPlayDistance;
    /** 有效选择区域的长度 */
    private float mValidDistance;
    /** 播放线的X轴位置 */
    private float mPlayThumbX, mPlayThumbY;
    /** 播放线结束点的位置 */
    private float mPlayEndX, mPlayEndY;

    /** 点击左边到右边的最小距离 */
    private int minSize = 10;
    /** 是否涂在上面 */
    private boolean above;

    /**
     * Optional; each callback below is guarded by a null check.
     */
    private OnMusicPlayControllerListener listener;

    public PlayMusicControllerView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts the dp defaults to px once, loads the two thumb drawables and sets up the stroke
     * paints.
     */
    public PlayMusicControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = DensityUtil.dp2px(context, barHeight);
        playSize = DensityUtil.dp2px(context, playSize);
        operationSize = DensityUtil.dp2px(context, operationSize);
        minSize = DensityUtil.dp2px(context, minSize);
        left = getResources().getDrawable(R.mipmap.img_mymusic_left);
        right = getResources().getDrawable(R.mipmap.img_mymusic_right);
        mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayBarPaint.setColor(Color.WHITE);
        mPlayBarPaint.setStyle(Paint.Style.STROKE);
        mPlayBarPaint.setStrokeWidth(barHeight);


        mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.WHITE);

        mBgBarPaint.setStrokeWidth(barHeight);
        mBgBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(barHeight);
        mLeftThumbX = operationSize / 2;
        // Starting layout until setTime: the right thumb sits half a thumb width right of the left
        // one.
        mRightThumbX = mLeftThumbX + operationSize / 2;

    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is removed from the spec size; the track and thumbs are laid out in that inner
        // width.
        mWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        bgBarWidth = mWidth - operationSize;
        // All thumbs and lines share the vertical centre of the content height.
        mLeftThumbY = mHeight / 2;
        mRightThumbY = mLeftThumbY;
        mPlayThumbY = mLeftThumbY;
        mPlayEndY = mLeftThumbY;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Colours are reapplied on each draw, so setBgBarColor and setBarColor show on the next
        // redraw.
        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);

        drawBgBar(canvas);// 背景条形
        drawBar(canvas);//中间有效线

        drawPlayLine(canvas);//播放位置线
        // Thumbs are hidden while showPlayThumb is true. The thumb drawn second lands on top: the
        // right one after it was pushed against the left (above), otherwise the left one.
        if (!showPlayThumb) {
            if (above) {
                drawLeftThumb(canvas);
                drawRightThumb(canvas);
            } else {
                drawRightThumb(canvas);
                drawLeftThumb(canvas);
            }
        }
    }

    /**
     * 整个背景条形
     */
    private void drawBgBar(Canvas canvas) {
        // Full track, inset half a thumb at each end so the end thumbs fit inside the view.
        canvas.drawLine(operationSize / 2, mHeight / 2, mWidth - operationSize / 2, mHeight / 2, mBgBarPaint);
    }

    /**
     * 播放位置圆点
     */
    private void drawPlayThumb(Canvas canvas) {
        // Records the dot x that touchPlay tests, then draws a dot of diameter playSize at the
        // play position.
        mPlayThumbX = mPlayDistance;
        canvas.drawCircle(mPlayThumbX, mPlayThumbY, playSize / 2, mButtonPaint);

    }
    /**
     * 中间有效进度区域
     */
    private void drawBar(Canvas canvas) {
        // Selected window between the two thumb centres, in barColor.
        canvas.drawLine(mLeftThumbX, mLeftThumbY, mRightThumbX, mRightThumbY, mBarPaint);
    }

    /**
     * 播放进度线
     */
    private void drawPlayLine(Canvas canvas) {
        // When mPlayDistance equals mLeftThumbX, as after every thumb drag, this line has zero
        // length.
        mPlayEndX = mPlayDistance;
        canvas.drawLine(mLeftThumbX, mLeftThumbY, mPlayEndX, mPlayEndY, mPlayBarPaint);
    }
    /**
     * 最左的控制器
     */
    private void drawLeftThumb(Canvas canvas) {
        if (left != null) {
            // Bounds are a square of side operationSize centred on the thumb position.
            left.setBounds((int) (mLeftThumbX - operationSize / 2), (int) (mLeftThumbY - operationSize / 2),
                    (int) (mLeftThumbX + operationSize / 2), (int) (mLeftThumbY + operationSize / 2));
            left.draw(canvas);
        }
    }

    /**
     * 最右的控制器
     */
    private void drawRightThumb(Canvas canvas) {
        if (right != null) {
            right.setBounds((int) (mRightThumbX - operationSize / 2), (int) (mRightThumbY - operationSize / 2),
                    (int) (mRightThumbX + operationSize / 2), (int) (mRightThumbY + operationSize / 2));
            right.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left thumb is tested first, so where the hit boxes overlap it wins; while
                // above is set, such a press still sends onScrollPlayBefore but does not start a
                // left drag.
                if (touchLeft(event)) {
                    if (!above) {
                        mFlag = CLICK_LEFT;
                    }
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                    return true;
                } else if (touchRight(event)) {
                    // Grabbing the right thumb rewinds the play line to the left thumb.
                    mPlayDistance = mLeftThumbX;
                    mFlag = CLICK_RIGHT;
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                    return true;
                } else if (touchLine(event)) {
                    // A tap on the window between the thumbs toggles thumb visibility; this test
                    // runs even while the thumbs are hidden.
                    mFlag = CLICK_LINE;
                    showPlayThumb = !showPlayThumb;
                    return true;
                } else {
                    // Nothing was hit: the break leads to return false, so the rest of this
                    // gesture is not delivered to the view.
                    mFlag = CLICK_INVALID;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    // Left drag, four cases in order: clamp to the track start; if the finger is
                    // farther than mValidDistance from the right thumb, move the whole window so
                    // its width stays mValidDistance; keep at least minSize before the right
                    // thumb; otherwise follow the finger. Example: mValidDistance 400, right thumb
                    // at 500, finger at 60 gives left 60 and right 460.
                    if (event.getX() <= operationSize / 2) {
                        mLeftThumbX = operationSize / 2;
                    }
                    else if (mRightThumbX - event.getX() >= mValidDistance && (event.getX() >= operationSize / 2)) {
                        mLeftThumbX = event.getX();
                        mRightThumbX = mLeftThumbX + mValidDistance;
                    }
                    else if (event.getX() >= mRightThumbX - minSize) {
                        mLeftThumbX = mRightThumbX - minSize;
                    }
                    else {
                        mLeftThumbX = event.getX();
                    }
                    // The play position restarts at the new window start.
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        // Both ends are reported, since a window drag moves both. Example:
                        // bgBarWidth 800, musicTime 60000, operationSize 40 and a right thumb at
                        // 220 give an end of 200/800*60000 = 15000.
                        listener.onStartTime((long) ((mLeftThumbX - operationSize / 2) / bgBarWidth * musicTime));
                        listener.onEndTime((long) ((mRightThumbX - operationSize / 2) / bgBarWidth * musicTime));
                    }
                    updateView();
                }
                else if (mFlag == CLICK_RIGHT) {
                    // Right drag mirrors the left: keep minSize past the left thumb and set above
                    // so the right thumb is drawn on top; clamp at the track end; beyond
                    // mValidDistance pull the left thumb along; otherwise follow the finger.
                    if (event.getX() <= mLeftThumbX + minSize) {
                        mRightThumbX = mLeftThumbX + minSize;
                        above = true;
                    }
                    else if (event.getX() >= bgBarWidth + operationSize / 2) {
                        mRightThumbX = bgBarWidth + operationSize / 2;
                        above = false;
                    }
                    else if (event.getX() - mLeftThumbX >= mValidDistance && (event.getX() <= bgBarWidth + operationSize / 2)) {
                        mRightThumbX = event.getX();
                        mLeftThumbX = mRightThumbX - mValidDistance;
                        above = false;
                    }
                    else {
                        mRightThumbX = event.getX();
                        above = false;
                    }
                    mPlayDistance=mLeftThumbX;
                    if (listener != null) {
                        listener.onStartTime((long) ((mLeftThumbX - operationSize / 2) / bgBarWidth * musicTime));
                        listener.onEndTime((long) ((mRightThumbX - operationSize / 2) / bgBarWidth * musicTime));
                    }
                    updateView();
                }
                // Every move is consumed, whether or not a thumb is being dragged.
                return true;
            case MotionEvent.ACTION_UP:
                // onScrollPlayAfter is sent only when mFlag records a thumb drag.
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT) {
                    if (listener != null) {
                        listener.onScrollPlayAfter();
                    }
                }
                updateView();
                break;
        }
        return false;
    }

    public boolean touchLine(MotionEvent event) {
        // Excludes half a thumb width at each end, so presses near a thumb go to the thumb tests
        // instead.
        RectF rect = new RectF(mLeftThumbX + operationSize / 2, mLeftThumbY - operationSize / 2, mRightThumbX - operationSize / 2, mLeftThumbY + operationSize / 2);
        return rect.contains(event.getX(), event.getY());
    }
    /**
     * 播放位置点是否被触摸
     */
    private boolean touchPlay(MotionEvent event) {
        // The dot's hit box reaches playSize from its centre in each direction, and only while
        // showPlayThumb is true.
        if (!showPlayThumb)
            return false;
        RectF rect = new RectF((mPlayThumbX - playSize), (mPlayThumbY - playSize),
                (mPlayThumbX + playSize), (mPlayThumbY + playSize));
        return rect.contains(event.getX(), event.getY());
    }

    /**
     * 左边操作条是否被触摸
     */
    private boolean touchLeft(MotionEvent event) {
        if (showPlayThumb)
            return false;
        // The hit box is twice the drawn thumb size in each direction, for an easier grab.
        RectF rect = new RectF((mLeftThumbX - operationSize), (mLeftThumbY - operationSize),
                (mLeftThumbX + operationSize), (mLeftThumbY + operationSize));
        return rect.contains(event.getX(), event.getY());
    }

    /**
     * 右边操作条是否被触摸
     */
    private boolean touchRight(MotionEvent event) {
        if (showPlayThumb)
            return false;
        RectF rect = new RectF((mRightThumbX - operationSize), (mRightThumbY - operationSize),
                (mRightThumbX + operationSize), (mRightThumbY + operationSize));
        return rect.contains(event.getX(), event.getY());
    }

    /**
     * 设置音乐选择时长和音乐的真实时长。
     *
     * @param musicAllTime     音乐总时长
     * @param musicSelectTime 音乐选择有效时长
     */
    public void setTime(long musicAllTime, long musicSelectTime) {
        // Starts a fresh selection at the track start; the window width is the selected share of
        // the track, or the whole track when the selection is at least the full length. Example:
        // 15000 of 60000 on an 800px track gives 200px.
        this.musicTime = musicAllTime;
        // Makes the thumbs visible and draggable.
        showPlayThumb = false;
        mLeftThumbX = operationSize / 2;
        mPlayDistance = mLeftThumbX;
        if (musicSelectTime >= musicTime) {
            mValidDistance = bgBarWidth;
        } else {
            float percent = 0;
            // Guards the division when the total length is 0.
            if (musicTime != 0) {
                percent = musicSelectTime / (float) musicTime;
            }
            mValidDistance = bgBarWidth * percent;
        }

        mRightThumbX = mLeftThumbX + mValidDistance;
        if (listener != null) {
            // Start is 0 because the left thumb was just placed at the track start.
            listener.onStartTime(0);
            listener.onEndTime((long) ((mRightThumbX - operationSize / 2) / bgBarWidth * musicAllTime));
        }
        updateView();
    }

    /**
     * 设置播放进度
     *
     * @param musicTime 当前播放时间
     */
    public void setPlayProgress(int musicTime) {
        // Time to x: fraction of the total times bgBarWidth, shifted by the track start. Example:
        // 30000 of 60000 on an 800px track with operationSize 40 gives 420. The parameter shadows
        // the field, hence this.musicTime.
        mPlayDistance = (musicTime / (float) this.musicTime) * bgBarWidth + operationSize / 2;
        updateView();
    }


    public void updateView() {
        // invalidate must run on the UI thread; other threads use postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    public int getBgBarColor() {
        return bgBarColor;
    }

    /**
     * No repaint here; the colour is picked up by the next onDraw.
     */
    public void setBgBarColor(int bgBarColor) {
        this.bgBarColor = bgBarColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public float getBarHeight() {
        return barHeight;
    }

    /**
     * Only the stored value changes; the paints keep the stroke width set in the constructor.
     */
    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
    }


    /**
     * Callbacks from this view: onScrollPlayBefore on pressing a thumb, onStartTime and onEndTime
     * after setTime and after each thumb move, and onScrollPlayAfter on releasing a thumb drag.
     */
    public interface OnMusicPlayControllerListener {
        /**
         * 选择条改变之后，通知音乐应该播放的位置
         *
         * @param playTime 播放时间
         */
        void onScrollChangePlayTime(long playTime);

        /**
         * 开始拖动左右操作按钮
         */
        void onScrollPlayBefore();

        /**
         * 滑动结束之后
         */
        void onScrollPlayAfter();

        /**
         * 选择区的音乐起始时间
         *
         * @param startTime
         */
        void onStartTime(long startTime);

        /**
         * 选择区的音乐结束时间
         *
         * @param endTime
         */
        void onEndTime(long endTime);
    }

}
