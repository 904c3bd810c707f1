/*
 * Draws one filled circle whose paint carries a radial gradient built from a single color, and
 * pulses it outward. setColor or setPalette converts the color to HSV and builds a gradient that
 * reaches the radius the next pulse will end at. startPulseAnimation then grows the radius by
 * radiusExtra while fading the paint from opaque to clear over 400 ms. The radius is kept between
 * pulses, so each call starts where the last one ended.
 */
package mobi.alriro.lib.view.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.PaletteLoader;

/**
 * 底板颜色绘制控件
 */

public class TouchLayout extends View {
    
    private Paint paint;;
    /**
     * Animated value read by onDraw. It is never reset, so pulses starting from 0 reach
     * radiusExtra, then 2×radiusExtra, and so on.
     */
    private int radius; //中心点扩散半径
    private int centerX;  //扩散中心点坐标
    private int centerY;
    private int radiusExtra; //半径扩散的增量
    /**
     * Scratch buffer reused by both color setters and passed to createGradientColors.
     */
    private float[] hsv=new float[3];

    public TouchLayout(Context context) {
        this(context, null);
    }

    public TouchLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        radius=0;
        radiusExtra = DensityUtil.dip2px(getContext(),20.0f);
        // Fixed pixel position of the circle and gradient center; nothing shown here changes it.
        centerX=300;
        centerY=300;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * 创建变化的颜色
     */
    public int[] createGradientColors(float[] hsv){
        // Same hue twice, with alpha 60 at the center stop and 200 at the edge stop, so the circle
        // is fainter inside than at its rim.
        final int baseColor = Color.HSVToColor(60, hsv);
        final int baseColor2 = Color.HSVToColor(200, hsv);
        final int[] gradientColors = {baseColor, baseColor2};
        return gradientColors;
    }

    /**
     * 设置调色板对应的颜色
     * @param paletteId
     */
    public void setPalette(int paletteId) { // 从id设置调色板
        PaletteLoader.getInstance().loadPalette(getResources(), paletteId, new PaletteLoader.PaletteCallback() {
            @Override
            public void onGradientReady(Drawable palette, int colorValue) {
                Color.colorToHSV(colorValue, hsv);
                // The gradient radius equals the end radius of the pulse about to run, so the edge
                // color lands on the final rim.
                RadialGradient gradient = new RadialGradient(centerX,centerY,radius + radiusExtra,
                        createGradientColors(hsv), new float[]{0.0f, 1.0f}, Shader.TileMode.REPEAT);
                paint.setShader(gradient);
            }
        });
        startPulseAnimation();
    }
    public void setColor(int colorValue) {
        Color.colorToHSV(colorValue, hsv);
        RadialGradient gradient = new RadialGradient(centerX,centerY,radius + radiusExtra,
                createGradientColors(hsv), new float[]{0.0f, 1.0f}, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        startPulseAnimation();
    }
    /**
     * 开启一个扩散动画
     */
    public void startPulseAnimation() {
        // Start and end are read once here, so a later change to radius does not alter this pulse.
        ValueAnimator radiusAnimator = ValueAnimator.ofInt(radius, radius + radiusExtra);
        radiusAnimator.setDuration(400);
        radiusAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (int) animation.getAnimatedValue();
                // Update listeners run on the thread that started the animator; postInvalidate
                // covers calls made off the main thread.
                if(Looper.myLooper() == Looper.getMainLooper()){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }
        });
        radiusAnimator.setTarget(this);
        radiusAnimator.start();

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 0);
        alphaAnimator.setDuration(400);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha scales the shader colors, so at 0 the circle stays invisible until the
                // next pulse resets it to 255.
                paint.setAlpha((int) animation.getAnimatedValue());
                if(Looper.myLooper() == Looper.getMainLooper()){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }
        });
        alphaAnimator.setTarget(this);
        alphaAnimator.start();
    }
}
