/*
 * Slides each character in from one text width to the left over 300 ms, then eases its skew from
 * -1 to 0 over the next 500 ms. The end animation moves the character right by twice the width
 * over 600 ms while the skew goes from 0 to 1 in the first 300 ms. Both phases are given 1000 ms,
 * so some idle time is left after the motion finishes.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class SkewAnimText extends AnimText {

    private int delay = 0;

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // No per-index delay is applied, so all characters move together.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0);
        valueAnimator.setDuration(300);
        charAnim.addStartAnim(valueAnimator);


        valueAnimator = ObjectAnimator.ofFloat(charAnim, "skew", -1f, 0);
        valueAnimator.setDuration(500);
        // The 300 ms delay starts the skew just as the slide ends.
        valueAnimator.setStartDelay(300);
        charAnim.addStartAnim(valueAnimator);

        charAnim.setStartAnimDuration(1000);

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

        // For a width of 200, the character ends 400 px to the right.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, width*2);
        valueAnimator.setDuration(600);
        charAnim.addEndAnim(valueAnimator);

        valueAnimator = ObjectAnimator.ofFloat(charAnim, "skew", 0, 1);
        valueAnimator.setDuration(300);
        charAnim.addEndAnim(valueAnimator);

        // This leaves 400 ms after the 600 ms slide finishes.
        charAnim.setEndAnimDuration(1000);

    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    public long getSuggestedTime() {
        return 1000;
    }

}
