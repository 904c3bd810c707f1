// Replacement for android-media-picker's MediaUtils (obfuscated vn.tungdx.mediapicker.b.a): content Uris of
// the MediaStore row a cursor stands on.
package vn.tungdx.mediapicker.b;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class a_2 {

    /** getPhotoUri */
    public static Uri a(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** getVideoUri */
    public static Uri b(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
