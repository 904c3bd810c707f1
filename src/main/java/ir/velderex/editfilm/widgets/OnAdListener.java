/*
 * A callback pair for an ad's load and close events.
 */
package ir.velderex.editfilm.widgets;

public interface OnAdListener {

    void load();

    void close();
}
