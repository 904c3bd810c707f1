package mobi.alriro.lib.filter.blur;

import android.graphics.Bitmap;

/**
 * Stack blur on the CPU: each pixel becomes the mean of the pixels up to radius away, weighted
 * radius + 1 at its own place and one less per step out (a triangle), first along the rows, then
 * along the columns; edges repeat the border pixel. Both weighted sums slide along a line in
 * constant time per pixel.
 */
public class StackBlur {

    public static Bitmap stackBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = src;
        if (!canReuseInBitmap || !src.isMutable() || src.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs the n pixels at start, start + step, ... in place; line is scratch of n or more. */
    private static void blurLine(int[] pixels, int start, int step, int n, int r, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        int divisor = (r + 1) * (r + 1);
        int[] sum = new int[4];
        int[] incoming = new int[4];
        int[] outgoing = new int[4];
        for (int i = -r; i <= r + 1; i++) {
            int p = line[clamp(i, n)];
            for (int c = 0; c < 4; c++) {
                int v = (p >>> (c * 8)) & 0xff;
                if (i <= r) {
                    sum[c] += (r + 1 - Math.abs(i)) * v;
                }
                if (i > 0) {
                    incoming[c] += v;
                } else {
                    outgoing[c] += v;
                }
            }
        }
        for (int x = 0; x < n; x++) {
            int out = 0;
            for (int c = 0; c < 4; c++) {
                out |= (sum[c] / divisor) << (c * 8);
            }
            pixels[start + x * step] = out;
            int enter = line[clamp(x + r + 2, n)];
            int middle = line[clamp(x + 1, n)];
            int leave = line[clamp(x - r, n)];
            for (int c = 0; c < 4; c++) {
                int shift = c * 8;
                sum[c] += incoming[c] - outgoing[c];
                incoming[c] += ((enter >>> shift) & 0xff) - ((middle >>> shift) & 0xff);
                outgoing[c] += ((middle >>> shift) & 0xff) - ((leave >>> shift) & 0xff);
            }
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
