// Replacement for android-media-picker's MediaOptions and its Builder: what the
// picker may select, and the items already selected.
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaOptions implements Parcelable {

    private final boolean canSelectMultiPhoto;
    private final boolean canSelectMultiVideo;
    private final boolean canSelectPhoto;
    private final boolean canSelectVideo;
    private final List<MediaItem> mediaListSelected;

    private MediaOptions(boolean canSelectMultiPhoto, boolean canSelectMultiVideo, boolean canSelectPhoto,
                         boolean canSelectVideo, List<MediaItem> mediaListSelected) {
        this.canSelectMultiPhoto = canSelectMultiPhoto;
        this.canSelectMultiVideo = canSelectMultiVideo;
        this.canSelectPhoto = canSelectPhoto;
        this.canSelectVideo = canSelectVideo;
        this.mediaListSelected = mediaListSelected;
    }

    public boolean canSelectMultiPhoto() {
        return canSelectMultiPhoto;
    }

    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canSelectMultiPhoto ? 1 : 0);
        dest.writeInt(canSelectMultiVideo ? 1 : 0);
        dest.writeInt(canSelectPhoto ? 1 : 0);
        dest.writeInt(canSelectVideo ? 1 : 0);
        dest.writeTypedList(mediaListSelected);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            return new MediaOptions(in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
                    in.createTypedArrayList(MediaItem.CREATOR));
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {

        private boolean canSelectMultiPhoto;
        private boolean canSelectMultiVideo;
        private boolean canSelectPhoto = true;
        private boolean canSelectVideo = true;
        private List<MediaItem> mediaListSelected = new ArrayList<>();

        public Builder canSelectMultiPhoto(boolean canSelectMultiPhoto) {
            this.canSelectMultiPhoto = canSelectMultiPhoto;
            return this;
        }

        public Builder canSelectMultiVideo(boolean canSelectMultiVideo) {
            this.canSelectMultiVideo = canSelectMultiVideo;
            return this;
        }

        /** photos only */
        public Builder selectPhoto() {
            canSelectPhoto = true;
            canSelectVideo = false;
            return this;
        }

        public Builder setMediaListSelected(List<MediaItem> mediaListSelected) {
            this.mediaListSelected = mediaListSelected;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(canSelectMultiPhoto, canSelectMultiVideo, canSelectPhoto, canSelectVideo,
                    mediaListSelected);
        }
    }
}
