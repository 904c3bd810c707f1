package mobi.alriro.lib.collage;

import android.graphics.Canvas;

/**
 * Draws an ImageLayout in place of its own drawing.
 */
public interface LayoutDraw {

    void draw(Canvas canvas);
}
