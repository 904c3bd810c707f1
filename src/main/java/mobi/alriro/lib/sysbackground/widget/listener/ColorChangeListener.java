/*
 * Callback carrying the palette color each time a gallery's selection changes.
 */
package mobi.alriro.lib.sysbackground.widget.listener;

/**
 * 颜色改变监听器，需要实时修改颜色的地方可以使用此监听器
 */

public interface ColorChangeListener {
    public void onColorChanged(int argb);
}
