/*
 * Checks that WBImageRes loads its icon and its image from the place its LocationType names: a RES
 * icon from a mipmap id, a CACHE icon or image from a file path, and an ASSERT one from the app's
 * assets. A file path marked ASSERT therefore yields null. writePng writes a blank PNG of a chosen
 * size to a temporary folder, so the decoded width and height show which file was read. NATIVE
 * graphics mode lets Robolectric's Bitmap really encode and decode pixels.
 */
package mobi.alriro.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ir.velderex.editfilm.R;
import mobi.alriro.lib.bitmap.BitmapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WBResTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent folders first, since FileOutputStream fails on a missing folder; the
     * bitmap stays blank because only its size is checked.
     */
    private File writePng(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void iconAndImageFollowTheirLocationType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WBImageRes res = new WBImageRes();
        res.setContext(context);

        res.setIconType(WBRes.LocationType.RES);
        // The RES case only checks that something is decoded for the mipmap id.
        res.iconID = R.mipmap.img_trimvideo_left;
        assertNotNull(res.getIconBitmap());

        // The file is 7 wide by 3 high, so the width and height checks below can only pass for
        // this file.
        File cached = writePng(new File(tmp.getRoot(), "cache/b.png"), 7, 3);
        res.setIconFileName(cached.getPath());
        res.setIconType(WBRes.LocationType.CACHE);
        assertEquals(7, res.getIconBitmap().getWidth());
        // the same path is no asset
        res.setIconType(WBRes.LocationType.ASSERT);
        assertNull(res.getIconBitmap());

        // The image getters follow their own type, set apart from the icon's: the same file gives
        // height 3 as CACHE and null as ASSERT.
        res.setImageFileName(cached.getPath());
        res.setImageType(WBRes.LocationType.CACHE);
        assertEquals(3, res.getLocalImageBitmap().getHeight());
        res.setImageType(WBRes.LocationType.ASSERT);
        assertNull(res.getLocalImageBitmap());
    }

    @Test
    public void assetIconIsDecodedFromTheAssets() {
        // an asset that the framework packs beside the app's own
        WBImageRes res = new WBImageRes();
        res.setContext(RuntimeEnvironment.getApplication());
        res.setIconFileName("images/android-logo-mask.png");
        res.setIconType(WBRes.LocationType.ASSERT);
        Bitmap icon = res.getIconBitmap();
        // A sample size of 2 halves each side, rounding up, so a 49-pixel-wide icon would sample
        // to (49+1)/2 = 25. Matching that shows getIconBitmap decoded the asset at full size.
        Bitmap sampled = BitmapUtils.loadAssetBitmapSampled(res.getResources(), res.getIconFileName(), 2);
        assertEquals((icon.getWidth() + 1) / 2, sampled.getWidth());
    }
}
