package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter that needs the output height in pixels.
 */
public interface FilterHeightChangeListener {
    void setHeight(float height);
}
