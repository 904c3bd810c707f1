package ir.velderex.editfilm.widgets.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.VideoPart;

/**
 * The preview strip: thumbWidth * thumbCount px stand for the whole part, and thumb i shows the frame
 * i/thumbCount of the way into the part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewAdapterTest {

    private static File makeClip() throws Exception {
        File clip = new File(Files.createTempDirectory("preview").toFile(), "clip.mp4");
        // 30 frames at 10 fps whose brightness grows by 5 a frame
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "color=c=black:s=64x48:r=10:d=3,format=yuv420p,geq=lum='40+5*N':cb=128:cr=128",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=48000:duration=3",
                "-ac", "2", "-c:v", "libx264", "-crf", "5", "-g", "5", "-c:a", "aac", clip.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return clip;
    }

    @Test
    public void thumbsSpreadEvenlyOverThePart() throws Exception {
        MediaSource source = new MediaSource();
        source.open(makeClip().getPath());
        VideoPart part = new VideoPart(source, 0, 30);

        PreviewAdapter adapter = new PreviewAdapter(org.robolectric.RuntimeEnvironment.getApplication(), part, source.getFps());
        adapter.setThumbWidth(20);
        adapter.setThumbHeight(15);
        adapter.setThumbCount(3);
        assertEquals(60, adapter.getShowPartWidth());
        assertEquals(20, adapter.getThumbWidth());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        activity.setContentView(list);
        list.setAdapter(adapter);
        int[] grey = new int[3];
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (int i = 0; i < 3; i++) {
                ImageView thumb = (ImageView) list.findViewHolderForAdapterPosition(i).itemView;
                Bitmap bmp = thumb.getDrawable() == null ? null : ((BitmapDrawable) thumb.getDrawable()).getBitmap();
                if (bmp == null) {
                    all = false;
                    continue;
                }
                assertEquals(20, bmp.getWidth());
                assertEquals(15, bmp.getHeight());
                grey[i] = Color.green(bmp.getPixel(10, 7));
            }
            if (all) {
                break;
            }
        }
        // frames 0, 10 and 20: luma 40, 90 and 140
        assertTrue(grey[0] > 0);
        assertEquals(grey[0] + 58, grey[1], 12);
        assertEquals(grey[1] + 58, grey[2], 12);
        adapter.release();
    }
}
