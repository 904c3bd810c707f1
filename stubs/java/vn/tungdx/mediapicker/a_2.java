// Replacement for android-media-picker's CropListener (obfuscated vn.tungdx.mediapicker.a).
package vn.tungdx.mediapicker;

public interface a_2 {

    void onSuccess(MediaItem mediaItem);
}
