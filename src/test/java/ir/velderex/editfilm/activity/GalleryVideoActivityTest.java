package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ir.velderex.editfilm.R;

/**
 * The video gallery hands the picked videos to TrimVideoActivity in OutVideoInfoList, in the order picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryVideoActivityTest {

    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
            cursor.addRow(new Object[]{1, "a", null, null, "a.mp4", "video/mp4", "/sdcard/DCIM/a.mp4", "2000", 5000, 1000});
            cursor.addRow(new Object[]{2, "b", null, null, "b.mp4", "video/mp4", "/sdcard/DCIM/b.mp4", "1000", 6000, 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedVideosGoToTheTrimScreen() throws InterruptedException {
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        GalleryVideoActivity activity = Robolectric.buildActivity(GalleryVideoActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // the videos are listed off the UI thread
        for (int i = 0; i < 400 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        View next = activity.findViewById(R.id.gallery_next);
        assertEquals(View.GONE, next.getVisibility());

        PicFlowTest.tap(grid.findViewHolderForAdapterPosition(1).itemView);
        PicFlowTest.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(View.VISIBLE, next.getVisibility());
        PicFlowTest.tap(next);

        assertEquals(2, GalleryVideoActivity.OutVideoInfoList.size());
        assertEquals("/sdcard/DCIM/b.mp4", GalleryVideoActivity.OutVideoInfoList.get(0).getPath());
        assertEquals("/sdcard/DCIM/a.mp4", GalleryVideoActivity.OutVideoInfoList.get(1).getPath());
        assertEquals(TrimVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
