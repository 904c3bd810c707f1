// Replacement for android-media-picker's MediaOptions and its Builder (obfuscated MediaOptions.a): what the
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

    /** canSelectMultiPhoto */
    public boolean f() {
        return canSelectMultiPhoto;
    }

    /** canSelectMultiVideo */
    public boolean g() {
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

    /** Builder */
    public static class a_2 {

        private boolean canSelectMultiPhoto;
        private boolean canSelectMultiVideo;
        private boolean canSelectPhoto = true;
        private boolean canSelectVideo = true;
        private List<MediaItem> mediaListSelected = new ArrayList<>();

        /** canSelectMultiPhoto */
        public a_2 a(boolean canSelectMultiPhoto) {
            this.canSelectMultiPhoto = canSelectMultiPhoto;
            return this;
        }

        /** canSelectMultiVideo */
        public a_2 b(boolean canSelectMultiVideo) {
            this.canSelectMultiVideo = canSelectMultiVideo;
            return this;
        }

        /** selectPhoto: photos only */
        public a_2 a() {
            canSelectPhoto = true;
            canSelectVideo = false;
            return this;
        }

        /** setMediaListSelected */
        public a_2 a(List<MediaItem> mediaListSelected) {
            this.mediaListSelected = mediaListSelected;
            return this;
        }

        /** build */
        public MediaOptions b() {
            return new MediaOptions(canSelectMultiPhoto, canSelectMultiVideo, canSelectPhoto, canSelectVideo,
                    mediaListSelected);
        }
    }
}
