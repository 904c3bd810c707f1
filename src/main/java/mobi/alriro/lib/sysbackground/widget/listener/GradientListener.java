/*
 * Callback receiving a newly built GradientDrawable whenever either gradient color changes.
 */
package mobi.alriro.lib.sysbackground.widget.listener;

import android.graphics.drawable.GradientDrawable;

/**
 * 渐变色改变监听器,渐变颜色值改变回调接口。
 */

public interface GradientListener {
    public void onGradientChanged(GradientDrawable gd);
}
