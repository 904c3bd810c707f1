/*
 * Callback carrying the selected color and the gallery view that produced it.
 */
package mobi.alriro.lib.sysbackground.widget.listener;

import android.view.View;

/**
 * 颜色选择监听器，当色板中选择颜色的时候（滑动固定位置停止时）
 */

public interface ColorSelectListener {
    public void onColorSelected(int argb, View view);
}
