/*
 * Plays a two-picture slideshow, jumps to a preview frame, then resumes and waits for it to stop
 * at the last frame, checking the play and preview flags and the listener callbacks along the way.
 */
package mobi.alriro.ffplayerlib.player;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.ProjectData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideshowPlayerTest {

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void playPreviewResumeAndStopAtTheEnd() throws Exception {
        ProjectData project = new ProjectData();
        project.setSlideshow(true);
        // At 20 ms a frame each 200 ms picture is 10 frames, so the show has frames 0 to 19.
        project.setFrameWaitTime(20);
        project.addPicPart(new PicPart(200));
        project.addPicPart(new PicPart(200));
        SlideshowPlayer player = new SlideshowPlayer(project, Collections.<FrameUpdater>emptyList());
        // Adds stop recording to the reused listener, which logs only start, pause and resume.
        final FramePlayerStateTest.Events events = new FramePlayerStateTest.Events() {
            @Override
            public void stop() {
                calls.add("stop");
            }
        };
        player.setPlayListener(events);
        // Preparing does not start playback.
        player.prepare();
        assertFalse(player.isPlaying());

        player.play();
        assertTrue(player.isPlaying());
        waitFor(() -> events.calls.contains("start"));

        // 预览第 15 帧 (第二张图片): 暂停并停在 300 ms
        player.setPreviewFrameNumber(15);
        assertFalse(player.isPlaying());
        assertTrue(player.isPreview());
        waitFor(() -> events.calls.contains("pause") && events.lastTime == 300);
        assertEquals(15, player.getNowFrameNumber());
        assertEquals(1, project.getPicParts().indexOf(player.getNowPart()));

        player.play();
        assertFalse(player.isPreview());
        waitFor(() -> events.calls.contains("resume"));
        waitFor(() -> events.calls.contains("stop"));
        assertFalse(player.isPlaying());
        // Playback ends on the last frame, 19.
        assertEquals(19, player.getNowFrameNumber());
    }
}
