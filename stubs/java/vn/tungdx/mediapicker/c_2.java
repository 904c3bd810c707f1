// Replacement for android-media-picker's MediaSelectedListener (obfuscated vn.tungdx.mediapicker.c).
package vn.tungdx.mediapicker;

import java.util.List;

public interface c_2 {

    void onHasNoSelected();

    void onHasSelected(List<MediaItem> mediaSelectedList);
}
