/*
 * Callbacks for a seek time and a delete-button state value.
 */
package ir.velderex.editfilm.widgets;

public interface PlaySeekListener {

    void onPlaySeek(long time);

    void onDelButtonState(int visable);
}
