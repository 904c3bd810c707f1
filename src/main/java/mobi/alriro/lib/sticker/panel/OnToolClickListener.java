/*
 * Callback from a sticker panel for its copy action.
 */
package mobi.alriro.lib.sticker.panel;

public interface OnToolClickListener {

    void onCopyClick();
}
