/*
 * Checks that GalleryFragment, in multi-photo mode, reports each tapped photo to its host as its
 * own one-item list rather than a growing selection. Host records every MediaSelectedListener
 * call. The test seeds two image rows, waits for the grid adapter, taps both cells directly on the
 * fragment, and compares the recorded URIs in tap order.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velderex.editfilm.R;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.MediaSelectedListener;

/**
 * The photo picker page hands each tapped photo to its host on its own (the host appends what it gets).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    /**
     * Keeps every listener call in order. The list is copied so that later changes by the fragment
     * cannot alter a recorded call.
     */
    public static class Host extends FragmentActivity implements MediaSelectedListener {
        final List<List<MediaItem>> calls = new ArrayList<>();

        @Override
        public void onHasNoSelected() {
            // A "nothing selected" call is stored as null, so it still counts in calls.size().
            calls.add(null);
        }

        @Override
        public void onHasSelected(List<MediaItem> list) {
            calls.add(new ArrayList<>(list));
        }
    }

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    @Test
    public void eachTapIsHandedOnAlone() throws InterruptedException {
        MediaStoreTable.setUp();
        // b.jpg has date_added 1 and a.jpg has 2. The later a.jpg (id 7) is expected at position
        // 0, and b.jpg (id 9) at position 1.
        MediaStoreTable.add("_id, _data, _size, date_added", 9, "/sdcard/DCIM/b.jpg", 200000, 1);
        MediaStoreTable.add("_id, _data, _size, date_added", 7, "/sdcard/DCIM/a.jpg", 200000, 2);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GalleryFragment fragment = GalleryFragment.newInstance(
                new MediaOptions.Builder().canSelectMultiPhoto(true).canSelectMultiVideo(false).selectPhoto().setMediaListSelected(new ArrayList()).build(), "all", 10, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        GridView grid = (GridView) fragment.getView().findViewById(R.id.grid_view);
        // the photos are queried off the UI thread
        for (int i = 0; i < 400 && grid.getAdapter() == null; i++) {
            // Gives the background query at most 400 rounds of 50 ms, about 20 seconds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, grid);
        View second = adapter.getView(1, null, grid);
        // onItemClick is called directly, with the cell views the adapter built, rather than
        // through a view click.
        fragment.onItemClick(grid, first, 0, 0);
        fragment.onItemClick(grid, second, 1, 1);

        assertEquals(2, host.calls.size());
        assertEquals(1, host.calls.get(0).size());
        // The first tap, at position 0, is reported as the id 7 row.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), host.calls.get(0).get(0).getUriOrigin());
        assertEquals(1, host.calls.get(1).size());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9"), host.calls.get(1).get(0).getUriOrigin());
    }
}
