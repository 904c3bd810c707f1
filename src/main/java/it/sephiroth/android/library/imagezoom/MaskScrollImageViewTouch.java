package it.sephiroth.android.library.imagezoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view with matrix scaling that also keeps a repeating shader of the current bitmap and an
 * optional mask bitmap.
 */
public class MaskScrollImageViewTouch extends ImageViewTouch {

	private Paint E;
	private RectF D = new RectF();

	/** Instantiates a new mask scroll image view touch. 
	 * 
	 * @param context
	 *            the context */
	public MaskScrollImageViewTouch(Context context) {
		super(context, null);
		a();
	}

	/** Instantiates a new mask scroll image view touch. 
	 * 
	 * @param context the context
	 * @param attrs the attrs */
	public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		a();
	}

	/** Switches to matrix scaling and creates the bitmap-filtering paint. */
	protected void a() {
		setScaleType(ImageView.ScaleType.MATRIX);
		E = new Paint();
		E.setFilterBitmap(true);
	}

	private Bitmap H;

	private Shader G;

	/** 
	 * Builds a repeating shader from the drawable's bitmap and then hands the drawable
	 * to the base view. A null drawable only clears the shader.
	 *
	 * @param drawable
	 *            the drawable to display
	 */
	@Override
	protected void onDrawableChanged(Drawable drawable) {
		if (drawable == null) {
			// A null drawable clears the shader and returns without passing the drawable to the
			// base view.
			G = null;
			return;
		}

		// The drawable must implement IBitmapDrawable, or this cast throws ClassCastException.
		H = ((it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable) drawable).getBitmap();
		G = a(H);

		E.setShader(G);

		super.onDrawableChanged(drawable);
	}

	/** Sets the my min scale.
	 * @param scale the scale */
	public void setMyMinScale(float scale) {
		super.setMinScale(scale);
	}

	private Shader a(Bitmap bitmap) {
		if (bitmap == null) return null;
		// The shader tiles the bitmap in both directions.
		return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	private Bitmap F;
	/** Gets the mask. 
	 * @return the mask*/
	public Bitmap getMask() {
		return F;
	}

	/** Sets the mask, recycling the previous one.
	 * @param mask the new mask */
	public void setMask(Bitmap mask) {
		// The previous mask is recycled, so callers must not keep using it once it has been
		// replaced.
		if (F != null && !F.isRecycled()) {
			F.recycle();
			F = null;
		}
		F = mask;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view bounds are held in local coordinates, with the origin at 0,0.
		D.set(0, 0, right - left, bottom - top);
	}

	@Override
	protected void panBy(double currentScaleX, double currentScaleY) {
		// The pan delta is applied unchanged, with no limit at the bitmap edges.
		getBitmapRect();
		mScrollPoint.set((float) currentScaleX, (float) currentScaleY);
		postTranslate(mScrollPoint.x, mScrollPoint.y);
	}

	/** {@inheritDoc} */
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
