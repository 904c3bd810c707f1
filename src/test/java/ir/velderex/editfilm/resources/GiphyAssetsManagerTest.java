/*
 * Writes three gif files with chosen modification times into the .giphy folder under external
 * storage, one of them zero bytes long, then builds the manager. The test checks that construction
 * registers the instance that getInstance returns, drops and deletes the empty file, and orders
 * the rest newest first. It then feeds a download through the static GifSwap.resList that addRes
 * reads, and removes an entry by index. Each step depends on the one before: index 1 after addRes
 * is the former newest file.
 */
package ir.velderex.editfilm.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.velderex.editfilm.type.StickerTypeEnum;
import ir.velderex.editfilm.utils.GifSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;

/**
 * The Giphy tab lists the downloaded gifs newest first, takes a new download at the front, and deletes on remove.
 */
@RunWith(RobolectricTestRunner.class)
public class GiphyAssetsManagerTest {

    /**
     * A size of 0 writes an empty file; the time is set after the stream is closed so the write
     * cannot overwrite it.
     */
    private static File gif(File dir, String name, long modified, int size) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void listsNewestFirstAddsAtTheFrontAndDeletesOnRemove() throws IOException {
        // The counts below hold only if the manager lists this same folder, whose name starts with
        // SharedState.sharedText.
        File dir = new File(Environment.getExternalStorageDirectory(), SharedState.sharedText + "/.giphy");
        dir.mkdirs();
        gif(dir, "old_0.gif", 1000000L, 10);
        File newest = gif(dir, "new_1.gif", 3000000L, 10);
        File empty = gif(dir, "broken_2.gif", 2000000L, 0);

        GiphyAssetsManager manager = new GiphyAssetsManager(RuntimeEnvironment.getApplication(), StickerTypeEnum.GIPHY);
        assertSame(manager, GiphyAssetsManager.getInstance(RuntimeEnvironment.getApplication()));
        assertEquals(2, manager.getCount());
        // Modification time 3000000 is later than 1000000, so new_1.gif comes first; broken_2.gif,
        // at 2000000, would have sat between them.
        assertEquals("new_1.gif", manager.getRes(0).getName());
        assertEquals("old_0.gif", manager.getRes(1).getName());
        assertFalse(empty.exists());

        GifStickerRes downloaded = new GifStickerRes();
        downloaded.setName("7.gif");
        GifSwap.resList = Collections.singletonList(downloaded);
        manager.addRes();
        // The same object set in GifSwap.resList ends up at index 0, ahead of the listed files.
        assertSame(downloaded, manager.getRes(0));

        // After addRes the list is 7.gif, new_1.gif, old_0.gif, so index 1 is new_1.gif: its file
        // is deleted, the count drops from 3 to 2 and old_0.gif moves up to index 1.
        manager.removeRes(1);
        assertFalse(newest.exists());
        assertEquals(2, manager.getCount());
        assertEquals("old_0.gif", manager.getRes(1).getName());
    }
}
