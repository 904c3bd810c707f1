/*
 * Single-method callback for a copy click, carrying no arguments.
 */
package mobi.alriro.lib.sticker.panel;

public interface OnCopyClickListener {

    void onCopyClicked();
}
