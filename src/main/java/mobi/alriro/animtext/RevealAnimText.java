/*
 * Reveals characters one at a time, fading each in over 100 ms, and fades all of them out together
 * in 100 ms at the end. Characters begin fully transparent through iniStartCharAnimState and are
 * fully opaque in the default state.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class RevealAnimText extends AnimText {


    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ValueAnimator flyingIn = ObjectAnimator.ofInt(charAnim, "alpha", 0
                ,255);
        flyingIn.setDuration(100);
        // For example, index 3 waits 300 ms and is fully visible at 400 ms.
        flyingIn.setStartDelay(index * 100);
        charAnim.addStartAnim(flyingIn);
        // The duration covers the character's own delay plus its fade.
        charAnim.setStartAnimDuration(index * 100+100);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator flyingIn = ObjectAnimator.ofInt(charAnim, "alpha", 255
                ,0);
        flyingIn.setDuration(100);
        charAnim.addEndAnim(flyingIn);
        charAnim.setEndAnimDuration(100);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    public long getStartAnimDuration() {
        // For 5 characters this is 700 ms; the last fade, at index 4, ends at 500 ms.
        return 100*getCharSize()+200;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getSuggestedTime() {
        // For 5 characters this is 1600 ms.
        return 100*getCharSize()+100+1000;
    }
}
