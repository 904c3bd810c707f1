// Replacement for android-media-picker's MediaSelectedListener.
package vn.tungdx.mediapicker;

import java.util.List;

public interface MediaSelectedListener {

    void onHasNoSelected();

    void onHasSelected(List<MediaItem> mediaSelectedList);
}
