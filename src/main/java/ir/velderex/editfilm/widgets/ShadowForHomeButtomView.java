/*
 * Paints a soft, blurred, rounded rectangle inset from the view edges, used as a shadow behind
 * other content. Colour, inset, corner radius and blur size come from XML attributes read by
 * index, with the numbers taken as dp.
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

public class ShadowForHomeButtomView extends View {
    private int shadowColor=Color.parseColor("#FFFFFFFF");
    private int shadowPadding;
    private int shadowRadian;
    private int shadowValue;

    private int padding;
    private int radian;
    private int shadow;
    private Paint paint;

    public ShadowForHomeButtomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }


    public ShadowForHomeButtomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Indices 0 to 3 follow the order of the ShadowForHomeButtomView styleable array; a
        // missing attribute keeps the field's value, 0 for the three sizes.
        TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.ShadowForHomeButtomView);
        shadowColor=a.getColor(0,shadowColor);
        shadowPadding=a.getInt(1,shadowPadding);
        shadowRadian=a.getInt(2,shadowRadian);
        shadowValue=a.getInt(3,shadowValue);
        a.recycle();

        // Example: an inset of 8 at density 2.0 becomes 16px on each side, leaving room for the
        // blur inside the view.
        padding=DensityUtil.dp2px(getContext(),shadowPadding);
        radian=DensityUtil.dp2px(getContext(),shadowRadian);
        shadow=DensityUtil.dp2px(getContext(),shadowValue);

        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(shadow, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(shadowColor);
        // BlurMaskFilter is not drawn under hardware acceleration, so the view switches to a
        // software layer; setLayerType exists from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect=new RectF(padding,padding,getWidth()-padding,getHeight()-padding);
        canvas.drawRoundRect(rect,radian,radian,paint);
    }
}
