/*
 * Draws a horizontal bar of thumbnail bitmaps with a selected range between a start thumb and an
 * end thumb, gray masks outside that range, and a separate play-progress thumb, all on a 0-1000
 * scale. onDraw rebuilds every rect from startProgress, endProgress and playProgress and also
 * stores the widened touch rects. onTouchEvent hit-tests those stored rects on ACTION_DOWN, so
 * thumbs only respond after a first draw. The thumb picked on DOWN decides which value each MOVE
 * changes and which release callback UP fires.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 带生命周期的进度条
 */
public class LifeCycleSeekBar extends View {
    /**
     * Built on the first draw from the view size and then kept, so a later size change does not
     * rebuild it.
     */
    private RectF barRect;                      // 进度条
    private int barHeight;                      // 进度条高度

    private int leftThumbWidth;                 // 左侧滑块宽度
    private int leftThumbHeight;                // 左侧滑块高度
    private Bitmap leftThumbBitmap;              // 左侧滑块图片

    private int progressThumbWidth;             // 进度滑块宽度
    private int progressThumbHeight;            // 进度滑块高度
    /**
     * -1 puts the play thumb one thousandth of the bar width left of the bar start until a value
     * is set.
     */
    private int playProgress = -1;              // 当前播放进度 0-1000
    private Bitmap progressThumbBitmap;         // 进度滑块图片

    private Bitmap rightThumbBitmap;             // 右侧滑块图片
    private List<Bitmap> bitmapList;            // 缩略图列表

    /**
     * Added only to the left and right sides of each thumb rect; top and bottom are unchanged.
     */
    private int touchPadding;                   // 触碰区域扩展大小

    private Paint progressPaint;                // 进度条画笔
    /**
     * Fully transparent, so drawing the selected area leaves the thumbnails under it visible.
     */
    private Paint transparentPaint;             // 已选择部分画笔
    private Paint thumbPaint;                   // 滑块画笔
    private Paint grayPaint;                    // 灰色部分画笔
    private Paint selectedPaint;                // 选择的部分画笔
    private Paint unselectedPaint;              // 没有被选择的部分画笔

    private RectF selectedRect;                 // 选择的区域
    private RectF leftThumbRect;                // 左侧滑块位置
    private RectF rightThumbRect;               // 右侧滑块位置
    private RectF progressThumbRect;            // 进度滑块位置

    private RectF leftTouchRect;                // 扩展后的左侧滑块触碰区域
    private RectF rightTouchRect;               // 扩展后的右侧滑块触碰区域
    private RectF progressTouchRect;            // 扩展后的进度滑块触碰区域

    private RectF unselectedLeftRect;           // 没有被选择的左侧部分
    private RectF unselectedRightRect;          // 没有被选择的右侧部分

    private int progressColor = Color.parseColor("#ffcd00");

    /**
     * True while a thumb is being dragged; setPlayProgress ignores outside updates while it is
     * set.
     */
    private boolean touching;
    private float touchX;
    /**
     * 1 means the start thumb, 2 the end thumb and 3 the play thumb; a DOWN that hits no thumb
     * leaves the previous id in place.
     */
    private int touchThumbId = 1;
    /**
     * Created on the thread that builds the view; setBitmapList posts its redraw through it.
     */
    private Handler handler= new Handler();

    /**
     * Touch handling keeps startProgress strictly below endProgress; the public setters do not
     * check this.
     */
    private int startProgress = 0;    // 开始滑块的进度0-1000
    private int endProgress = 1000;   // 结束滑块的进度0-1000

    private LifeCycleSeekBarListener listener;


    /**
     * Sizes are given in dp and converted to pixels; the right thumb reuses the left thumb's width
     * and height.
     */
    public LifeCycleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = DensityUtil.dp2px(context, 36f);

        leftThumbWidth = DensityUtil.dp2px(context, 10f);
        leftThumbHeight = DensityUtil.dp2px(context, 36f);

        progressThumbWidth = DensityUtil.dp2px(context, 10f);
        progressThumbHeight = DensityUtil.dp2px(context, 48f);

        touchPadding = DensityUtil.dp2px(context,10f);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setStyle(Paint.Style.FILL);
        transparentPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(Color.parseColor("#dde2e7"));

        transparentPaint.setAntiAlias(true);

        // Inside the range nothing is painted over the thumbnails, while outside it they are
        // covered in gray.
        selectedPaint = transparentPaint;
        unselectedPaint = grayPaint;

