/*
 * Robolectric tests for the music library screen: start() adds one music row through
 * MediaStoreTable, gives ShadowMediaPlayer the same song's length, clears the static
 * LibraryActivity.musicRes and launches the screen with a 30 s video_time extra. Each test then
 * taps through the screen and checks the result code, result intent and musicRes, and
 * PicFlowTest.leave pauses the shown screens after each test so their posted work finishes here.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ir.velderex.editfilm.R;

/**
 * My Music: a tapped song is handed back in LibraryActivity.musicRes with a non-null result Intent;
 * leaving without a pick hands back nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryActivityTest {

    private static LibraryActivity start() {
        MediaStoreTable.setUp();
        MediaStoreTable.add("title, artist, duration, _data, is_music", "Song", "Band", 185000L, "/sdcard/Music/song.mp3", 1);
        // musicRes is static and outlives an activity, so without this reset the no-pick test
        // could see the song picked by an earlier test.
        LibraryActivity.musicRes = null;
        // The player's duration for this path is 185000 ms, the same as the row's duration column,
        // so both sources agree on the song's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/song.mp3"), new ShadowMediaPlayer.MediaInfo(185000, 0));
        // 30000 ms of video is the length the end-time assertion expects the first selection to
        // cover.
        Intent intent = new Intent().putExtra("video_time", 30000L);
        return Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
    }

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    @Test
    public void pickedSongIsHandedBack() {
        LibraryActivity activity = start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Two rows: the scan header at position 0 plus the single song added in start().
        assertEquals(2, list.getAdapter().getItemCount());
        // row 0 is the "scan" header, row 1 the song
        PicFlowTest.tap(list.findViewHolderForAdapterPosition(1).itemView);
        // Runs the work the row tap posts before done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        PicFlowTest.tap(activity.findViewById(R.id.btn_done));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent());
        assertEquals("/sdcard/Music/song.mp3", LibraryActivity.musicRes.getMusicNativePath());
        assertEquals(185000L, LibraryActivity.musicRes.getMusicTotalTime());
        assertEquals(0L, LibraryActivity.musicRes.getStartTime());
        // the first tap of the visit: the range the controller shows, as long as the video
        assertEquals(30000L, LibraryActivity.musicRes.getEndTime(), 10);
    }

    @Test
    public void leavingWithoutAPickHandsBackNothing() {
        LibraryActivity activity = start();
        // Done is pressed without touching any row, so no song was selected.
        PicFlowTest.tap(activity.findViewById(R.id.btn_done));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        // Still the null that start() set, since nothing was picked.
        assertNull(LibraryActivity.musicRes);
    }
}
