/*
 * Runs GiphyActivity against a local GiphyServer that serves GIFs from a temporary folder. Each
 * test starts the server and points SysConfig.giphyUrl at it before the activity is built.
 * tearDown restores the URL, the static ShowGif flags and GifSwap.resList, because those are
 * statics that outlive each activity. The tests cover the opening search and download, a refused
 * connection, a search with no match, and a typed search that is remembered.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.giphy.api.GiphyServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.utils.GifSwap;
import ir.velderex.editfilm.widgets.adapters.SearchGiphyAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import mobi.alriro.ffplayerlib.player.SharedState;

/**
 * GiphyActivity searches the Giphy API at SysConfig.giphyUrl (here the local one): the matching stickers fill the
 * list, the picked one downloads into the project's .giphy folder and goes back as the sticker to add; a search
 * with no match shows "not found".
 */
@RunWith(RobolectricTestRunner.class)
public class GiphyActivityTest {
    /**
     * Subfolders such as stickers/ and gifs/ under this root are what the local server answers
     * from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so tearDown can put back the static URL that each test overwrites.
     */
    private final String giphyUrl = SysConfig.giphyUrl;
    private GiphyServer server;

    @After
    public void tearDown() throws Exception {
        PicFlowTest.leave();
        server.stop();
        SysConfig.giphyUrl = giphyUrl;
        VideoActivity.ShowGif = false;
        PicActivity.ShowGif = false;
        GifSwap.resList = new ArrayList<>();
    }

    /**
     * Writes a GIF of the given width and a height of 8 under the temporary root. The differing
     * widths make each file's bytes distinct, so the byte comparison proves which one was
     * downloaded.
     */
    private File gif(String path, int width) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "gif", file);
        return file;
    }

    private GiphyActivity startOnLocalApi() throws Exception {
        server = new GiphyServer(tmp.getRoot());
        // start(0) binds a free port and returns it, and the API base URL is built on that port.
        SysConfig.giphyUrl = "http://127.0.0.1:" + server.start(0) + "/v1/";
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        // The activity is ready once the list's adapter is set, meaning the first search answer
        // was handled.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter() != null);
        return activity;
    }

    /** Runs the main looper until OkHttp's or xUtils' thread has handed over the answer. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 seconds. The final assert fails the test if the condition
        // never held.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void searchListsTheMatchingStickersAndThePickedOneDownloadsAndGoesBack() throws Exception {
        gif("stickers/cat_nap.gif", 30);
        File happyCat = gif("stickers/happy_cat.gif", 20);
        gif("stickers/sad_dog.gif", 10);
        GiphyActivity activity = startOnLocalApi();
        RecyclerView list = activity.findViewById(R.id.rv);

        // Two of the three files match the opening search, and the adapter holds one more item
        // than the matches.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_recyler).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.not_fount).getVisibility());

        // The project folder has to exist, because the download goes into its .giphy subfolder.
        new File(Environment.getExternalStorageDirectory(), SharedState.sharedText).mkdirs();
        File saved = new File(Environment.getExternalStorageDirectory(), SharedState.sharedText + "/.giphy/happy_cat_1.gif");
        GifSwap.resList = new ArrayList<>();
        // Position 1 is expected to be happy_cat, which the byte comparison below confirms.
        SearchGiphyAdapter.MyHolder holder = (SearchGiphyAdapter.MyHolder) list.findViewHolderForAdapterPosition(1);
        holder.btn_download.performClick();
        // The download counts as finished once GifSwap.resList has an entry.
        waitFor(() -> !GifSwap.resList.isEmpty());
        assertArrayEquals(Files.readAllBytes(happyCat.toPath()), Files.readAllBytes(saved.toPath()));

        // Use returns the downloaded file as the sticker, sets the static ShowGif flag and
        // finishes with GIPHY_STICKER_RESULT.
        holder.btn_use.performClick();
        assertEquals(saved.getAbsolutePath(), GifSwap.resList.get(0).getGifPath());
        assertTrue(VideoActivity.ShowGif);
        assertEquals(GiphyActivity.GIPHY_STICKER_RESULT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** a search the API does not answer offers a reload, and a pull to refresh before any answer waits for it */
    @Test
    public void aFailedSearchOffersReload() throws Exception {
        server = new GiphyServer(tmp.getRoot());
        // The server runs, but the URL below points at a different port.
        server.start(0);
        int closedPort;
        // The port is taken from a socket that is closed at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SysConfig.giphyUrl = "http://127.0.0.1:" + closedPort + "/v1/";
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.rl_net_reload).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_pro).getVisibility());
        activity.onRefresh();
        // A refresh before any answer must not leave the spinner turning.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh)).isRefreshing());
    }

    @Test
    public void aSearchWithoutMatchShowsNotFound() throws Exception {
        gif("stickers/happy_cat.gif", 20);
        gif("gifs/dog_meme.gif", 10);
        GiphyActivity activity = startOnLocalApi();
        RecyclerView list = activity.findViewById(R.id.rv);

        activity.findViewById(R.id.tv_meme).performClick();
        // A count of 1 is just the extra item, with no matches.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_fount).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_recyler).getVisibility());
    }

    @Test
    public void aTypedSearchFindsItsStickersAndIsRememberedForTheNextVisit() throws Exception {
        gif("stickers/happy_cat.gif", 20);
        gif("stickers/sad_dog.gif", 10);
        GiphyActivity activity = startOnLocalApi();
        RecyclerView list = activity.findViewById(R.id.rv);

        ((EditText) activity.findViewById(R.id.et_entry)).setText("dog");
        activity.findViewById(R.id.search_image).performClick();
        // "dog" matches only sad_dog, giving one match plus the extra item.
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 1);

        // A new activity shows the last typed search as its hint and lists that search's results
        // again.
        GiphyActivity again = Robolectric.buildActivity(GiphyActivity.class).setup().get();
        assertEquals("dog", ((EditText) again.findViewById(R.id.et_entry)).getHint().toString());
        RecyclerView againList = again.findViewById(R.id.rv);
        waitFor(() -> againList.getAdapter() != null && againList.getAdapter().getItemCount() == 1 + 1);
    }
}
