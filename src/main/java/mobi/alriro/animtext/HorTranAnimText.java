/*
 * Slides every character in from -width to its place over the first 1000 ms, and out to +width
 * over the last 1000 ms. The width value is inherited from AnimText, and the reset hooks leave the
 * state as it is.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 水平移动动画
 */
public class HorTranAnimText extends AnimText {

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ValueAnimator animator = ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0f);
        animator.setDuration(1000);
        charAnim.addStartAnim(animator);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator animator = ObjectAnimator.ofFloat(charAnim, "offsetx", 0f, width);
        animator.setDuration(1000);
        charAnim.addEndAnim(animator);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected boolean isClipAnimText() {
        // This subclass returns true here, unlike the other shown subclasses.
        return true;
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }
}
