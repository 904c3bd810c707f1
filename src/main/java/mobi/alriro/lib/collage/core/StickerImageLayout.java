package mobi.alriro.lib.collage.core;

import android.content.Context;

/**
 * A collage cell that holds a sticker.
 */
public class StickerImageLayout extends ImageLayout {

    public StickerImageLayout(Context context) {
        super(context);
    }
}
