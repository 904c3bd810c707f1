// Replacement for android-media-picker's MediaUtils: content Uris of
// the MediaStore row a cursor stands on.
package vn.tungdx.mediapicker.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUtils {

    public static Uri getPhotoUri(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static Uri getVideoUri(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
