/*
 * An image view with zoom and pan that re-centres the image after every pan and can block all
 * touch input while locked.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShapeViewTouch extends ImageViewTouch {

	protected boolean D = false;

	public ShapeViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void panBy(double currentScaleX, double currentScaleY) {
		// The scroll delta is passed through updateRect with the current bitmap rect, applied, and
		// then re-centred on both axes.
		RectF bmpRect = getBitmapRect();
		mScrollPoint.set((float) currentScaleX, (float) currentScaleY);
		updateRect(bmpRect, mScrollPoint);
		postTranslate(mScrollPoint.x, mScrollPoint.y);
		center(true,true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, returning false declines the gesture, so none of the zoom or pan handling
		// runs.
		if (D) return false;
		return super.onTouchEvent(event);
	}

	/** Sets the lock touch.
	 * @param enable the new lock touch */
	public void setLockTouch(boolean enable) {
		D = enable;
	}
}
