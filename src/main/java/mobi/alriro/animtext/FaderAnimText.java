/*
 * Fades each character in while its blur clears, and fades it out while the blur returns. Every
 * character gets the same timing, since index is not used. The start pass raises alpha from 0 to
 * 255 over 200 ms and takes the blur from 1.2 dp down to 0 over 1000 ms. The end pass brings the
 * blur back over the final 1000 ms and drops alpha only in the final 300 ms.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 渐显文字动画
 */
public class FaderAnimText extends AnimText {

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alphaAnim.setDuration(200);
        charAnim.addStartAnim(alphaAnim);

        ValueAnimator blurAnim = ObjectAnimator.ofFloat(charAnim, "blurRadius", DensityUtil.dpToPx(SharedState.sharedContext, 1.2f), 0);
        blurAnim.setDuration(1000);
        charAnim.addStartAnim(blurAnim);

        charAnim.setStartAnimDuration(1000 );
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alphaAnim.setDuration(300);
        // The 700 ms delay plus the 300 ms duration fill the 1000 ms end window. At 300 ms before
        // endTime, CharAnim gives 1000 - 300 - 700 = 0, so the fade begins there.
        alphaAnim.setStartDelay(700);
        charAnim.addEndAnim(alphaAnim);

        ValueAnimator blurAnim = ObjectAnimator.ofFloat(charAnim, "blurRadius",0, DensityUtil.dpToPx(SharedState.sharedContext, 1.2f));
        blurAnim.setDuration(1000);
        charAnim.addEndAnim(blurAnim);

        charAnim.setEndAnimDuration(1000 );
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // This matches the first values of the start animators, so a reset frame looks the same as
        // play time 0.
        charAnim.setAlpha(0);
        charAnim.setBlurRadius(DensityUtil.dpToPx(SharedState.sharedContext,1.2f));
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setBlurRadius(0);
    }

    @Override
    public long getStartAnimDuration() {
        // This equals the per-character start duration set above.
        return 1000;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
