/*
 * Callbacks for touching a sticker and for touch start and end.
 */
package mobi.alriro.lib.sticker.panel;

import mobi.alriro.lib.sticker.core.StickerItem;

public interface OnStickerGestureListener {

    void onStickerTouched(StickerItem item);

    void onTouchDown();

    void onTouchUp();
}
