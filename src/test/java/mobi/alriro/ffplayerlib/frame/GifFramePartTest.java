/*
 * Encodes a short four-colour animation as both GIF and animated WebP with the ffmpeg helper from
 * NativeMediaTest, then draws a GifFramePart at the middle of each frame's time and checks the
 * centre pixel's colour.
 */
package mobi.alriro.ffplayerlib.frame;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.core.NativeMediaTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifFramePartTest {

    /** A GIF and an animated WebP (as the frame assets are) of red, green, blue, black, 200 ms each: played in turn. */
    @Test
    public void drawsTheFramesInTurn() throws Exception {
        File dir = Files.createTempDirectory("gifpart").toFile();
        // 16x16 at 5 fps for 0.8 s gives four frames of 200 ms; geq sets red, green or blue to
        // full only on frames 0, 1 and 2, so frame 3 stays black.
        String src = "color=c=black:s=16x16:r=5:d=0.8,format=gbrp,"
                + "geq=r='255*eq(N,0)':g='255*eq(N,1)':b='255*eq(N,2)'";
        // The fifth sample, at 900 ms, is past the 800 ms animation and expects red again, as the
        // animation loops.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.RED};
        for (String name : new String[]{"frame.gif", "frame.webp"}) {
            File file = new File(dir, name);
            // -loop 0 makes the output loop forever; -lossless 1 keeps the WebP colours exact.
            NativeMediaTest.ffmpeg("-f", "lavfi", "-i", src, "-loop", "0", "-lossless", "1", file.getPath());

            GifFramePart part = new GifFramePart(16, RuntimeEnvironment.getApplication(), file.getPath(),
                    0, 10000, 16, 16);
            Bitmap shown = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < colors.length; i++) {
                shown.eraseColor(Color.TRANSPARENT);
                // Sample times 100, 300, 500, 700 and 900 ms each fall in the middle of a frame.
                part.draw(new Canvas(shown), i * 200 + 100);
                int px = shown.getPixel(8, 8);
                // OR-ing both sides with 0x1f1f1f ignores the low five bits of each channel, so
                // small colour shifts from encoding still match.
                assertEquals(name + " frame " + i, colors[i] | 0x1f1f1f, px | 0x1f1f1f);
            }
            part.release();
            file.delete();
        }
        dir.delete();
    }
}
