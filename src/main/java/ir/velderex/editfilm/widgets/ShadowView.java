/*
 * Draws a blurred, rounded rectangle in one colour, used as a soft shadow behind other content.
 * The constructor reads the colour, inset and corner radius from XML attributes and builds a
 * single Paint whose blur radius equals the inset. onDraw then fills the view bounds shrunk by
 * that inset, so the blur spreads into the margin instead of being cut off at the edges.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import ir.velderex.editfilm.R;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShadowView extends View {
    private Paint paint;
    private int shadowColor = Color.parseColor("#01d4ce");
    private int padding;
    private int radian;

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView(attrs);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(attrs);
    }

    /**
     * Styleable indices 0, 1 and 2 are read as colour, inset and corner radius. A missing value
     * falls back to the field's initial colour, 3dp or 2dp.
     */
    private void iniView(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowView);
        padding = ta.getDimensionPixelSize(1, DensityUtil.dp2px(getContext(), 3.0F));
        radian = ta.getDimensionPixelOffset(2, DensityUtil.dp2px(getContext(), 2.0F));
        shadowColor = ta.getColor(0, shadowColor);
        ta.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(shadowColor);
        // BlurMaskFilter is not drawn on hardware-accelerated canvases, so the view is switched to
        // a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawRoundRect(rect, radian, radian, paint);
    }
}
