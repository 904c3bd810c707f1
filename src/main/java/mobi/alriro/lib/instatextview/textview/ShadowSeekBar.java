/*
 * Draws a horizontal slider with tick marks, a rounded handle and a preview image above the
 * handle. The slider snaps to ten positions. The constructors convert the dp sizes to pixels once.
 * onTouchEvent maps drag x to the nearest of the ten snap points, reports it to the listener and
 * starts a short eased animation. The Runnable in scrollBy and panBy move handleMove frame by
 * frame until the handle settles on the target. loadImage must fill promptBitmaps before the view
 * draws, because onDraw indexes that array by nowPosition.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShadowSeekBar extends View {

    private Handler mHandler = new Handler();
    private Easing mEasing = new Cubic();

    /**
     * There are 37 tick lines over the bar. Every fourth one is tall, which gives ten tall ticks
     * at i = 0, 4, … 36, and these line up with the ten snap positions used by the touch code.
     */
    private int lineSum = 37;
    /**
     * These sizes are in dp until iniView overwrites each one with its pixel value.
     */
    private int handleWidth = 3;
    private int handleHeight = 30;
    private int tickMarkHeight = 15;
    private int microTickMarkHeight = 8;
    private int tickMarkWidth = 1;
    private int barWidth = 2;
    private int barMaxHeight = 30;
    private int promptWidth = 30;
    private int promptHeight = 23;
    private int barMarginTop = 30;
    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();
    private PointF pointStart;
    private PointF pointEnd;
    private RectF handleRect;
    private RectF promptRect;
    private boolean isTouch;
    /**
     * position is the loop index left over from the last snap search. When no snap point matched
     * it ends at 10.
     */
    private int position = 0;
    private int slideOffset;
    private boolean isScrollBy;
    /**
     * nowPosition is the selected snap index, 0..9, and it also picks the preview bitmap.
     */
    private int nowPosition = 0;
    /**
     * handleMove is the handle's x in the translated drawing space, from 0 to getBarWidth().
     */
    private int handleMove = 0;
    private onShadowSeekBarListener listener;

    private Bitmap[] promptBitmaps;

    public ShadowSeekBar(Context context) {
        this(context,null);

    }

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs,0 );
    }

    public ShadowSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    //初始化界面
    private void iniView() {
        // The fields are converted in place, so this must run only once or the sizes would be
        // scaled twice.
        handleWidth = DensityUtil.dipToPx(getContext(),handleWidth);
        handleHeight = DensityUtil.dipToPx(getContext(),handleHeight);
        tickMarkHeight = DensityUtil.dipToPx(getContext(),tickMarkHeight);
        microTickMarkHeight = DensityUtil.dipToPx(getContext(),microTickMarkHeight);
        tickMarkWidth = DensityUtil.dipToPx(getContext(),tickMarkWidth);
        barWidth = DensityUtil.dipToPx(getContext(),barWidth);
        barMaxHeight = DensityUtil.dipToPx(getContext(),barMaxHeight);
        promptWidth = DensityUtil.dipToPx(getContext(),promptWidth);
        promptHeight = DensityUtil.dipToPx(getContext(),promptHeight);
        barMarginTop = DensityUtil.dipToPx(getContext(),barMarginTop);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));

        pointStart = new PointF();
        pointEnd = new PointF();
        handleRect = new RectF();
        promptRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //平移坐标系
        canvas.translate(promptWidth/2.0f,0);


        //绘制长方形滚动条
        pointStart.x = 0;
        pointStart.y = barMarginTop+barMaxHeight/2.0f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMarginTop+barMaxHeight/2.0f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x,pointStart.y,pointEnd.x,pointEnd.y,paint);

        //画出线段刻度
        paint.setStrokeWidth(tickMarkWidth);
        for (int i = 0; i < lineSum; i++) {
            // The ticks are spaced getBarWidth()/36 apart. For example, a bar width of 300 px
            // gives 8.33 px between ticks and 33.33 px between the tall ones.
            float x = (float) getBarWidth() / (lineSum - 1) * i;
            if (i % 4 == 0) {
                pointStart.y = barMarginTop+(barMaxHeight - tickMarkHeight) / 2.0f;
                pointEnd.y = pointStart.y+tickMarkHeight;
            }else{
                pointStart.y = barMarginTop+(barMaxHeight - microTickMarkHeight) / 2.0f;
                pointEnd.y = pointStart.y+microTickMarkHeight;
            }
            pointStart.x = x;
            pointEnd.x = x;

            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        }

        //画bar提示条和滚动条
        handleRect.set(handleMove - handleWidth / 2.0f, barMarginTop, handleMove + handleWidth / 2.0f, barMarginTop+ handleHeight);
        canvas.drawRoundRect(handleRect,handleWidth/2.0f,handleWidth/2.0f, handlePaint);

        // The preview spans the top promptHeight pixels and is centred on the handle. The bitmap
        // is scaled to fill this rect.
        promptRect.set(handleMove - promptWidth / 2.0f, 0, handleMove + promptWidth / 2.0f, promptHeight);
        Bitmap bitmap = promptBitmaps[nowPosition];
        if(bitmap!=null&&!bitmap.isRecycled()){
            canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),promptRect,null);
        }
    }

    //触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true on DOWN keeps the MOVE and UP events coming to this view.
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float handleX = -1;
            slideOffset = Math.round(event.getX());
            // Each of the ten snap points sits at barWidth/9 × position and catches touches within
            // half a spacing. With a bar width of 300, x = 70 is 3.33 px from point 2 (66.67),
            // which is under 16.67, so handleX becomes 66.67.
            for (position = 0; position < 10; position++) {
                float lineX = getBarWidth() / 9f * position;
                if(Math.abs(slideOffset-lineX)<getBarWidth() / 9f/2){
                    handleX = lineX;
                    break;
                }
            }
            // Moves are dropped while an animation runs or when the touch falls outside every snap
            // zone.
            if (isScrollBy || handleX == -1) {
                return isTouch;
            }
            if (position!=nowPosition) {
                nowPosition = position;
                // The listener is called on a later message-loop turn rather than inside this
                // touch dispatch.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null){
                            listener.onChanged(position);
                        }
                    }
                });
                // The animation covers the distance from the handle's current x to the snap point
                // over 80 ms. It ends exactly on the rounded snap x.
                scrollBy(handleX-handleMove,0,80,Math.round(handleX));
            }
        }
        return isTouch;
    }

    //调整当前位置
    public void setNowPosition(int nowPosition){
        this.nowPosition = nowPosition;
        // The handle jumps straight to the snap point's x, worked out from the current width. It
        // does not animate and does not notify the listener.
        handleMove = Math.round(getBarWidth()/9f*nowPosition);
        invalidate();
    }

    protected void scrollBy(final float sx, final float sy,final double duration,final int target) {
        final long startTime = System.currentTimeMillis();
        isScrollBy = true;
        // The Runnable reposts itself on each loop turn. It passes only the change in the eased
        // offset since the last frame, so the handle builds up the full distance sx.
        mHandler.post(new Runnable() {
            double old_x = 0, old_y = 0;

            @Override
            public void run() {

                long now = System.currentTimeMillis();
                // Elapsed time is capped at duration, so the final frame evaluates the curve at
                // its end.
                double currentMs = Math.min(duration, now - startTime);
                final double x = mEasing.easeOut(currentMs, 0, sx, duration);
                final double y = mEasing.easeOut(currentMs, 0, sy, duration);
                panBy( (x - old_x), (y - old_y));
                old_x = x;
                old_y = y;
                if (currentMs < duration) {
                    mHandler.post(this);
                } else {
                    isScrollBy = false;
                    // Snapping to target at the end removes any drift from adding fractional
                    // deltas to the int handleMove.
                    handleMove = target;
                    invalidate();
                }
            }
        });
    }

    private void panBy(double x, double y) {
        // The double is added to an int field, so the fractional part of each step is truncated.
        handleMove += x;
        invalidate();
    }


    private int getBarWidth() {
        // With the translation in onDraw, this width leaves half a preview width of margin on each
        // side.
        return getWidth() - promptWidth; //修改线段的最大长度，那么handleMove的最大座标就是getBarWidth()
    }

    public void setListener(onShadowSeekBarListener listener) {
        this.listener = listener;
    }

    public interface onShadowSeekBarListener {
        void onChanged(int position);
    }

    /**
     * This loads ten preview images, one per snap position, in index order 0..9.
     */
    public void loadImage() {
        promptBitmaps = new Bitmap[]{
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/01.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/02.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/03.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/04.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/05.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/06.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/07.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/08.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/09.png"),
                BitmapUtils.loadAssetBitmap(getResources(),"text/shadows/10.png")

        };
    }

    public void releaseImage() {
        if (promptBitmaps != null) {
            for (Bitmap b : promptBitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        // After this, promptBitmaps is null, so loadImage must run again before the next draw.
        promptBitmaps = null;
    }
}
