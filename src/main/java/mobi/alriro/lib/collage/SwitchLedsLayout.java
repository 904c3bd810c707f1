/*
 * Shows its own bitmap drawn with the image matrix of the layout passed to setImageLayout, and
 * consumes every touch. Its moves shift margins by the size of the argument only: top and left
 * always decrease and right and bottom always increase, so moveTop(5) and moveTop(-5) both lower
 * topMargin by 5.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.alriro.lib.collage.core.ImageLayout;

public class SwitchLedsLayout extends ImageLayout{
	private ImageLayout sourceLayout;

	/**
	 * Unlike the two-argument constructor, this one does not set FIT_XY.
	 */
	public SwitchLedsLayout(Context context) {
		super(context, null);
	}

	public SwitchLedsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void moveTop(float top) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.topMargin-=(int) Math.abs(top);
		setLayoutParams(params);
	}

	@Override
	public void moveLeft(float left) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.leftMargin-=(int) Math.abs(left);
		setLayoutParams(params);
	}

	@Override
	public void moveRight(float right) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.leftMargin+=(int) Math.abs(right);
		setLayoutParams(params);
	}

	@Override
	public void moveBottom(float bottom) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.topMargin+=(int) Math.abs(bottom);
		setLayoutParams(params);
	}

	public ImageLayout getImageLayout() {
		return sourceLayout;
	}

	public void setImageLayout(ImageLayout imageLayout) {
		this.sourceLayout = imageLayout;
	}


	@Override
	public void onDraw(Canvas canvas) {
		Bitmap bitmap = getmBitmap();
		// sourceLayout must be set before any draw with a usable bitmap; the bitmap is drawn with
		// no paint.
		if (bitmap != null&&!bitmap.isRecycled() && canvas != null) {
			canvas.drawBitmap(bitmap,sourceLayout.getImageMatrix(), null);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returns true for every event, so touches stop at this view.
		return true;
	}
}