        selectedRect = new RectF();
        leftThumbRect = new RectF();
        rightThumbRect = new RectF();
        progressThumbRect = new RectF();

        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
        progressTouchRect = new RectF();
        unselectedLeftRect = new RectF();
        unselectedRightRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (barRect == null) {
            // Inset by half the play thumb width on each side so the thumb stays in view at 0 and
            // 1000; e.g. width 400 and thumb 30 give a bar from 15 to 385.
            barRect = new RectF(progressThumbWidth / 2f, (getHeight() - barHeight) / 2f, getWidth() - progressThumbWidth + progressThumbWidth / 2f, (getHeight() - barHeight) / 2f + barHeight);
        }

        selectedRect.set(barRect);
        // Right is set before left moves because both are offsets from the bar's left edge; e.g.
        // bar left 15, width 370, start 100, end 500 give left 52 and right 200.
        selectedRect.right = selectedRect.left + (barRect.width() * endProgress / 1000f);
        selectedRect.left = selectedRect.left + (barRect.width() * startProgress / 1000f);

        unselectedLeftRect.set(barRect.left, selectedRect.top, selectedRect.left, selectedRect.bottom);
        unselectedRightRect.set(selectedRect.right,selectedRect.top,barRect.right,selectedRect.bottom);

        // Center x of the play thumb, which is taller than the bar and centered vertically in the
        // view.
        float progressThumbX = barRect.left + (barRect.width() * playProgress/1000f);
        float progressThumbY = (getHeight() - progressThumbHeight)/2f;
        progressThumbRect.set(progressThumbX-progressThumbWidth/2f, progressThumbY,progressThumbX+progressThumbWidth/2f,progressThumbY+progressThumbHeight);

        float leftThumbStartX = selectedRect.left;
        float leftThumbY = selectedRect.top+ selectedRect.height()/2f;
        float rightThumbStartX = selectedRect.right;

        // The left thumb sits just inside the selection's left edge and the right thumb just
        // inside its right edge, both centered on the bar.
        leftThumbRect.set(leftThumbStartX, leftThumbY-leftThumbHeight/2f, leftThumbStartX+leftThumbWidth, leftThumbY+leftThumbHeight/2f);
        rightThumbRect.set(rightThumbStartX-leftThumbWidth, leftThumbY-leftThumbHeight/2f, rightThumbStartX, leftThumbY+leftThumbHeight/2f);

        // onTouchEvent hit-tests these rects, so they match what was last drawn.
        leftTouchRect.set(leftThumbRect);leftTouchRect.left -= touchPadding;leftTouchRect.right += touchPadding;
        rightTouchRect.set(rightThumbRect);rightTouchRect.left -= touchPadding;rightTouchRect.right += touchPadding;
        progressTouchRect.set(progressThumbRect);progressTouchRect.left -= touchPadding;progressTouchRect.right += touchPadding;

        // The solid bar color shows wherever a thumbnail is missing, recycled or does not fill its
        // slot.
        canvas.drawRect(barRect, progressPaint);

        // 绘制缩略图
        if(bitmapList != null){
            int l = 0;
             for (Bitmap bitmap : bitmapList){
                 if (bitmap != null && !bitmap.isRecycled()){
                     Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                     // Slot width is the bar width divided by the list size, truncated, e.g. 370
                     // px over 4 bitmaps gives 92 px slots; l still counts skipped bitmaps, so
                     // each bitmap keeps its own slot.
                     int width =  (int)(barRect.width() / bitmapList.size());
                     canvas.drawBitmap(bitmap,rect,new RectF(barRect.left + width * l,barRect.top,barRect.left + width * (l + 1),barRect.bottom),progressPaint);
                 }
                 ++l;
             }
        }

        canvas.drawRect(selectedRect,selectedPaint);
        canvas.drawRect(unselectedLeftRect,unselectedPaint);
        canvas.drawRect(unselectedRightRect,unselectedPaint);

