/*
 * Chains several animators into one sequence by laying the children end to end by duration and
 * forwarding a play time to whichever child's slot contains it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class LinearPlayAnimator extends ValueAnimator {

    private List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    public LinearPlayAnimator(ValueAnimator... args) {
        for (ValueAnimator animator : args) {
            animators.add(animator);
        }
    }

    @Override
    public void setCurrentPlayTime(long playTime) {
        // 将时间分配给动画
        long allPlayTime = 0;
        for (ValueAnimator animator : animators) {
            // 判断当前是播放这个动画
            if (allPlayTime + animator.getDuration() > playTime) {
                animator.setCurrentPlayTime(playTime - allPlayTime);
                break;
            }
            allPlayTime += animator.getDuration();
        }
    }
}
