/*
 * Checks how a project maps time onto its parts: frame indexes across clips of different speeds,
 * picture indexes in a slideshow, filter ranges that split or disappear when a new part overlaps
 * them, and a sticker's visible range and interpolated position. Video clips use
 * ProjectDraftRoundTripTest.ClipSource, so every frame lasts 40 ms at speed 1.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimelineRulesTest {

    @Test
    public void partAtATimeFollowsClipSpeedAndPictureLengths() {
        ProjectData project = new ProjectData();
        MediaSource source = new ProjectDraftRoundTripTest.ClipSource("/sdcard/a.mp4");
        VideoPart slow = new VideoPart(source, 0, 50);     // 50 帧 x 40 ms = 2000 ms
        VideoPart fast = new VideoPart(source, 100, 150);
        fast.setPlaySpeed(2f);                               // 50 帧 x 20 ms = 1000 ms
        project.addVideoPart(slow);
        project.addVideoPart(fast);
        // 2000 ms for the slow clip plus 1000 ms for the fast one.
        assertEquals(3000, project.getDuration());
        // 1000 / 40 = 25 frames into the slow clip.
        assertEquals(25, project.getFrameIndexAt(1000));
        assertEquals(50, project.getFrameIndexAt(2000));
        // 500 ms into the fast clip at 20 ms a frame adds 25 to the 50 frames before it.
        assertEquals(75, project.getFrameIndexAt(2500));
        // A time past the 3000 ms end gives 100, the total frame count.
        assertEquals(100, project.getFrameIndexAt(5000));

        // With slideshow on, the duration becomes the picture lengths, 2000 + 3000, instead of the
        // clips' 3000 ms.
        project.setSlideshow(true);
        project.addPicPart(new PicPart(2000));
        project.addPicPart(new PicPart(3000));
        assertEquals(5000, project.getDuration());
        // A picture's end time still belongs to it: 2000 maps to picture 0 and 2001 to picture 1;
        // times past the end map to the last picture.
        assertEquals(0, project.getPicPartIndexAt(2000));
        assertEquals(1, project.getPicPartIndexAt(2001));
        assertEquals(1, project.getPicPartIndexAt(9000));
    }

    @Test
    public void filterShowRangesSplitAroundANewPartAndFollowTheTime() {
        Context context = RuntimeEnvironment.getApplication();
        SharedState.sharedContext = context;
        ProjectData project = new ProjectData();
        FilterTimeline timeline = new FilterTimeline(project, context);
        FilterPart gray = timeline.createPart(GPUFilterType.VIDEO_GRAY, 0, 3000);
        // RGB over 1000–2000 cuts gray to 0–999 and adds a new gray tail at 2001–3000, leaving
        // three parts with the tail last.
        FilterPart rgb = timeline.addPart(new FilterPart(GPUFilterType.VIDEO_RGB, 1000, 2000));

        assertEquals(3, project.getFilterPartCount());
        assertEquals(999, gray.getEndTime());
        FilterPart tail = project.getFilterPart(2);
        assertEquals(GPUFilterType.VIDEO_GRAY, tail.getFilterType());
        assertEquals(2001, tail.getStartTime());
        assertEquals(3000, tail.getEndTime());

        // setTime2 chooses the active part from the time; 3001 lies after every part, so none is
        // active.
        timeline.setTime2(1500);
        assertSame(rgb, timeline.getActivePart());
        timeline.setTime2(2500);
        assertSame(tail, timeline.getActivePart());
        timeline.setTime2(3001);
        assertNull(timeline.getActivePart());

        // 新部件盖住整个旧部件时, 旧部件被删除
        timeline.addPart(new FilterPart(GPUFilterType.VIDEO_INVERT, 1900, 3100));
        // Invert over 1900–3100 cuts rgb to end at 1899 and removes the tail (2001–3000) it
        // covers, so the count stays three: gray, rgb, invert.
        assertEquals(3, project.getFilterPartCount());
        assertEquals(1899, rgb.getEndTime());
        assertFalse(project.getFilterParts().contains(tail));
    }

    @Test
    public void stickerShowsInItsRangeAndMovesBetweenLocations() {
        VideoSticker sticker = new VideoSticker(RuntimeEnvironment.getApplication());
        sticker.setStartTime(1000);
        sticker.setEndTime(2000);
        // The range includes its start and excludes its end: 999 and 2000 are both outside.
        assertFalse(sticker.contains(999));
        assertTrue(sticker.contains(1000));
        assertFalse(sticker.contains(2000));

        StickerShowState from = new StickerShowState();
        from.startTime = 1000;
        from.matrix = new Matrix();
        StickerShowState to = new StickerShowState();
        to.startTime = 1400;
        to.matrix = new Matrix();
        to.matrix.setTranslate(100, 40);
        // Added in reverse time order; the positions below still run from from to to.
        sticker.addStickerLocat(to);
        sticker.addStickerLocat(from);

        float[] v = new float[9];
        // 1100 is a quarter of the way from 1000 to 1400, so the translation is a quarter of (100,
        // 40): (25, 10).
        sticker.getShowMatrix(1100).getValues(v);
        assertEquals(25f, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(10f, v[Matrix.MTRANS_Y], 0.01f);
        // After the last location's start the sticker keeps that location's translation of 100.
        sticker.getShowMatrix(1900).getValues(v);
        assertEquals(100f, v[Matrix.MTRANS_X], 0.01f);
    }
}
