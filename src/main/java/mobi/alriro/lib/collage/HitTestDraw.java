package mobi.alriro.lib.collage;

/**
 * A LayoutDraw that decides which points of its layout are inside it (layout coordinates).
 */
public interface HitTestDraw {

    boolean contains(float x, float y);
}
