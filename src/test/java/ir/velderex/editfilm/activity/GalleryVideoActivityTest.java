/*
 * Checks that picking videos in GalleryVideoActivity and pressing next starts TrimVideoActivity
 * with OutVideoInfoList holding the picks in tap order. Two video rows are seeded. The test waits
 * for the list, taps the second cell before the first, and expects the order b then a, which
 * differs from the on-screen order.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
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

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    @Test
    public void pickedVideosGoToTheTrimScreen() throws InterruptedException {
        MediaStoreTable.setUp();
        String columns = "_id, title, _display_name, mime_type, _data, datetaken, duration, _size";
        // datetaken is 2000 for a and 1000 for b, so a lists first and b sits at position 1.
        MediaStoreTable.add(columns, 1, "a", "a.mp4", "video/mp4", "/sdcard/DCIM/a.mp4", "2000", 5000, 1000);
        MediaStoreTable.add(columns, 2, "b", "b.mp4", "video/mp4", "/sdcard/DCIM/b.mp4", "1000", 6000, 1000);
        GalleryVideoActivity activity = Robolectric.buildActivity(GalleryVideoActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // the videos are listed off the UI thread
        for (int i = 0; i < 400 && grid.getAdapter() == null; i++) {
            // At most 400 rounds of 50 ms, about 20 seconds, before the adapter check fails.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        View next = activity.findViewById(R.id.gallery_next);
        // Next stays hidden until something is picked.
        assertEquals(View.GONE, next.getVisibility());

        // b at position 1 is picked before a, so the expected order b, a can only come from
        // keeping the tap order.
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
