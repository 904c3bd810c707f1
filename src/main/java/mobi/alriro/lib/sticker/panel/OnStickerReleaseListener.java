/*
 * Single-method callback that is handed the released Sticker.
 */
package mobi.alriro.lib.sticker.panel;

import mobi.alriro.lib.sticker.core.Sticker;

public interface OnStickerReleaseListener {

    void onStickerReleased(Sticker sticker);
}
