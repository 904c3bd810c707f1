package mobi.alriro.lib.collage;

/**
 * A LayoutDraw that takes the padding of its layout.
 */
public interface PaddingLayoutDraw {

    void setPadding(float padding);
}
