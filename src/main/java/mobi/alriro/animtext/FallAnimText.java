/*
 * Drops characters in one after another, 300 ms apart. Over 300 ms, each character's offsetSize
 * shrinks from 100 dp to 0 while its alpha rises from 128 to 255. At the end, every character
 * fades out together in the last 100 ms.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 下落文字动画
 */
public class FallAnimText extends AnimText {

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 128, 255);
        alphaAnim.setDuration(300);
        // The delay staggers the characters by position; index 2 starts at 600 ms.
        alphaAnim.setStartDelay(300 * (long) index);
        charAnim.addStartAnim(alphaAnim);

        ValueAnimator animator = ObjectAnimator.ofFloat(charAnim, "offsetSize", DensityUtil.dpToPx(SharedState.sharedContext,100f), 0f);
        animator.setDuration(300);
        animator.setStartDelay(300 * (long) index);
        charAnim.addStartAnim(animator);

        // Each character's start phase ends when its own drop ends; for index 2, 300 * 3 = 900 ms.
        charAnim.setStartAnimDuration(300*(index+1));
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alphaAnim.setDuration(100);
        charAnim.addEndAnim(alphaAnim);

        charAnim.setEndAnimDuration(100);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // This hides a character until its delay has passed. CharAnim applies it while no start
        // animator has begun.
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setOffsetSize(0);
    }

    @Override
    public long getStartAnimDuration() {
        // The last of n characters finishes at 300 * n ms.
        return 300 * getCharSize();
    }

    @Override
    public long getSuggestedTime() {
        // Example: 4 characters give 300 + 1200 + 1000 = 2500 ms.
        return 300 + 300 * getCharSize() + 1000;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
