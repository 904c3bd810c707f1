/*
 * Runs endless cycles on every character: colour, a two-step alpha pulse between 255 and 150, and
 * an offsetSize step from 0.85 to 1. Each cycle is 2000 ms. Because foreverLoopAnim is set,
 * CharAnim keeps the start phase for the whole text duration and wraps time by the 2000 ms period.
 * There are no end animators, and the reset hooks do nothing. The repeated setStartAnimDuration
 * and setForeverLoopAnim calls set the same values each time.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 循环变色文字动画
 */
public class HypercolorAnimText extends AnimText {

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // ColorEvaluator blends these strings over the cycle, and CharAnim parses the result in
        // onDraw in place of the base colour.
        ValueAnimator colorAnim = ObjectAnimator.ofObject(charAnim, "colorGradual", new ColorEvaluator(), "#008DFA", "#0003FF", "#9000FF", "#FE00FF", "#FF0093", "#FF3027", "#FF6926", "#FFC157", "#FFFF67", "#00FF39", "#00EC47", "#00F8B8", "#00F6E7", "#00CCF0");

        colorAnim.setDuration(2000);
        // CharAnim seeks only play times from 0 to the duration and does the wrapping itself, so
        // each cycle restarts through onDraw's arithmetic.
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(colorAnim);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);

        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255, 150,255,150,255);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(alphaAnim);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);

        // offsetSize is added to the text size in pixels, so this changes the size by less than 1
        // px.
        ValueAnimator sizeAnim = ObjectAnimator.ofFloat(charAnim, "offsetSize", 0.85f, 1);
        sizeAnim.setDuration(2000);
        sizeAnim.setRepeatCount(ValueAnimator.INFINITE);
        sizeAnim.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(sizeAnim);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        return 2000;
    }
}
