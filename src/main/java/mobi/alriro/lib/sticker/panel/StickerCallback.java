/*
 * Callbacks from a sticker panel about touches, double taps, selection changes and its edit
 * button.
 */
package mobi.alriro.lib.sticker.panel;

import mobi.alriro.lib.sticker.core.Sticker;

public interface StickerCallback {

    void onImageDown(Sticker sticker);

    void onDoubleClicked();

    void stickerSelected(Sticker sticker);

    void editButtonClicked();

    void noStickerSelected();
}
