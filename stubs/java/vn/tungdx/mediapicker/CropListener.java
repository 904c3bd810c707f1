// Replacement for android-media-picker's CropListener.
package vn.tungdx.mediapicker;

public interface CropListener {

    void onSuccess(MediaItem mediaItem);
}
