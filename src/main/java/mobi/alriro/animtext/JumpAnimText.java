/*
 * Makes each character hop up and then bounce back down, looping forever, with each character's
 * start pushed later than the last. Each hop rises over 300 ms and lands over the next 300 ms. The
 * delay field is instance state that grows by 100 ms on every onBuilderStartAnimation call, so the
 * stagger depends on how many calls came before and in what order.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.BounceInterpolator;

public class JumpAnimText extends AnimText {

    /**
     * Never reset here, so a second build pass continues from where the first one stopped.
     */
    private long delay = 0;

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

        // A negative offset lifts the character; for a height of 100 the peak is at -80.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsety", 0, -height*0.8f);
        valueAnimator.setDuration(300+0);
        valueAnimator.setStartDelay(delay);
        charAnim.addStartAnim(valueAnimator);

        valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsety", -height*0.8f,0);
        valueAnimator.setDuration(300);
        // Starts exactly when the rise ends, so the fall follows the rise with no gap.
        valueAnimator.setStartDelay(delay+300);

        valueAnimator.setInterpolator(new BounceInterpolator());

        charAnim.addStartAnim(valueAnimator);

        // For 5 characters this is 600+600+1000+100 = 2300 ms, the same formula as
        // getSuggestedTime.
        charAnim.setStartAnimDuration(600+600+getCharSize()*200+100);

        charAnim.setForeverLoopAnim(true);
        // With calls in index order, character 0 starts at 0 ms and character 3 at 300 ms.
        delay+=100;
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }


    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    public long getStartAnimDuration() {
        // For 5 characters this gives 2200 ms.
        return getSuggestedTime()-100;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getSuggestedTime() {
        return 600+600+getCharSize()*200+100;
    }
}
