package ir.velderex.editfilm.widgets.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.giphy.api.GiphyServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velderex.editfilm.activity.SysConfig;
import ir.velderex.editfilm.bean.JsonData;
import ir.velderex.editfilm.utils.GifSwap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import mobi.alriro.ffplayerlib.player.SharedState;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A Giphy sticker search, as GiphyActivity builds it from SysConfig.giphyUrl, answered by the local Giphy API:
 * the matching stickers come back through Gson into JsonData, SearchGiphyAdapter lists them and downloads the
 * picked one with xUtils into the project's .giphy folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGiphyAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final String giphyUrl = SysConfig.giphyUrl;
    private GiphyServer server;

    @After
    public void stopServer() {
        server.stop();
        SysConfig.giphyUrl = giphyUrl;
    }

    private static File gif(File root, String path, int width) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "gif", file);
        return file;
    }

    @Test
    public void searchListsTheMatchingStickersAndDownloadsThePickedOne() throws Exception {
        File catalogue = tmp.newFolder();
        File catNap = gif(catalogue, "stickers/cat_nap.gif", 30);
        gif(catalogue, "stickers/happy_cat.gif", 20);
        gif(catalogue, "stickers/sad_dog.gif", 10);
        gif(catalogue, "gifs/cat_meme.gif", 40);
        server = new GiphyServer(catalogue);
        SysConfig.giphyUrl = "http://127.0.0.1:" + server.start(0) + "/v1/";

        String uri = SysConfig.giphyUrl + "stickers" + "/search?q=" + Uri.encode("cat") + "&api_key=YOUR_GIPHY_API_KEY&limit=303";
        Response response = new OkHttpClient().newCall(new Request.Builder().url(uri).build()).execute();
        assertTrue(response.isSuccessful());
        JsonData jsonData = new Gson().fromJson(response.body().string(), JsonData.class);
        assertEquals(2, jsonData.getPagination().getTotal_count());
        assertEquals("OK", jsonData.getMeta().getMsg());
        List<JsonData.DataBean> dataBeans = jsonData.getData();
        assertEquals("cat_nap", dataBeans.get(0).getId());
        assertEquals("happy_cat", dataBeans.get(1).getId());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        SearchGiphyAdapter adapter = new SearchGiphyAdapter(new ArrayList<>(dataBeans), layoutManager, activity, true);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getItemCount());
        SearchGiphyAdapter.MyHolder holder = (SearchGiphyAdapter.MyHolder) recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, holder.btn_download.getVisibility());

        new File(Environment.getExternalStorageDirectory(), SharedState.sharedText).mkdirs();
        File saved = new File(Environment.getExternalStorageDirectory(), SharedState.sharedText + "/.giphy/cat_nap_0.gif");
        GifSwap.resList = new ArrayList<>();
        holder.btn_download.performClick();
        for (long end = System.currentTimeMillis() + 10000; GifSwap.resList.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(saved.getAbsolutePath(), GifSwap.resList.get(0).getGifPath());
        assertArrayEquals(Files.readAllBytes(catNap.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(View.VISIBLE, holder.btn_use.getVisibility());
    }
}
