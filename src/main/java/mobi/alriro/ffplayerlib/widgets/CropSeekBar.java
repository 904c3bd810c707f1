/*
 * Draws a range selector with two draggable handles and a playhead over a strip of thumbnail
 * bitmaps, with the range stored as startProgress and endProgress on a 0–1000 scale. onDraw
 * recomputes every rectangle from the progress values on each pass. onTouchEvent hit-tests against
 * the touch rectangles from the last draw, so the handles only respond after the first draw.
 * Handle drags update the progress and report down, changing and up events to CropSeekBarListener.
 * The crop type swaps which paint fills the selected and unselected areas and changes how the
 * playhead is placed.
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

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 视频裁剪范围选择条（拖动左右滑块选择范围）
 */
public class  CropSeekBar extends View {
	/**
	 * Playhead position on a 0–1000 scale within the region being played; -1 until setPlayProgress
	 * is called.
	 */
	private int playProgress=-1;
	private CropSeekBarListener listener;
	/**
	 * Touch handling only accepts values that keep 0 <= startProgress < endProgress <= 1000.
	 */
	private int startProgress;//左边滑块0-1000
	private int endProgress;//右边滑块0-1000
	/**
	 * Built lazily on the first draw from the view size and never rebuilt, so a later resize keeps
	 * the old bar.
	 */
	private RectF barRect;
	private int barHeight;//高度
	private int barColor= Color.parseColor("#dde2e7");
	private Paint barPaint;
	private Paint blackPaint;
	private Paint yellowPaint;
	private Paint thumbPaint;
	private Paint keepPaint;
	private Paint deletePaint;
	private RectF selectedRect;
	private RectF playheadRect;
	private RectF leftDimRect;
	private RectF rightDimRect;
	private Bitmap leftThumbBitmap;
	private Bitmap rightThumbBitmap;
	private Bitmap leftThumbPressedBitmap;
	private Bitmap rightThumbPressedBitmap;
	private RectF leftThumbRect;
	private RectF rightThumbRect;
	private RectF leftTouchRect;
	private RectF rightTouchRect;
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Starts at 1, so the left handle shows its pressed bitmap before any touch; it keeps the last
	 * handle touched.
	 */
	private int touchThumb=1;//1左边，2右边
	private int lineWidth;
	private int touchPadding;//触摸值扩大
	private float touchX;
	/**
	 * True while a handle is being moved; the playhead is hidden then.
	 */
	private boolean dragging;
	private CropType cropType=CropType.RETAIN;
	private Paint grayPaint;
	private List<Bitmap> bitmaps;
	/**
	 * Bound to the thread that constructs the view; used to post redraws.
	 */
	private Handler handler = new Handler();

	public enum CropType{RETAIN,DELETE}

