/*
 * Gets the music manager for a real FragmentActivity and checks its first two entries, and that a
 * bundled song's native path is HomeActivity.dir followed by the asset file name without its
 * "music/" folder. It then binds a MusicListAdapter to a horizontal RecyclerView, runs the main
 * looper so the rows get created, and clicks the third row. The click must both set the static
 * selectPos and hand the very same MusicRes object to the listener.
 */
package ir.velderex.editfilm.widgets.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velderex.editfilm.activity.HomeActivity;
import ir.velderex.editfilm.resources.MusicManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The music bar: "None" and "My Music" first, then the bundled songs, read from where HomeActivity copies them;
 * a tap selects the item and hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicListAdapterTest {

    @Test
    public void noneAndMyMusicThenTheBundledSongs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicManager manager = MusicManager.getInstance(activity);
        assertEquals("None", ((MusicRes) manager.getRes(0)).getMusicName());
        assertEquals("My Music", ((MusicRes) manager.getRes(1)).getMusicName());
        assertTrue(manager.getCount() > 2);
        MusicRes song = (MusicRes) manager.getRes(2);
        // For example, an asset path "music/a.mp3" leaves "a.mp3", which must directly follow
        // HomeActivity.dir in the native path.
        String file = song.getMusicAssetsPath().substring("music/".length());
        assertEquals(HomeActivity.dir + file, song.getMusicNativePath());

        // selectPos is static and keeps its value across tests in one process, so it is reset
        // before the adapter is built.
        MusicListAdapter.selectPos = 0;
        MusicListAdapter adapter = new MusicListAdapter(activity, manager);
        final List<MusicRes> picked = new ArrayList<>();
        adapter.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
            @Override
            public void onMusic(MusicRes res) {
                picked.add(res);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        activity.setContentView(list);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Clicking position 2 moves the selection from 0 to 2 and calls the listener exactly once.
        assertEquals(2, MusicListAdapter.selectPos);
        assertEquals(1, picked.size());
        assertSame(song, picked.get(0));
    }
}
