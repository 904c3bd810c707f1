package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.SaveProgressWidget;
import ir.velderex.editfilm.widgets.TagDialog;
import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.ResolutionLevel;
import mobi.alriro.ffplayerlib.core.VideoExporter;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;

/**
 * The export job: ShareActivity runs the recorder on the project that VideoActivity hands it, writes the mp4 into
 * <ext>/<saveDirName>/ and then offers it to share; back during the export asks before leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareActivityTest {

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** a 3 s red 64x48 clip at 10 fps with a 440 Hz tone, as TrimVideoActivity and the quality dialog leave it */
    private static ProjectData videoProject() throws Exception {
        File clip = new File(Files.createTempDirectory("share").toFile(), "clip.mp4");
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48:r=10:d=3",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=3",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", clip.getPath());
        ProjectData project = VideoActivityTest.project(clip.getPath());
        project.setFrameIndex(415000);
        project.setResolution(ResolutionLevel.DPI_640);
        project.setFrameRate(10);
        return project;
    }

    private static ShareActivity start(ProjectData project) throws Exception {
        ShareActivity.videoProject = project;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra(ShareActivity.SHARE_KEY, ShareActivity.VIDEO);
        intent.putExtra("project_type_key", 5);
        final ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the save starts 100 ms after onResume
        return activity;
    }

    /** VideoRecorder's encoder error, as a device without a usable MediaCodec encoder gives it: ShareActivity's fallback */
    static void fallBack(ShareActivity activity) throws Exception {
        Object recorder = field(activity, ShareActivity.class, "recorder");
        assertTrue(recorder instanceof VideoRecorder);
        // with the EGL stand-in its frames run: stopped the app's way, it drops its own file, then its error comes
        final File first = new File(ShareActivity.videoProject.getSaveVideoPath());
        // a stop before its coding thread starts recording is lost, as it sets the flag again: wait for it
        for (int i = 0; i < 60000 && !(Boolean) field(recorder, VideoRecorder.class, "recording"); i++) {
            Thread.sleep(1);
        }
        ((VideoRecorder) recorder).stopCoding();
        waitFor(() -> !first.exists());
        ((CodingListener) field(recorder, VideoRecorder.class, "codingListener")).onError();
        assertTrue(field(activity, ShareActivity.class, "recorder") instanceof VideoExporter);
    }

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    /**
     * ShareActivity picks VideoRecorder (MediaCodec, GL frames), which under Robolectric makes no file: its GL
     * draws nothing (EGL is the test's stand-in) and Robolectric's MediaCodec/MediaMuxer encode nothing.
     * Its encoder's error sends ShareActivity to its own fallback, VideoExporter (FFmpeg, frames drawn on a Canvas).
     */
    @Test
    public void exportWritesPlayableMp4AndOffersIt() throws Exception {
        ProjectData project = videoProject();
        final ShareActivity activity = start(project);
        fallBack(activity);
        waitFor(() -> activity.findViewById(R.id.share_content_layout).getVisibility() == View.VISIBLE);
        assertNull(field(activity, ShareActivity.class, "recorder"));

        File out = new File(project.getSaveVideoPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), PlayerGlobals.saveDirName),
                out.getParentFile());
        assertTrue(out.getName().matches("video_[0-9_]+\\.mp4"));
        assertEquals("Save to ：" + out.getPath(),
                ((TextView) activity.findViewById(R.id.txt_save_done)).getText().toString());
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0",
                out.getPath());
        assertEquals("h264\naac\n", streams);
        run("ffmpeg", "-v", "error", "-i", out.getPath(), "-f", "null", "-");
        VideoGrabber v = new VideoGrabber(out.getPath());
        v.start();
        // DPI_640 at the clip's 4:3: 853 wide, rounded to a multiple of 16
        assertEquals(848, v.getImageWidth());
        assertEquals(640, v.getImageHeight());
        assertEquals(28, v.getLengthInFrames());
        assertEquals(2_800_000, v.getLengthInTime(), 100_000);
        byte[] rgb = new byte[848 * 640 * 2];
        v.readFrameToArray(rgb);
        int at = (320 * 848 + 424) * 2;
        int px = (rgb[at] & 0xff) | (rgb[at + 1] & 0xff) << 8;
        assertTrue(Integer.toHexString(px), (px >> 11) > 26 && ((px >> 5) & 63) < 8 && (px & 31) < 5);
        v.release();
        AudioGrabber sound = new AudioGrabber(out.getPath());
        sound.start();
        assertEquals(2_800_000, sound.getLengthInTime(), 150_000);
        sound.release();

        PicFlowTest.tap(activity.findViewById(R.id.btn_share_more));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://ir.velderex.editfilm/external/" + PlayerGlobals.saveDirName + "/" + out.getName(),
                uri.toString());
        try (ParcelFileDescriptor fd = activity.getContentResolver().openFileDescriptor(uri, "r")) {
            assertEquals(out.length(), fd.getStatSize());
        }
        PicFlowTest.tap(activity.findViewById(R.id.video_save_done_play));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());

        // Instagram: the tag sheet first; copy puts the tags on the clipboard and sends the video, the sheet goes
        FrameLayout sheets = (FrameLayout) activity.findViewById(R.id.dialog);
        PicFlowTest.tap(activity.findViewById(R.id.btn_share_ins));
        assertEquals(1, sheets.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the sheet opens
        PicFlowTest.tap(sheets.findViewById(R.id.btn_dialog_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TagDialog.defaultTag, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent ins = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", ins.getPackage());
        assertEquals(uri, ins.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, sheets.getChildCount());

        // a share app that isn't installed: its store page
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        PicFlowTest.tap(activity.findViewById(R.id.btn_share_whatsapp));
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** back while saving asks first; yes stops the save, removes the partial file and goes back to the editor */
    @Test
    public void backDuringExportAsksThenDropsTheFile() throws Exception {
        ProjectData project = videoProject();
        ShareActivity activity = start(project);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        PicFlowTest.tap(ask.findViewById(R.id.btn_exit_cancel));
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        fallBack(activity);
        final File partial = new File(project.getSaveVideoPath());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PicFlowTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok));
        assertNull(field(activity, ShareActivity.class, "recorder"));
        assertFalse(activity.isFinishing());
        for (int i = 0; i < 400 && partial.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(partial.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        // the spinner stops with the export
        assertEquals(false, field(activity.findViewById(R.id.save_progress_widget), SaveProgressWidget.class, "isRun"));
        assertEquals(View.GONE, activity.findViewById(R.id.share_content_layout).getVisibility());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(5, back.getIntExtra("project_type_key", 0));
    }
}
