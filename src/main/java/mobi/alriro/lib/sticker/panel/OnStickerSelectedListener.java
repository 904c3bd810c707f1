/*
 * Single-method callback for a selection, carrying no sticker argument.
 */
package mobi.alriro.lib.sticker.panel;

public interface OnStickerSelectedListener {

    void onStickerSelected();
}
