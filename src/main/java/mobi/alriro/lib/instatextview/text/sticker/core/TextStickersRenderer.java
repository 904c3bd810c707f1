/*
 * Sticker layer that paints its whole canvas opaque black before the inherited sticker drawing,
 * and passes touch events through unchanged.
 */
package mobi.alriro.lib.instatextview.text.sticker.core;

import android.graphics.Canvas;
import android.view.MotionEvent;

import mobi.alriro.lib.sticker.view.StickerLayer;

public class TextStickersRenderer extends StickerLayer {

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // Black must go first, because painting it after the stickers would cover them.
        canvas.drawColor(0xff000000);
        super.drawFrame(canvas);
    }

}
