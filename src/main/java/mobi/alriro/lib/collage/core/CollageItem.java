package mobi.alriro.lib.collage.core;

import android.graphics.RectF;

/**
 * A positioned part of a collage (a cell, a divider, or a view that follows one).
 */
public interface CollageItem {

    String getName();

    void setLocationRect(RectF rect);

    /** Copies the item's rect into rect; the same as getLocationRect. Implement one of the two. */
    default void copyLocationRect(RectF rect) {
        getLocationRect(rect);
    }

    default void getLocationRect(RectF rect) {
        copyLocationRect(rect);
    }

    void moveLeft(float offsetX);

    void moveRight(float offsetX);

    void moveTop(float offsetY);

    void moveBottom(float offsetY);
}
