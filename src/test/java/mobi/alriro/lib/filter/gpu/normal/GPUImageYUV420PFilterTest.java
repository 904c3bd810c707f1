/*
 * Checks the YUV-to-RGB matrix and plane sizes of the planar 4:2:0 filter in plain JUnit. toRgb
 * normalises y, u and v to 0..1, appends 1 and multiplies by the column-major 4x4 matrix. The
 * constant fourth column thereby adds the offsets.
 */
package mobi.alriro.lib.filter.gpu.normal;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class GPUImageYUV420PFilterTest {

    private static float[] toRgb(int y, int u, int v) {
        float[] m = GPUImageYUV420PFilter.YUV_TO_RGB;
        float[] in = {y / 255f, u / 255f, v / 255f, 1f};
        float[] rgb = new float[3];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                // Column-major layout: the entry for row and col sits at col*4+row.
                rgb[row] += m[col * 4 + row] * in[col];
            }
        }
        return rgb;
    }

    @Test
    public void convertsVideoRangeBt601() {
        // Video range: Y=16 is black and Y=235 is white, with both chroma values at the neutral
        // 128. The pure-colour cases allow a wider tolerance of 0.02.
        assertArrayEquals(new float[]{0f, 0f, 0f}, toRgb(16, 128, 128), 0.01f);
        assertArrayEquals(new float[]{1f, 1f, 1f}, toRgb(235, 128, 128), 0.01f);
        assertArrayEquals(new float[]{1f, 0f, 0f}, toRgb(81, 90, 240), 0.02f);
        assertArrayEquals(new float[]{0f, 0f, 1f}, toRgb(41, 240, 110), 0.02f);
    }

    @Test
    public void chromaPlanesAreHalfSizeRoundedUp() {
        // Plane 0 is full-size luma. Planes 1 and 2 halve each side rounding up, so 5x3 becomes
        // 3x2.
        assertArrayEquals(new int[]{5, 3}, GPUImageYUV420PFilter.planeSize(0, 5, 3));
        assertArrayEquals(new int[]{3, 2}, GPUImageYUV420PFilter.planeSize(1, 5, 3));
        assertArrayEquals(new int[]{320, 180}, GPUImageYUV420PFilter.planeSize(2, 640, 360));
    }
}
