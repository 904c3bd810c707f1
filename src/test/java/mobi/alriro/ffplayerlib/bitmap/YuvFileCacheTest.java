/*
 * Saves a 4 x 2 RGB_565 bitmap, red on the left half and blue on the right, under a key, loads it
 * back as I420 bytes with the size written into a Point, and deletes it. I420 puts the full luma
 * plane first and then one U and one V byte for each 2 x 2 block, so 8 + 2 + 2 = 12 bytes.
 */
package mobi.alriro.ffplayerlib.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YuvFileCacheTest {

    @Test
    public void savedRgb565BitmapLoadsBackAsI420Planes() {
        // left 2x2 block red, right 2x2 block blue
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.RGB_565);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 4; x++) {
                bitmap.setPixel(x, y, x < 2 ? Color.RED : Color.BLUE);
            }
        }

        assertNotNull(YuvFileCache.saveYuv("yuvtest", bitmap));
        Point size = new Point();
        byte[] i420 = YuvFileCache.loadYuv("yuvtest", size);
        YuvFileCache.deleteYuv("yuvtest");

        assertEquals(new Point(4, 2), size);
        // BT.601 studio swing: red Y=82 U=90 V=240, blue Y=41 U=240 V=110
        byte[] expected = {82, 82, 41, 41, 82, 82, 41, 41, 90, (byte) 240, (byte) 240, 110};
        assertArrayEquals(expected, i420);
    }
}
