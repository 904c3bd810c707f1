/*
 * Checks that a JPEG saved under a bare name loads back with its width and is gone after deletion.
 * It also checks that deleting by an absolute path outside the store leaves that file in place.
 * TemporaryFolder supplies the outside file and removes it after the test.
 */
package mobi.alriro.lib.file;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFileStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesByNameAndDeletesOnlyItsOwnFiles() throws Exception {
        String name = "iconsPartShowHandler@1jpg";
        // A 30x20 bitmap is saved, so a loaded width of 30 shows the same image came back.
        ImageFileStore.saveBitmapJpeg(name, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        assertEquals(30, ImageFileStore.loadBitmap(name).getWidth());
        ImageFileStore.deleteImage(name);
        assertNull(ImageFileStore.loadBitmap(name));

        // CropPicActivity hands over the path of the user's picture: it must survive
        File picture = tmp.newFile("picture.jpg");
        // The absolute path lies outside the store, and the assertion requires the file to
        // survive.
        ImageFileStore.deleteImage(picture.getAbsolutePath());
        assertTrue(picture.exists());
    }
}
