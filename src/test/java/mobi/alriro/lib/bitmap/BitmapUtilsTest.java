/*
 * Checks the bitmap helpers: loading a picked JPEG sampled down and turned by its EXIF
 * orientation, the EXIF-to-degrees mapping, sample size choice, scaling into bounds, and rounded
 * corners. Native graphics mode makes Robolectric decode and draw real pixels.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cropLoadsThePickedImageSampledAndTurnedByExif() throws Exception {
        // A 400x200 JPEG tagged as rotated 90 degrees.
        File file = tmp.newFile("picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        final Bitmap[] result = new Bitmap[1];
        final boolean[] called = new boolean[1];
        // Crop with a size of 100; the listener also checks that it is called on the main thread.
        BitmapCropUtil.crop(RuntimeEnvironment.getApplication(), Uri.fromFile(file), 100, new BitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                called[0] = true;
                result[0] = bitmap;
            }
        });
        // Polls up to 500 times, 10 ms apart, running main-looper tasks so the posted result can
        // arrive.
        for (int i = 0; i < 500 && !called[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        // 400x200 sampled by 2 to 200x100, then turned a quarter
        assertEquals(100, result[0].getWidth());
        assertEquals(200, result[0].getHeight());
    }

    @Test
    public void exifOrientationsMapToDegrees() {
        assertEquals(90f, BitmapUtils.getRotationDegrees(ExifInterface.ORIENTATION_ROTATE_90), 0f);
        assertEquals(180f, BitmapUtils.getRotationDegrees(ExifInterface.ORIENTATION_ROTATE_180), 0f);
        assertEquals(270f, BitmapUtils.getRotationDegrees(ExifInterface.ORIENTATION_ROTATE_270), 0f);
        assertEquals(0f, BitmapUtils.getRotationDegrees(ExifInterface.ORIENTATION_NORMAL), 0f);
    }

    @Test
    public void sampleSizeKeepsBothSidesAtLeastTheRequestedSize() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // 4000x3000 to 1000: a sample of 2 gives 2000x1500, while 4 would give 1000x750, below
        // 1000 on the height, so 2.
        assertEquals(2, BitmapUtils.calculateInSampleSize(o, 1000, 1000));
        // For 500: 4 gives 1000x750; 8 would give 500x375, below 500, so 4.
        assertEquals(4, BitmapUtils.calculateInSampleSize(o, 500, 500));
        // Already below 4000 on both sides, so no sampling.
        assertEquals(1, BitmapUtils.calculateInSampleSize(o, 4000, 4000));
    }

    @Test
    public void scaleBitmapFitsTheBoundsAndLeavesTheSource() {
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // 800x400 into 200x200: the width limits, scale 0.25, giving 200x100.
        Bitmap fit = BitmapUtils.scaleBitmap(wide, 200, 200);
        assertEquals(200, fit.getWidth());
        assertEquals(100, fit.getHeight());
        // 100x400: the height limits, scale 0.5, giving 50x200.
        Bitmap tall = BitmapUtils.scaleBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 200, 200);
        assertEquals(50, tall.getWidth());
        assertEquals(200, tall.getHeight());

        // already in bounds: still a new, mutable bitmap (callers recycle it and draw on it)
        Bitmap same = BitmapUtils.scaleBitmap(fit, 200, 200);
        assertNotSame(fit, same);
        assertTrue(same.isMutable());
        same.recycle();
        // Recycling the returned copy must leave fit untouched.
        assertFalse(fit.isRecycled());

        // With one bound of 400, the 800x400 bitmap halves to 400x200.
        Bitmap half = BitmapUtils.scaleBitmap(wide, 400);
        assertEquals(400, half.getWidth());
        assertEquals(200, half.getHeight());
    }

    @Test
    public void roundCornersClearsTheCorners() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // A 10-pixel radius clears the corner pixel to transparent while the centre keeps the red.
        Bitmap round = BitmapUtils.roundCorners(src, 10f);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.RED, round.getPixel(20, 20));
    }
}