        Bitmap leftBitmap = leftThumbBitmap;
        Bitmap rightBitmap = rightThumbBitmap;
        if (leftBitmap != null) canvas.drawBitmap(leftBitmap,new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight()),leftThumbRect,thumbPaint);
        if (rightBitmap != null) canvas.drawBitmap(rightBitmap,new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight()),rightThumbRect,thumbPaint);
        // Drawn last so the play thumb sits above the masks and the range thumbs.
        if (progressThumbBitmap != null) canvas.drawBitmap(progressThumbBitmap,new Rect(0,0,progressThumbBitmap.getWidth(),progressThumbBitmap.getHeight()),progressThumbRect,null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on every event; the value returned tells the framework whether this view took the
        // gesture.
        touching = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // The play thumb is tested first, so it wins where its touch area overlaps a range
            // thumb.
            if (progressTouchRect.contains(event.getX(),event.getY())){
                touching = true;
                touchX = event.getX();
                // Maps x to 0-1000; e.g. bar left 15, width 370, x 200 gives round(185 * 1000 /
                // 370) = 500.
                int progress = Math.round((touchX - barRect.left) * 1000f / barRect.width());
                touchThumbId = 3;
                // Positions off the bar are ignored and the old value is kept.
                if(progress >= 0 && progress <= 1000f){
                    playProgress = progress;
                }

            }else if(leftTouchRect.contains(event.getX(),event.getY())){
                touching = true;
                touchX = event.getX();
                int progress = Math.round((touchX - barRect.left) * 1000f / barRect.width());
                // The start must stay strictly below the end; a rejected press sends no pressed
                // callback.
                if(progress >= 0 && progress < endProgress){
                    startProgress = progress;
                    if(listener != null) listener.onStartProgressPressed(startProgress);
                }
                touchThumbId = 1;
            }else if(rightTouchRect.contains(event.getX(),event.getY())){
                touching = true;
                touchX = event.getX();
                int progress = Math.round((touchX - barRect.left) * 1000f / barRect.width());
                // The end must stay strictly above the start.
                if(progress > startProgress && progress <= 1000f){
                    endProgress = progress;
                    if(listener != null) listener.onEndProgressPressed(endProgress);
                }
                touchThumbId = 2;
            }else{
                touching = false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            touchX = event.getX();

            // Same mapping as on DOWN; a rejected position leaves the last accepted value in
            // place.
            int progress = Math.round((touchX - barRect.left) * 1000f / barRect.width());
            if (touchThumbId == 1) {
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if(listener != null) listener.onStartProgressMoved(startProgress);
                }
            } else if (touchThumbId == 2) {
                if (progress > startProgress && progress <= 1000f) {
                    endProgress = progress;
                    if(listener != null) listener.onEndProgressMoved(endProgress);
                }
            } else if (touchThumbId == 3) {
                if (progress >= 0 && progress <= 1000f) {
                    playProgress = progress;
                    if(listener != null) listener.onPlayProgressMoved(playProgress);
                }
            }

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            // Reports the final value of the thumb chosen on the last DOWN.
            if(touchThumbId == 1){
                if(listener != null)listener.onStartProgressReleased(startProgress);
            }else if(touchThumbId == 2){
                if(listener != null)listener.onEndProgressReleased(endProgress);
            }else if(touchThumbId == 3){
                if(listener != null) listener.onPlayProgressReleased(playProgress);
            }
        }

        return touching;
    }

    public void setBitmapList(List<Bitmap> bitmapList){
        this.bitmapList = bitmapList;

        // Posting runs invalidate on the handler's thread, so the list can be set from another
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Returns 0 before the first draw has built the bar.
     */
    public int getBarWidth(){
        return barRect != null ? (int)barRect.width() : 0;
    }

    public int getBarHeight(){
        return barRect != null ? (int)barRect.height() : 0;
    }

    /**
     * While a drag is active the given value is dropped, but the view is still redrawn.
     */
    public void setPlayProgress(int playProgress) {
        if(!touching) this.playProgress = playProgress;
        invalidate();
    }

    public int getsProgress() {
        return startProgress;
    }

    /**
     * No range check and no redraw; the value is used at the next draw.
     */
    public void setsProgress(int startProgress) {
        this.startProgress = startProgress;
    }

    public int geteProgress() {
        return endProgress;
    }

    public void seteProgress(int endProgress) {
        this.endProgress = endProgress;
    }

    /**
     * Returns the id of the last thumb pressed, using the same 1, 2 and 3 codes.
     */
    public int getTouchThumbID() {
        return touchThumbId;
    }

    public void setListener(LifeCycleSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Pressed callbacks fire on DOWN only when the value is accepted, Moved on each accepted MOVE,
     * and Released on every UP; the play thumb has no pressed callback.
     */
    public interface LifeCycleSeekBarListener{
        void onPlayProgressMoved(int playProgress);
        void onPlayProgressReleased(int playProgress);
        void onStartProgressMoved(int startProgress);
        void onEndProgressMoved(int endProgress);
        void onStartProgressPressed(int startProgress);
        void onEndProgressPressed(int endProgress);
        void onStartProgressReleased(int startProgress);
        void onEndProgressReleased(int endProgress);
    }
}