	public CropSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		startProgress=0;
		endProgress=1000;
		barHeight= DensityUtil.dp2px(context,36);
		thumbWidth=DensityUtil.dp2px(context,12);
		thumbHeight=DensityUtil.dp2px(context,46);
		lineWidth=DensityUtil.dp2px(context,1);
		touchPadding=DensityUtil.dp2px(context,10);
		barPaint=new Paint();
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setAntiAlias(true);
		blackPaint =new Paint();
		blackPaint.setColor(Color.TRANSPARENT);
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setAntiAlias(true);
		thumbPaint=new Paint();
		thumbPaint.setAntiAlias(true);
		grayPaint=new Paint();
		grayPaint.setStyle(Paint.Style.FILL);
		grayPaint.setColor(Color.parseColor("#dd9b9b9b"));
		yellowPaint=new Paint();
		yellowPaint.setStyle(Paint.Style.FILL);
		yellowPaint.setColor(Color.parseColor("#ffcd00"));
		blackPaint.setAntiAlias(true);
		// Default RETAIN look: the selection uses the transparent paint and the area outside it is
		// dimmed gray.
		keepPaint= blackPaint;
		deletePaint=grayPaint;
		selectedRect =new RectF();
		leftThumbRect=new RectF();
		rightThumbRect=new RectF();
		leftTouchRect=new RectF();
		rightTouchRect=new RectF();
		playheadRect=new RectF();
		leftDimRect=new RectF();
		rightDimRect=new RectF();
		leftThumbBitmap= BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_edit_cut_left);
		rightThumbBitmap=BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_edit_cut_right);
		leftThumbPressedBitmap= BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_edit_cut_left_pressed);
		rightThumbPressedBitmap=BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_edit_cut_right_pressed);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(barRect==null) {
			// The bar is inset by half a handle width on each side so handles at 0 and 1000 stay
			// inside the view; with a width of 1000 px and thumbWidth 36 px the bar spans 18 to
			// 982.
			barRect=new RectF(thumbWidth/2f,(getHeight()-barHeight)/2f,getWidth()-thumbWidth+thumbWidth/2f,(getHeight()-barHeight)/2f+ barHeight);
		}
		selectedRect.set(barRect);
		// right is computed before left is moved because both offsets use the bar's own left. On
		// bar 18..982 (width 964), start 250 and end 750 give a selection of 259..741.
		selectedRect.right=selectedRect.left+barRect.width()*endProgress/1000;
		selectedRect.left=selectedRect.left+barRect.width()*startProgress/1000;
		// The dim areas cover the bar outside the selection; the left one starts at view x 0.
		leftDimRect.set(0,selectedRect.top,selectedRect.left,selectedRect.bottom);
		rightDimRect.set(selectedRect.right,selectedRect.top,barRect.right,selectedRect.bottom);
		float playHeadLeft=0;
		// In RETAIN mode playProgress spans only the kept range: selection 259..741 with play 500
		// centres the line at 500.
		if(cropType==CropType.RETAIN) {
			//左边起始坐标+选中区域长度*progress
			playHeadLeft = selectedRect.left + selectedRect.width() * playProgress / 1000 - lineWidth / 2f;
		}else if(cropType==CropType.DELETE){
			// In DELETE mode playProgress spans the length outside the selection and jumps past it
			// when beyond its left value. With bar 18..982, selection 259..741 (482 wide) and play
			// 600, avg is 289.2, which is over 259, so it becomes 771.2 and the line centres at
			// 789.2.
			float avg=(barRect.width()-selectedRect.width())*playProgress/1000;
			if(avg>selectedRect.left)
				avg=avg+selectedRect.width();
			playHeadLeft=avg-lineWidth / 2f+barRect.left;
		}


		playheadRect.set(playHeadLeft,selectedRect.top,playHeadLeft+lineWidth,selectedRect.bottom);
		float left=selectedRect.left;
		float midY=selectedRect.top+selectedRect.height()/2;
		float right=selectedRect.right;
		// Handles are centred on the selection edges and vertically on the bar, and are taller
		// than the bar (46 dp against 36 dp).
		leftThumbRect.set(left-thumbWidth/2f,(midY-thumbHeight/2f),left+thumbWidth/2f,midY+thumbHeight/2f);
		rightThumbRect.set(right-(thumbWidth/2f),midY-thumbHeight/2f,right+thumbWidth/2f,midY+thumbHeight/2f);
		leftTouchRect.set(leftThumbRect);
		// Touch areas are widened horizontally only, by touchPadding on each side.
		leftTouchRect.left-=touchPadding;
		leftTouchRect.right+=touchPadding;
		rightTouchRect.set(rightThumbRect);
		rightTouchRect.left-=touchPadding;
		rightTouchRect.right+=touchPadding;
		canvas.drawRect(barRect,barPaint);
		// Thumbnails share the bar width equally, truncated to int, so a few pixels can stay
		// uncovered at the right: 964 / 3 gives 321 each, covering 963.
		if(bitmaps!=null){
			int i=0;
			for(Bitmap bitmap:bitmaps){
				// Null or recycled bitmaps are skipped, but i still advances, so their slot stays
				// empty.
				if(bitmap!=null&&!bitmap.isRecycled()){
					Rect src=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
					int width= (int) (barRect.width()/bitmaps.size());
					canvas.drawBitmap(bitmap,src,new RectF(barRect.left+width*i,barRect.top,barRect.left+width*(i+1),barRect.bottom),barPaint);
				}
				i++;
			}
		}
		canvas.drawRect(selectedRect, keepPaint);
		canvas.drawRect(leftDimRect,deletePaint);
		canvas.drawRect(rightDimRect,deletePaint);
		// The playhead is hidden while a handle is being dragged.
		if(!dragging)
			canvas.drawRect(playheadRect,yellowPaint);
		//绘制左右边缘
		Bitmap leftBitmap=leftThumbBitmap;
		Bitmap rightBitmap=rightThumbBitmap;
		// The last touched handle is drawn with its pressed bitmap.
		if(touchThumb==1){
			leftBitmap=leftThumbPressedBitmap;
		}
		if(touchThumb==2){
			rightBitmap=rightThumbPressedBitmap;
		}
		canvas.drawBitmap(leftBitmap,new Rect(0,0,leftBitmap.getWidth(),leftBitmap.getHeight()),leftThumbRect,thumbPaint);
		canvas.drawBitmap(rightBitmap,new Rect(0,0,rightBitmap.getWidth(),rightBitmap.getHeight()),rightThumbRect,thumbPaint);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// Reset on every event. The return value is dragging, so a DOWN outside both handles
		// returns false and no further events of that gesture arrive.
		dragging=false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The left handle is checked first, so it wins when the two touch areas overlap on a
			// narrow selection.
			if(leftTouchRect.contains(event.getX(),event.getY())){
				dragging=true;
				touchX=event.getX();
            	// A press jumps the handle to the finger: progress = round((x − barLeft) × 1000 /
            	// barWidth), so x 500 on bar 18..982 gives 500. A value out of range is ignored,
            	// but touchThumb is still set.
            	int newProgress=Math.round((touchX-barRect.left)*1000/barRect.width());
				if(newProgress>=0&&newProgress<endProgress){
					startProgress=newProgress;
					if(listener!=null){
						listener.onStartTouchDown(startProgress);
					}
				}
				touchThumb=1;
			}else if(rightTouchRect.contains(event.getX(),event.getY())){
            	dragging=true;
            	touchX=event.getX();
            	int newProgress=Math.round((touchX-barRect.left)*1000/barRect.width());
				if(newProgress>startProgress&&newProgress<=1000){
					endProgress=newProgress;
					if(listener!=null){
						listener.onEndTouchDown(endProgress);
					}
				}
				touchThumb=2;
			}else{
				dragging=false;
			}
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			dragging=true;
			touchX=event.getX();
			// MOVE applies to the handle chosen on DOWN. A rejected value leaves the progress
			// unchanged, so the handle stops at its last valid position rather than clamping.
			int newProgress=Math.round((touchX-barRect.left)*1000/barRect.width());
			if(touchThumb==1){
                if (newProgress >= 0&&newProgress<endProgress) {
                    startProgress = newProgress;
					if(listener!=null){
						listener.onStartProgressChanging(startProgress);
					}
                }
			}else if(touchThumb==2){
				if(newProgress>startProgress&&newProgress<=1000){
					endProgress=newProgress;
					if(listener!=null){
						listener.onEndProgressChanging(endProgress);
					}
				}

			}

			// Only MOVE triggers a redraw here; a DOWN that moves a handle does not redraw by
			// itself.
			invalidate();
        }else if(event.getAction() == MotionEvent.ACTION_UP){
			// UP always reports the final value for the handle in touchThumb and returns false.
			dragging=false;
			if(touchThumb==1){
				if(listener!=null){
					listener.onStartTouchUp(startProgress);
				}
			}else if(touchThumb==2){
				if(listener!=null){
					listener.onEndTouchUp(endProgress);
				}
			}


		}
        return dragging;
    }



	/**
	 * The list is kept by reference, and the redraw is posted through the handler, so it runs on
	 * the handler's thread.
	 */
	public void setBitmapList(List<Bitmap> bitmaps){
		this.bitmaps=bitmaps;
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}
	/**
	 * Returns 0 until the first draw has built barRect.
	 */
	public int getBarWidth(){
		return (barRect!=null?(int)barRect.width():0);
	}
	public int getBarHeight(){
		return (barRect!=null?(int)barRect.height():0);
	}

	/**
	 * Swaps the paints for kept and removed areas and switches how the playhead is placed.
	 */
	public void setCropType(CropType cropType) {
		switch (cropType){
			case RETAIN:
				keepPaint= blackPaint;
				deletePaint=grayPaint;
				this.cropType=CropType.RETAIN;
				break;
			case DELETE:
				keepPaint=grayPaint;
				deletePaint=blackPaint;
				this.cropType=CropType.DELETE;
				break;
		}
		invalidate();
	}

	/**
	 * The value is on the 0–1000 scale relative to the region being played, as placed in onDraw.
	 */
	public void setPlayProgress(int playProgress) {
		this.playProgress = playProgress;
		invalidate();
	}

	/**
	 * Returns 1 for the left handle or 2 for the right, as last touched.
	 */
	public int getTouchThumbID(){
		return touchThumb;
	}

	public void setListener(CropSeekBarListener listener) {
		this.listener = listener;
	}

	/**
	 * The touch-down callbacks fire only when the pressed position is accepted as new progress,
	 * while the touch-up callbacks fire on every UP.
	 */
	public interface CropSeekBarListener {
        void onStartProgressChanging(int progress);
        void onEndProgressChanging(int progress);
		void onStartTouchDown(int progress);
		void onEndTouchDown(int progress);
		void onStartTouchUp(int progress);
		void onEndTouchUp(int progress);
    }
}
