package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.velderex.editfilm.R;
import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.FFmpegVideoRecorder;
import mobi.alriro.ffplayerlib.core.MediaCodecVideoRecorder;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.VideoFrameRenderer;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The slideshow export job: ShareActivity runs MediaCodecVideoRecorder and, on its encoder's error,
 * FFmpegVideoRecorder, both drawing each frame in the GL pixel buffer. Under Robolectric GL draws nothing
 * (EGL is the test's stand-in, GLES calls are no-ops), so the frames are blank: the test checks the file's
 * size, timing and sound, not its pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowExportTest {

    /** two photos of 2 s each, My Music's 3 s song, 640p in the quality dialog: the Intent to ShareActivity */
    private static Intent slideshowToShare() throws Exception {
        new PicFlowTest().writePhotos();
        CropPicActivity crop = PicFlowTest.openCrop(1, 2);
        PicFlowTest.click(crop, R.id.btn_cut_done);
        PicActivity edit = Robolectric.buildActivity(PicActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PicFlowTest.click(edit, R.id.btn_music);
        PicFlowTest.tap(PicFlowTest.item(edit.findViewById(R.id.bottom_fl), R.id.recycler_view, 1));
        Intent library = shadowOf(edit).getNextStartedActivity();
        LibraryActivity.musicRes = new MusicRes();
        LibraryActivity.musicRes.setMusicNativePath(PicFlowTest.song().getPath());
        LibraryActivity.musicRes.setMusicTotalTime(3000);
        shadowOf(edit).receiveResult(library, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PicFlowTest.click(edit, R.id.btn_share); // closes the music bar
        PicFlowTest.click(edit, R.id.btn_share);
        PicFlowTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_640p));
        return shadowOf(edit).getNextStartedActivity();
    }

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    /**
     * MediaCodecVideoRecorder runs first and walks all 80 frames at 50 ms (Robolectric's MediaCodec/MediaMuxer
     * encode nothing, so its file stays empty); its encoder error then sends ShareActivity to FFmpegVideoRecorder,
     * which writes the mp4: 640x640 (640p on the square canvas), 80 frames in 4 s, the 3 s song looped to the end.
     */
    @Test
    public void slideshowExportWritesTheMp4WithItsTimingAndMusic() throws Exception {
        Intent intent = slideshowToShare();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ProjectData project = ShareActivity.videoProject;
        final ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the save starts 100 ms after onResume
        Object first = ShareActivityTest.field(activity, ShareActivity.class, "recorder");
        assertTrue(first instanceof MediaCodecVideoRecorder);
        ShareActivityTest.waitFor(() -> activity.findViewById(R.id.share_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("100.0%", ((TextView) activity.findViewById(R.id.save_progress_text)).getText().toString());
        assertEquals(4000.0, (Double) ShareActivityTest.field(first, VideoFrameRenderer.class, "time"), 0.001);

        ((CodingListener) ShareActivityTest.field(first, MediaCodecVideoRecorder.class, "codingListener")).onError();
        assertTrue(ShareActivityTest.field(activity, ShareActivity.class, "recorder") instanceof FFmpegVideoRecorder);
        ShareActivityTest.waitFor(() -> ShareActivityTest.field(activity, ShareActivity.class, "recorder") == null);
        File out = new File(project.getSaveVideoPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), PlayerGlobals.saveDirName), out.getParentFile());
        assertEquals("Save to ：" + out.getPath(),
                ((TextView) activity.findViewById(R.id.txt_save_done)).getText().toString());
        assertEquals("h264\naac\n", ShareActivityTest.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0",
                out.getPath()));
        ShareActivityTest.run("ffmpeg", "-v", "error", "-i", out.getPath(), "-f", "null", "-");
        VideoGrabber v = new VideoGrabber(out.getPath());
        v.start();
        assertEquals(640, v.getImageWidth());
        assertEquals(640, v.getImageHeight());
        assertEquals(80, v.getLengthInFrames());
        assertEquals(4_000_000, v.getLengthInTime(), 60_000);
        byte[] rgb = new byte[640 * 640 * 2];
        v.readFrameToArray(rgb);
        assertEquals(0, rgb[(320 * 640 + 320) * 2] | rgb[(320 * 640 + 320) * 2 + 1]); // GL drew nothing: black
        v.release();
        AudioGrabber sound = new AudioGrabber(out.getPath());
        sound.start();
        assertEquals(4_000_000, sound.getLengthInTime(), 100_000);
        sound.release();
        // the song's second round: the last half second is not silent
        String level = ShareActivityTest.run("ffmpeg", "-v", "info", "-ss", "3.3", "-i", out.getPath(), "-vn", "-af", "volumedetect",
                "-f", "null", "-");
        Matcher mean = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(level);
        assertTrue(level, mean.find());
        assertTrue(level, Double.parseDouble(mean.group(1)) > -30);
    }
}
