/*
 * Jitters every character by a few pixels on both axes for as long as its start animation runs.
 * The x and y animators share the same keyframes, duration and start, so the motion runs along a
 * diagonal. There is no end animation. The start-state hook leaves the offsets as they are, and
 * only the default state zeroes them.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShakeAnimText extends AnimText {

    private float shake;

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

        // Recomputed on every build call as 3 dp converted to pixels.
        shake = DensityUtil.dpToPx(SharedState.sharedContext, 3);

        // Twelve keyframes make four cycles of +shake, -shake, 0, with about 55 ms (600/11)
        // between keyframes.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsety",
                shake, -shake, 0,
                shake, -shake, 0,
                shake, -shake, 0,
                shake, -shake, 0);
        valueAnimator.setDuration(600);
        // In reverse the run starts from the final 0, so each turnaround joins without a jump.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        charAnim.addStartAnim(valueAnimator);

        valueAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx",
                shake, -shake,  0,
                shake, -shake,  0,
                shake, -shake,  0,
                shake, -shake,  0);
        valueAnimator.setDuration(600);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);

        charAnim.addStartAnim(valueAnimator);
        // Reports a single 600 ms pass even though both animators repeat without end.
        charAnim.setStartAnimDuration(600);

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        // Zeroes both offsets, because the endless animators could otherwise leave a character
        // wherever it last stopped.
        charAnim.setOffsetx(0);
        charAnim.setOffsety(0);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return 600;
    }


    @Override
    protected boolean isClipAnimText() {
        return true;
    }
}
