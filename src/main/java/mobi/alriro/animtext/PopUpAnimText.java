/*
 * Scales the whole text block about its centre while each character fades in or out. The builders
 * animate the whScale property on this object, not on the character, and onDraw applies that
 * single scale before drawing every character. Each builder call adds its own whScale animator, so
 * several animators with identical values drive the same field at once. ObjectAnimator finds the
 * property through getWhScale and setWhScale by name.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;

public class PopUpAnimText extends AnimText {


    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // Overshoots to 1.3, settles, overshoots to 1.2 and settles at 1, with the five keyframes
        // spread evenly over 1000 ms, which is 250 ms per step.
        ValueAnimator in_anim = ObjectAnimator.ofFloat(this,
                "whScale", 1f, 1.3f,1f,1.2f,1f);
        in_anim.setDuration(1000);

        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim,
                "alpha", 0, 255);
        alphaAnim.setDuration(1000);

        charAnim.addStartAnim(in_anim);
        charAnim.addStartAnim(alphaAnim);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        // Grows to 1.3 over the first 500 ms, then collapses to 0 by 1000 ms.
        ValueAnimator in_anim = ObjectAnimator.ofFloat(this,
                "whScale", 1.0f, 1.3f, 0f);
        in_anim.setDuration(1000);


        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim,
                "alpha", 255, 0);
        alphaAnim.setDuration(1000);



        charAnim.addEndAnim(in_anim);
        charAnim.addEndAnim(alphaAnim);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        // Resets the shared scale so drawing outside an animation is not left collapsed or
        // overshot.
        whScale = 1f;
    }

    private float whScale = 1f;
    @Override
    public void onDraw(Canvas canvas, long currentPlayTime) {
        // Pivots at the block centre, so the text grows outward rather than from the top-left
        // corner.
        canvas.scale(whScale,whScale,width/2.0f,height/2.0f);
        for (CharAnim charAnim: charAnimList) {
            charAnim.onDraw(canvas,currentPlayTime);
        }
    }


    public float getWhScale() {
        return whScale;
    }

    /**
     * The name must match the "whScale" string passed to ObjectAnimator.
     */
    public void setWhScale(float whScale) {
        this.whScale = whScale;
    }

    @Override
    public long getStartAnimDuration() {
        // This is 500 ms longer than the 1000 ms each character's start animation is given.
        return 1500;
    }
}
