/*
 * A horizontal shadow-level picker that draws a bar with 17 tick marks, a rounded handle, and a
 * preview bitmap above the handle. Dragging snaps the handle to one of nine positions spaced one
 * eighth of the bar apart. When the snapped position changes, the listener is notified through a
 * posted runnable, and scrollBy eases the handle to its new spot over 80 ms. setNowPosition places
 * the handle directly, and onSizeChanged calls it again once the width is known. loadImage must
 * fill the preview bitmaps before the first draw, because onDraw indexes that array directly, and
 * releaseImage recycles them.
 */
package mobi.alriro.animtext.widgets;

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

import com.example.animtext.R;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class ShadowSeekBar extends View {
	/**
	 * Nine preview images, one per position; onDraw picks one by nowPosition, so the order of the
	 * array matches positions 0 to 8.
	 */
	private Bitmap promptBitmaps[];
	private Handler mHandler=new Handler();
	private Easing mEasing = new Cubic();
	/**总的线条数*/
	private int lineSum=17;
	/**把手宽度*/
	private int handleWidth=3;
	/**把手高度*/
	private int handleHeight=30;
	/**大刻度的高度*/
	private int tickMarkHeight =15;
	/**小刻度的高度*/
	private int microTickMarkHeight=8;
	/**刻度的宽度*/
	private int tickMarkWidth=1;
	/**进度条的宽度*/
	private int barWidth=2;
	/**进度条最大高度*/
	private int barMaxHeight =30;
	/**提示的图片宽度*/
	private int promptWidth=30;
	/**提示的图片高度*/
	private int promptHeight=23;
	/** 进度条距顶部的距离*/
	private int barMarginTop=30;

	private Paint paint;
	private Paint handlePaint;
	private Paint paintC = new Paint();
	private PointF pointStart;
	private PointF pointEnd;
	private RectF handleRect;
	private RectF promptRect;
	/** 现在选择的位置 , 共有9个位置 , 选择第一个位置时此值为0,第二个位置为1,以此类推*/
	private int position=0;
	/**
	 * The snapped index now shown; it selects the preview bitmap and is compared on each move to
	 * detect a change.
	 */
	private int nowPosition=0;
	/**
	 * The handle's x in pixels, measured from the bar start after the canvas is shifted by half
	 * the prompt width.
	 */
	private int handleMove=0;
	/**9段阴影 , 所以有9个位置*/
	private int seekbarsize=9;
	private int slideOffset;
	private boolean isTouch; /// 是否正在触摸
	private Handler handler=new Handler();
	/**
	 * Set for the whole easing run, so moves cannot start a second snap until scrollBy finishes.
	 */
	private boolean isScrollBy; /// 是否正在回弹
	private onShadowSeekBarListener listener;
	
	public interface onShadowSeekBarListener {
		void onChanged(int position);
	}
	
	public ShadowSeekBar(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniView();
	}
	
	public ShadowSeekBar(Context context) {
		this(context, null);
	}
	
	public ShadowSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void iniView() {
		handleWidth = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), handleWidth);
		handleHeight = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), handleHeight);
		tickMarkHeight = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), tickMarkHeight);
		microTickMarkHeight = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), microTickMarkHeight);
		tickMarkWidth = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), tickMarkWidth);
		barWidth = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), barWidth);
		barMaxHeight = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), barMaxHeight);
		promptWidth = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), promptWidth);
		promptHeight = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), promptHeight);
		barMarginTop = mobi.alriro.lib.sysutillib.DensityUtil.dip2px(getContext(), barMarginTop);
		paint=new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color_new));
		handlePaint=new Paint();
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_colornew));
		pointStart=new PointF();
		pointEnd=new PointF();
		handleRect =new RectF();
		promptRect =new RectF();
	}
	

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		// The shift by half the prompt width, together with getBarWidth subtracting the full
		// prompt width, keeps the preview image inside the view even at either end of the bar.
		canvas.translate(promptWidth/2.0f, 0);
		//进度条
		pointStart.x=0;
		pointStart.y=barMarginTop+barMaxHeight/2.0f;
		pointEnd.x=getBarWidth();
		pointEnd.y=barMarginTop+barMaxHeight/2.0f;
		paint.setStrokeWidth(barWidth);
		canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
		// 刻度线
		paint.setStrokeWidth(tickMarkWidth);
		for (int i = 0; i < lineSum; i++) {
			// There are 16 gaps for 17 lines. For a bar width of 320, ticks fall every 20 px, and
			// the even (large) ticks at 0, 40, 80 … line up with the nine snap positions at 320/8
			// = 40 px.
			float x = ((float)getBarWidth()/(lineSum-1))*i;
			if(i%2==0){
				// 大刻度
				pointStart.y=barMarginTop+(barMaxHeight-tickMarkHeight)/2.0f;
				pointEnd.y=pointStart.y+ tickMarkHeight ;
				paint.setAlpha(255);
			}else{
				// 小刻度
				pointStart.y=barMarginTop+(barMaxHeight-microTickMarkHeight)/2.0f;
				pointEnd.y=pointStart.y+microTickMarkHeight;
				// Minor ticks draw at about 70% opacity (178 of 255). The paint alpha is reset to
				// 255 for each major tick.
				paint.setAlpha(178);
			}
			pointStart.x=x;
			pointEnd.x=x;
			canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
		}
		// 进度条把手
		handleRect.set(handleMove - handleWidth/2.0f, barMarginTop, 
				handleMove + handleWidth/2.0f, barMarginTop + handleHeight);
		canvas.drawRoundRect(handleRect, handleWidth/2.0f, handleWidth/2.0f, handlePaint);
		// 提示图
		promptRect.set(handleMove - promptWidth/2.0f, 0, handleMove + promptWidth/2.0f, promptHeight);
		// There is no per-slot check that the array exists; only a null or recycled bitmap is
		// skipped.
		Bitmap promptBitmap = promptBitmaps[nowPosition];
		if(promptBitmap !=null && !promptBitmap.isRecycled()){
			canvas.drawBitmap(promptBitmap , new Rect(0, 0, promptBitmap.getWidth(), 
					promptBitmap .getHeight()), promptRect , null);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			isTouch = true;  /// 开始触摸
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			isTouch = false; /// 结束触摸
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			slideOffset=Math.round(event.getX());
			position = 0;
			float barx = -1;
			// This picks the first position whose center lies within half a step of the touch. For
			// a step of 40, a is 20, so x = 55 gives offset 15 at position 1. If no position
			// matches, barx stays -1 and the loop leaves position at 9.
			for (; position < seekbarsize; position++) {
				float pointx = ((float)getBarWidth()/8)*position;
				float a = (float) ((float)getBarWidth()/8)/2;
				float offsetx = slideOffset - pointx;
				if(Math.abs(offsetx)<a){
					barx = pointx;
					break;
				}
			}
			// A snap happens only when no easing is running, the touch hit a position, and that
			// position differs from the one shown.
			if(!isScrollBy && barx!=-1f && position!=nowPosition){
				nowPosition=position;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(listener !=null) listener.onChanged(position);						
					}
				});
				// This eases the handle from where it is to barx, and scrollBy then pins it to the
				// rounded target.
				scrollBy(barx -handleMove, 0, 80.0, Math.round(barx));
			}
		}
		// The method returns true after ACTION_DOWN so the view keeps getting MOVE events for the
		// gesture. It returns false once ACTION_UP clears the flag.
		return isTouch;
	}
	
	/**根据进度条所在值设置提示图*/
	public void setNowPosition(int nowPosition) {
		// 根据进度条所在值设置提示图
		this.nowPosition = nowPosition;
		// For a view 350 wide with a 30 px prompt, the bar is 320 and the step is 40, so position
		// 3 puts the handle at 120.
		handleMove=Math.round(((float)getBarWidth()/8)*nowPosition);
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The call is delayed so the handle is recomputed from the new width; a call made before
		// layout would see a width of zero.
		handler.postDelayed(()-> setNowPosition(nowPosition), 100);
	}
	
	/**
	 * 回弹: 在duration毫秒内把把手平移tx, 结束后把手停在target
	 */
	protected void scrollBy(final float tx, final float ty,
			final double duration, final int target) {
		// Each frame computes the eased offset for the time elapsed (capped at duration) and
		// passes panBy only the change since the last frame. The runnable reposts itself until the
		// duration is reached. The final frame sets handleMove to target, which removes drift from
		// panBy's int truncation.
		final double dx = tx;
		final double dy = ty;
		final long startTime = System.currentTimeMillis();
		isScrollBy = true;
		mHandler.post(new Runnable() {
			double old_x = 0;
			double old_y = 0;

			@Override
			public void run() {
				long now = System.currentTimeMillis();
				double currentMs = Math.min(duration, now - startTime);
				double x = mEasing.easeOut(currentMs, 0, dx, duration);
				// The touch path always passes ty as 0, and panBy ignores its y argument.
				double y = mEasing.easeOut(currentMs, 0, dy, duration);
				panBy((x - old_x), (y - old_y));
				old_x = x;
				old_y = y;
				if (currentMs < duration) {
					mHandler.post(this);
				} else {
					isScrollBy = false;
					handleMove=target;
					invalidate();
				}
			}
		});
	}
	
	private void panBy(double x, double y) {
		// Each frame's fraction is truncated toward zero, so the sum can fall short of tx. The
		// final assignment in scrollBy corrects this.
		handleMove = (int) (handleMove + x);
		invalidate();
	}
	
	/**获得可以滑动的长度*/
	private int getBarWidth () {
		// This is the drag range in pixels: the view width minus one prompt width, half reserved
		// at each side.
		return getWidth()-promptWidth;		
	}
	//===========================public-Method=================	
	public void setListener(
			onShadowSeekBarListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 加载提示图片
	 */
	public void loadImage(){
		promptBitmaps=new Bitmap[9];
		promptBitmaps[0]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_01.png");
		promptBitmaps[1]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_02.png");
		promptBitmaps[2]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_03.png");
		promptBitmaps[3]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_04.png");
		promptBitmaps[4]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_05.png");
		promptBitmaps[5]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_06.png");
		promptBitmaps[6]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_07.png");
		promptBitmaps[7]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_08.png");
		promptBitmaps[8]=BitmapUtils.loadAssetBitmap(getResources(), "text/shadows/img_text_shadow_path_09.png");
	}
	
	/**不用的时候释放图片资源*/
	public void releaseImage(){
		// Each live bitmap is recycled, and the array is dropped so loadImage can build a fresh
		// set.
		if(promptBitmaps !=null && promptBitmaps.length>0){
			for (Bitmap b :promptBitmaps) {
				if(b !=null && !b.isRecycled()) b.recycle();				
			}
		}		
		promptBitmaps =null;
	}
}
