/*
 * Drives a FramePlayer over two 100-frame clips through start, pause, a queued seek and resume,
 * and checks the listener callbacks, the YUV frames delivered and the position after the seek. The
 * test's clip source has no decoder and gives no audio. The player's work happens asynchronously,
 * so each expectation is awaited by polling while running the main looper. SlideshowPlayerTest
 * reuses Events.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.VideoPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramePlayerStateTest {

    /** 25 fps 的假视频源: 没有解码器, 音频读取什么也不返回 */
    static class ClipSource extends MediaSource {
        /**
         * Each frame lasts 40 ms, 1000 / 25.
         */
        ClipSource() {
            path = "/sdcard/clip.mp4";
            frameRate = 25;
            frameDurationMs = 40;
            width = 16;
            height = 16;
        }

        @Override
        public int getSampleRate() {
            return 44100;
        }

        @Override
        public byte[] readSamples(int samples) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * Records callbacks as they arrive; the synchronized list and volatile field let the polling
     * test thread see writes made from the player's side.
     */
    static class Events extends PlayListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        volatile long lastTime = -1;

        @Override
        public void start() {
            calls.add("start");
        }

        @Override
        public void pause() {
            calls.add("pause");
        }

        @Override
        public void resumePlay() {
            calls.add("resume");
        }

        @Override
        public void playTime(long time, String text) {
            lastTime = time;
        }
    }

    /**
     * Counts YUV frames delivered; the other update calls are ignored.
     */
    static class Frames implements FrameUpdater {
        volatile int yuvFrames;

        @Override
        public void updateFrameToYUV(ByteBuffer[] yuvBuffers, int w, int h) {
            yuvFrames++;
        }

        @Override
        public void update() {
        }

        @Override
        public void updateFrame(Bitmap bitmap) {
        }
    }

    private FramePlayer player;

    /**
     * Runs even when the test fails, so a started player is always reset.
     */
    @After
    public void tearDown() {
        if (player != null) {
            player.reset();
        }
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 s), running queued main-looper tasks each time
     * so posted callbacks fire; the final assert fails if the condition never held.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void playPauseSeekAndResume() throws Exception {
        ProjectData project = new ProjectData();
        MediaSource source = new ClipSource();
        project.addVideoPart(new VideoPart(source, 0, 100));
        project.addVideoPart(new VideoPart(source, 200, 300));
        final Frames frames = new Frames();
        player = new FramePlayer(project, Collections.<FrameUpdater>singletonList(frames));
        final Events events = new Events();
        player.setListener(events);

        // A null surface is enough here: the test expects playback to start and frames to reach
        // the updater.
        player.attachSurface(0, null);
        assertTrue(player.isEnabled());
        waitFor(() -> events.calls.contains("start") && frames.yuvFrames > 0);

        // Disabling pauses, reported through the pause callback.
        player.disable();
        assertFalse(player.isEnabled());
        waitFor(() -> events.calls.contains("pause"));

        // 定位到第二个片段的第 20 帧: 4000 ms + 20 x 40 ms
        player.queueSeek(120);
        // isSeeking is true right after queueing and false once enable is called.
        assertTrue(player.isSeeking());
        waitFor(() -> events.lastTime == 4800);
        // Frame 120 is past the first clip's 100 frames, so it lands 20 frames into the second
        // clip, which starts at source frame 200.
        assertEquals(200, player.getCurrentPart().getStartFrame());
        assertEquals(20, player.getPosition());

        player.enable();
        assertTrue(player.isEnabled());
        assertFalse(player.isSeeking());
        waitFor(() -> events.calls.contains("resume"));
    }
}
