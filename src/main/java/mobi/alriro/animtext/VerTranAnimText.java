/*
 * Slides every character down into place from one text height above over 1000 ms. At the end it
 * slides them down by one more height over 1000 ms. All characters move together. Neither
 * initial-state hook changes the character.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class VerTranAnimText extends AnimText {


    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

        // For a height of 60, the character starts at -60 and settles at 0.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsety", -height,0.0f);
        valueAnimator.setDuration(1000);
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
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsety", 0,height);
        valueAnimator.setDuration(1000);
        charAnim.addEndAnim(valueAnimator);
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
}
