/*
 * Holds one character's drawing state and the animators that change it, and draws that character
 * for a given playback time. Each frame, onDraw compares curTime with the owning AnimText's start
 * and end times to pick a phase: start, hold or end. In the start or end phase it seeks this
 * object's ValueAnimators to a play time, which writes new values into its properties. In the hold
 * phase, or before any start animator has begun, it asks the AnimText to reset the state instead.
 * It then copies the state into its Paint objects and draws the character, with an optional
 * stroked outline first. Shadow layers are rebuilt whenever the typeface, shadow radius, shadow
 * colour or border flag changes.
 */
package mobi.alriro.animtext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class CharAnim {
    private int color;
    /**
     * When non-null, this string is parsed with Color.parseColor in onDraw and replaces color for
     * that frame.
     */
    private String colorGradual;
    private int alpha;
    private float x;
    private float y;
    private float size;
    private CharSequence aChar;
    private Paint paint;
    private Paint sideTracesPaint;
    private int dxShadow;
    private int dyShadow;
    private float radiusShadow;
    private int shadowColor = Color.WHITE;
    private int borderColor = Color.WHITE;
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    private boolean isUseBorder = false;
    private float scaleX = 1;
    private float skew;
    private float rotate;
    private float translateZ = 0;

    /**
     * The stroke width of the outline pass; onDraw also shifts the outline by a quarter of this
     * value.
     */
    private final int sideTracesWidthPX;

    /**
     * The length of the start phase, measured from AnimText.startTime. When foreverLoopAnim is
     * set, it is also the loop period.
     */
    private long startAnimDuration;
    private long endAnimDuration;
    private float offsetx;
    private float offsety;
    private List<ValueAnimator> startAnimators;
    private List<ValueAnimator> endAnimators;

    /**
     * Added to size before drawing, so animators can grow or shrink a character without changing
     * its base size.
     */
    private float offsetSize;

    public CharSequence getaChar() {
        return aChar;
    }

    public void setaChar(CharSequence aChar) {
        this.aChar = aChar;
    }

    private Typeface typeface;
    private float blurRadius;
    private Context context;
    private AnimText animText;
    private float scaleSize;

    /**
     * When true, the start phase lasts the whole text duration and the start animators are
     * replayed every startAnimDuration ms.
     */
    private boolean foreverLoopAnim;

    public CharAnim(CharSequence aChar, AnimText animText) {
        // Needs SharedState.sharedContext to be set before any CharAnim is built; the dp-to-px
        // conversions below read it.
        context = SharedState.sharedContext;
        this.aChar = aChar;
        paint = new Paint();
        paint.setAntiAlias(true);

        startAnimators = new ArrayList<>();
        endAnimators = new ArrayList<>();
        this.animText = animText;

        radiusShadow = DensityUtil.dpToPx(SharedState.sharedContext, 2f);
        dxShadow = DensityUtil.dpToPx(SharedState.sharedContext, 1.5f);
        dyShadow = DensityUtil.dpToPx(SharedState.sharedContext, 1.5f);

        sideTracesWidthPX = DensityUtil.dpToPx(SharedState.sharedContext, 2f);
        sideTracesPaint = new Paint();
        sideTracesPaint.setFakeBoldText(true);
        sideTracesPaint.setAntiAlias(true);
        sideTracesPaint.setStyle(Paint.Style.STROKE);
        sideTracesPaint.setColor(Color.BLACK);
        sideTracesPaint.setStrokeWidth(sideTracesWidthPX);
    }

    public void onDraw(Canvas canvas, long curTime) {
        long startTime = animText.startTime;
        long endTime = animText.endTime;
        // diffStartTime is the time since the text appeared. diffEndTime is the distance to
        // endTime in either direction.
        long diffStartTime = curTime - startTime;
        long diffEndTime = Math.abs(endTime - curTime);
        long animationTime = animText.getEndTime() - animText.getStartTime();
        long maxStartAnimDuration = foreverLoopAnim ? animationTime : startAnimDuration;
        if (startAnimators != null && diffStartTime <= maxStartAnimDuration) {
            boolean needResetToDefault = true;
            for (ValueAnimator animator : startAnimators) {
                if (foreverLoopAnim) {
                    long startDelay = animator.getStartDelay();
                    long duration = animator.getDuration();
                    // Wraps the elapsed time into the current loop, so startAnimDuration must be
                    // nonzero here. Example: period 2000 and diffStartTime 4500 give 4500 - 2*2000
                    // = 500, minus the animator's start delay.
                    long animTime = diffStartTime - (diffStartTime / startAnimDuration) * startAnimDuration - startDelay;
                    if (animTime >= 0 && animTime <= duration) {
                        animator.setCurrentPlayTime(animTime);
                        needResetToDefault = false;
                    }
                } else {
                    // The elapsed time is not wrapped here, and any time past the start delay
                    // seeks the animator.
                    long animTime = diffStartTime - animator.getStartDelay();
                    if (animTime >= 0) {
                        animator.setCurrentPlayTime(animTime);
                        needResetToDefault = false;
                    }
                }
            }
            // No animator has passed its start delay yet, for example a later character in a
            // staggered animation, so the character is held in its pre-animation state.
            if (needResetToDefault) {
                animText.iniStartCharAnimState(this);
            }
        } else if (startAnimators != null && diffEndTime > endAnimDuration) {
            animText.iniDefaultCharAnimState(this);
        } else if (endAnimators != null && diffEndTime <= endAnimDuration) {
            for (ValueAnimator animator : endAnimators) {
                // Play time counts up as endTime approaches. With endAnimDuration 1000, a frame
                // 300 ms before the end gives animTime 700, minus the start delay.
                long animTime = endAnimDuration - diffEndTime - animator.getStartDelay();
                if (animTime >= 0) {
                    animator.setCurrentPlayTime(animTime);
                }
            }
        }
        paint.setTextSkewX(skew);
        paint.setColor(color);
        if (colorGradual != null) {
            paint.setColor(Color.parseColor(colorGradual));
        }

        paint.setTextSize(size + offsetSize);
        // The alpha is set after the colour because Paint.setColor also replaces the alpha with
        // the colour's own alpha byte.
        paint.setAlpha(alpha);
        paint.setTextScaleX(scaleX);
        if (blurRadius > 0f) {
            try {
                // The blur radius is multiplied by 10 before it becomes the mask filter radius.
                paint.setMaskFilter(new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            paint.setMaskFilter(null);
        }
        // The outline is drawn before the fill so the fill sits on top. It is offset left and down
        // by sideTracesWidthPX / 4 in integer pixels, for example 1 px for a 6 px stroke.
        if (isUseBorder) {
            sideTracesPaint.setTextSize(size + offsetSize);
            sideTracesPaint.setColor(borderColor);
            sideTracesPaint.setAlpha(alpha);
            sideTracesPaint.setTextSkewX(skew);
            sideTracesPaint.setTextScaleX(scaleX);
            if (blurRadius > 0f) {
                sideTracesPaint.setMaskFilter(new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL));
            } else {
                sideTracesPaint.setMaskFilter(null);
            }
            canvas.drawText(aChar, 0, aChar.length(), x + offsetx - sideTracesWidthPX / 4, y + offsety + sideTracesWidthPX / 4, sideTracesPaint);
        }
        canvas.drawText(aChar, 0, aChar.length(), x + offsetx, y + offsety, paint);
    }

    // 设置阴影位置、颜色、是否描边
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        // The field keeps a null alignment as given, while the switch treats null as NONE. Both
        // paints are cleared first, so the shadow lives only on the outline paint when a border is
        // used and only on the fill paint otherwise.
        this.shadowAlign = shadowAlign;
        if (shadowAlign == null) shadowAlign = TextDrawer.SHADOWALIGN.NONE;
        Paint p = isUseBorder ? sideTracesPaint : paint;
        this.sideTracesPaint.setShadowLayer(0f, 0, 0, 0);
        this.paint.setShadowLayer(0f, 0, 0, 0);
        switch (shadowAlign) {
            case NONE:
                p.setShadowLayer(0f, 0, 0, 0);
                break;
            case CENTER:
                p.setShadowLayer(radiusShadow, 0, 0, shadowColor);
                break;
            case LEFT:
                p.setShadowLayer(radiusShadow, -dxShadow, 0, shadowColor);
                break;
            case RIGHT:
                p.setShadowLayer(radiusShadow, dxShadow, 0, shadowColor);
                break;
            case TOP:
                p.setShadowLayer(radiusShadow, 0, -dyShadow, shadowColor);
                break;
            case BOTTOM:
                p.setShadowLayer(radiusShadow, 0, dyShadow, shadowColor);
                break;
            case LEFT_TOP:
                p.setShadowLayer(radiusShadow, -dxShadow, -dyShadow, shadowColor);
                break;
            case RIGHT_TOP:
                p.setShadowLayer(radiusShadow, dxShadow, -dyShadow, shadowColor);
                break;
            case LEFT_BOTTOM:
                p.setShadowLayer(radiusShadow, -dxShadow, dyShadow, shadowColor);
                break;
            case RIGHT_BOTTOM:
                p.setShadowLayer(radiusShadow, dxShadow, dyShadow, shadowColor);
                break;
            default:
                break;
        }
    }


    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        sideTracesPaint.setTypeface(typeface);
        // The shadow setup is run again after the typeface change.
        setPaintShadowLayer(shadowAlign);
    }

    /**
     * The animators are expected to target this object by property name, as in
     * ObjectAnimator.ofInt(charAnim, "alpha", ...), so they call its setters through reflection.
     */
    public void addStartAnim(ValueAnimator anim) {
        startAnimators.add(anim);
    }

    public void addEndAnim(ValueAnimator anim) {
        endAnimators.add(anim);
    }

    public long getStartAnimDuration() {
        return startAnimDuration;
    }

    /**
     * This is also the loop period when foreverLoopAnim is set, and onDraw divides by it in that
     * case.
     */
    public void setStartAnimDuration(long startAnimDuration) {
        this.startAnimDuration = startAnimDuration;
    }

    public long getEndAnimDuration() {
        return endAnimDuration;
    }

    public void setEndAnimDuration(long endAnimDuration) {
        this.endAnimDuration = endAnimDuration;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * ObjectAnimator reaches this setter by the name "alpha", so renaming it breaks every animator
     * that uses that name. The value takes effect at the next onDraw.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getColorGradual() {
        return colorGradual;
    }

    /**
     * This is the target of the "colorGradual" animators, which pass hex colour strings.
     */
    public void setColorGradual(String colorGradual) {
        this.colorGradual = colorGradual;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getOffsetx() {
        return offsetx;
    }

    public void setOffsetx(float offsetx) {
        this.offsetx = offsetx;
    }

    public float getOffsety() {
        return offsety;
    }

    public void setOffsety(float offsety) {
        this.offsety = offsety;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public boolean isForeverLoopAnim() {
        return foreverLoopAnim;
    }

    public void setForeverLoopAnim(boolean foreverLoopAnim) {
        this.foreverLoopAnim = foreverLoopAnim;
    }

    public float getOffsetSize() {
        return offsetSize;
    }

    public void setOffsetSize(float offsetSize) {
        this.offsetSize = offsetSize;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        // The shadow layer is rebuilt at once, because it lives on the Paint and is not reapplied
        // in onDraw.
        setPaintShadowLayer(shadowAlign);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        setPaintShadowLayer(shadowAlign);
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        // Unlike the shadow settings, this value is only read when onDraw next draws the outline.
        this.borderColor = color;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        // The shadow is rebuilt because it moves to whichever paint is chosen by the new border
        // flag.
        setPaintShadowLayer(shadowAlign);
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    public float getSkew() {
        return skew;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getRotate() {
        return rotate;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }
}
