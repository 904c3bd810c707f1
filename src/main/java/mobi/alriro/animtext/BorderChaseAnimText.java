/*
 * Animates each character's border color toward blue, one character after another, looping
 * forever, with clipping turned off.
 */
package mobi.alriro.animtext;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;

//文本边框动画文字类
public class BorderChaseAnimText extends AnimText {
    /**
     * Grows by 100 ms for each character built, so character n (counting from 0) starts its color
     * change at 1000 + 100n ms.
     */
    private long delay;
    @Override
    protected boolean isClipAnimText() {
        return false;
    }
    //文本边框动画
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ValueAnimator va = ObjectAnimator.ofInt(charAnim,"borderColor",Color.BLUE);
        // ArgbEvaluator blends the channels as a color instead of stepping the int value in a
        // straight line.
        va.setEvaluator(new ArgbEvaluator());
        va.setDuration(300);
        va.setStartDelay(delay+1000);
        charAnim.addStartAnim(va);
        charAnim.setUseBorder(true);
        charAnim.setStartAnimDuration(200*getCharSize()+1200+100);
        charAnim.setForeverLoopAnim(true);
        delay+=100;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }
    //更改持续时间
    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime()-100;
    }
    //得到建议时间
    @Override
    public long getSuggestedTime() {
        // Example: 5 characters give 200*5 + 1200 + 100 = 2300 ms, and getStartAnimDuration
        // returns 2200.
        return 200*getCharSize()+1200+100;
    }
    //结束动画不做处理
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }
}
