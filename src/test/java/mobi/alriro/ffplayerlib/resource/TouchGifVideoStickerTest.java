/*
 * Builds a GIF sticker from a memento that points at a freshly encoded four-colour GIF, then draws
 * it at the middle of each 200 ms frame and checks the centre of its sticker bitmap.
 */
package mobi.alriro.ffplayerlib.resource;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.NativeMediaTest;
import mobi.alriro.ffplayerlib.mementos.TouchGifVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.resource.WBRes;

@RunWith(RobolectricTestRunner.class)
public class TouchGifVideoStickerTest {

    /** A GIF sticker from a draft (red, green, blue, black, 200 ms each) shows the frame of each moment. */
    @Test
    public void showsTheGifFrameOfTheMoment() throws Exception {
        File gif = File.createTempFile("sticker", ".gif");
        // Four 16x16 frames at 5 fps, red, green, blue and black, looping forever.
        NativeMediaTest.ffmpeg("-f", "lavfi", "-i",
                "color=c=black:s=16x16:r=5:d=0.8,format=gbrp,geq=r='255*eq(N,0)':g='255*eq(N,1)':b='255*eq(N,2)'",
                "-loop", "0", gif.getPath());

        // Set before the memento builds the sticker.
        SharedState.sharedContext = RuntimeEnvironment.getApplication();
        TouchGifVideoStickerMemento memento = new TouchGifVideoStickerMemento();
        memento.setImageType(WBRes.LocationType.CACHE);
        memento.setSrcFilePath(gif.getPath());
        // The GIF memento is expected to produce a TouchGifVideoSticker.
        TouchGifVideoSticker sticker = (TouchGifVideoSticker) memento.createVideoSticker();
        // An end of 1000 ms covers every sample time up to 900.
        sticker.setEndTime(1000);
        // Four frames of 200 ms each.
        assertEquals(800, sticker.getGifDuration());
        Canvas canvas = new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.RED};
        for (int i = 0; i < colors.length; i++) {
            sticker.draw(canvas, i * 200 + 100);
            // The frame is read from the sticker's own bitmap, not the canvas; the 0x1f1f1f mask
            // ignores small encoding shifts, and 900 ms wraps back to red.
            assertEquals("frame " + i, colors[i] | 0x1f1f1f, sticker.getStickerBmp().getPixel(8, 8) | 0x1f1f1f);
        }
        sticker.release();
        gif.delete();
    }
}
