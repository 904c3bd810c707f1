/*
 * Compares StackBlur with a slow reference blur built from its definition. Each channel gets
 * triangle weights with border pixels repeated, rows are blurred first, and the row results are
 * blurred by columns. Both passes truncate with integer division. A second test checks that the
 * source bitmap is copied or overwritten according to the reuse flag.
 */
package mobi.alriro.lib.filter.blur;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StackBlurTest {

    /** The blur straight from its definition: triangle weights, border pixels repeated, rows then columns. */
    private static int[] reference(int[] pixels, int w, int h, int r) {
        // The row pass is stored separately, so the column pass reads already-truncated row
        // values.
        int[] rows = new int[w * h];
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rows[y * w + x] = weigh(pixels, y * w, 1, w, x, r);
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                out[y * w + x] = weigh(rows, x, w, h, y, r);
            }
        }
        return out;
    }

    /**
     * Blurs position at of a line of n samples laid step apart from start. Each 8-bit channel is
     * summed with weights r+1-|i| and divided by (r+1)², which is the sum of those weights; for
     * r=1 the weights are 1,2,1 and the divisor is 4.
     */
    private static int weigh(int[] p, int start, int step, int n, int at, int r) {
        int result = 0;
        for (int c = 0; c < 32; c += 8) {
            int sum = 0;
            for (int i = -r; i <= r; i++) {
                // Clamping the index repeats the edge pixel, which keeps a radius wider than the
                // bitmap in range.
                int k = Math.min(n - 1, Math.max(0, at + i));
                sum += (r + 1 - Math.abs(i)) * ((p[start + k * step] >>> c) & 0xff);
            }
            result |= (sum / ((r + 1) * (r + 1))) << c;
        }
        return result;
    }

    @Test
    public void blursAsTheTriangleKernelDoes_evenWithARadiusWiderThanTheBitmap() {
        Random random = new Random(7);
        int w = 13;
        int h = 7;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Forcing full alpha keeps every pixel opaque, so alpha blurs to 255.
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        // A radius of 27 exceeds both the width of 13 and the height of 7.
        for (int radius : new int[]{1, 3, 27}) {
            Bitmap src = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            Bitmap out = StackBlur.stackBlur(src, radius, false);
            int[] got = new int[w * h];
            out.getPixels(got, 0, w, 0, 0, w, h);
            assertArrayEquals("radius " + radius, reference(pixels, w, h, radius), got);
        }
    }

    @Test
    public void keepsTheSourceUnlessItMayBeReused() {
        Bitmap src = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        src.setPixel(10, 2, Color.WHITE);

        Bitmap copy = StackBlur.stackBlur(src, 3, false);
        assertNotSame(src, copy);
        assertEquals(Color.WHITE, src.getPixel(10, 2));
        // The row pass gives 255*4/16 = 63 at the white pixel. The column pass, with clamped
        // neighbours all 0, gives 63*4/16 = 15.
        assertEquals(Color.rgb(15, 15, 15), copy.getPixel(10, 2));

        // With reuse allowed, the source bitmap itself is returned and holds the same result as
        // the copy.
        assertSame(src, StackBlur.stackBlur(src, 3, true));
        assertEquals(copy.getPixel(10, 2), src.getPixel(10, 2));
    }
}
