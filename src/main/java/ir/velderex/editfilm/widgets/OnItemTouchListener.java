/*
 * A callback pair for a long press on an item and the release that follows.
 */
package ir.velderex.editfilm.widgets;

public interface OnItemTouchListener {
    void itemLongClick(int pos);

    void itemUp();
}
