/*
 * Fades every character in over 400 ms, all at once, and fades them out over 400 ms at the end.
 * Both initial-state hooks leave the character untouched. getStartAnimDuration returns 0, even
 * though each character's start animation is given 400 ms.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class StarWarsAnimText extends AnimText {

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
            ValueAnimator nbAnim = ObjectAnimator.ofInt(charAnim, "alpha", 0,255);
            nbAnim.setDuration(400);
            charAnim.addStartAnim(nbAnim);

        charAnim.setStartAnimDuration(400);


    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator nbAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255,0);
        nbAnim.setDuration(400);
        charAnim.addEndAnim(nbAnim);
        charAnim.setEndAnimDuration(400);
    }

    @Override
    public long getStartAnimDuration() {
        return 0;
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }
}
