package mobi.alriro.lib.collage.core;

/**
 * Moves the control lines of a LinePathImageLayout when its padding changes.
 */
public interface LayoutHandler {

    void setPadding(float padding);

    void update();
}
