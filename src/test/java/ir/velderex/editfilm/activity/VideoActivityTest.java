package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import ir.velderex.editfilm.view.VideoPlayView;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ir.velderex.editfilm.R;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static File dir, clip, song;

    @BeforeClass
    public static void makeClips() throws Exception {
        dir = Files.createTempDirectory("videoact").toFile();
        clip = new File(dir, "clip.mp4");
        song = new File(dir, "song.m4a");
        ffmpeg("-f", "lavfi", "-i", "testsrc=s=64x48:r=10:d=3", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=3", "-ac", "2", "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-c:a", "aac", clip.getPath());
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=660:sample_rate=44100:duration=5", "-ac", "2", "-c:a", "aac",
                song.getPath());
    }

    @AfterClass
    public static void deleteClips() {
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-v";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    /** the player reaching a time, told to the screen through the listener the screen gave it */
    private static void playerAt(VideoActivity activity, long ms) throws Exception {
        Field f = VideoPlayView.class.getDeclaredField("glFfmpegPlayer");
        f.setAccessible(true);
        Field l = FramePlayer.class.getDeclaredField("listener");
        l.setAccessible(true);
        ((VideoPlayListener) l.get(f.get(activity.getPlayView()))).playTime(ms, "");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(View parent) {
        if (parent instanceof RecyclerView) {
            return (RecyclerView) parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) parent).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void touch(View v, int action) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** holds item position of the long-touch list in the bar from time from to time to */
    private static void hold(VideoActivity activity, int position, long from, long to) throws Exception {
        playerAt(activity, from);
        RecyclerView bar = list(activity.findViewById(R.id.bottom_fl));
        idle();
        View item = bar.findViewHolderForAdapterPosition(position).itemView;
        touch(item, MotionEvent.ACTION_DOWN);
        Thread.sleep(250);
        touch(item, MotionEvent.ACTION_MOVE);
        playerAt(activity, to);
        touch(item, MotionEvent.ACTION_UP);
    }

    @Test
    public void editsOfTheClipAreSavedToTheDraft() throws Exception {
        // TrimVideoActivity's hand-over: the project in VideoActivity.videoProject, a new draft holding it
        ProjectData project = new ProjectData();
        MediaSource source = new MediaSource();
        source.open(clip.getPath());
        project.addVideoPart(new VideoPart(source, 0, source.getTotalFrames() - 2));
        project.setVideoScale(source.getAspectRatio());
        project.setBackground(new BlurBackgroundRes());
        ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
        ProjectDraftHolder.GetProjectDraft().pushMemento(project.buildMemento());
        VideoActivity.videoProject = project;
        Intent intent = new Intent().putExtra(VideoActivity.PROJECT_TYPE_KEY, VideoActivity.PROJECT_FROM_NEW);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        View done = activity.findViewById(R.id.btn_share);

        activity.findViewById(R.id.btn_effect).performClick();
        hold(activity, 1, 500, 1500);
        done.performClick();
        FilterPart filter = project.getFilterPart(0);
        assertEquals(500, filter.getStartTime());
        assertEquals(1500, filter.getEndTime());
        assertEquals(GPUFilterType.VIDEO_BAD_TV, filter.getFilterType());

        activity.findViewById(R.id.btn_frame).performClick();
        hold(activity, 1, 1000, 2000);
        done.performClick();
        TimeRange frame = project.getFrameParts().get(0);
        assertEquals(1000, frame.getStartTime());
        assertEquals(2000, frame.getEndTime());

        playerAt(activity, 200);
        activity.findViewById(R.id.btn_sticker).performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        RecyclerView grid = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                grid = list(f.getView());
            }
        }
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        done.performClick();
        long duration = project.getDuration();
        VideoSticker sticker = project.getStickers().get(0);
        assertEquals(200, sticker.getStartTime());
        assertEquals(duration, sticker.getEndTime());

        activity.findViewById(R.id.btn_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Hello");
        dialog.findViewById(R.id.btn_done).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        done.performClick();
        AnimTextSticker text = (AnimTextSticker) project.getStickers().get(1);
        assertEquals("Hello", text.getCharSequence().toString());
        assertTrue(text.getEndTime() <= duration);

        activity.findViewById(R.id.btn_music).performClick();
        idle();
        list(activity.findViewById(R.id.bottom_fl_2)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(project.getDuration(), library.getLongExtra(VideoActivity.VIDEO_TIME, 0));
        MusicRes song = new MusicRes();
        song.setMusicNativePath(VideoActivityTest.song.getPath());
        song.setMusicTotalTime(5000);
        LibraryActivity.musicRes = song;
        shadowOf(activity).receiveResult(library, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        done.performClick();
        AddMusicPart music = project.getMusicParts().get(0);
        assertTrue(music.contains(duration - 1) && !music.contains(duration));
        assertEquals(0f, project.getVideoVolume(), 0);
        assertEquals(1f, project.getMusicVolume(), 0);

        activity.findViewById(R.id.btn_back).performClick();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(VideoActivity.PROJECT_FROM_NEW, trim.getIntExtra(VideoActivity.PROJECT_TYPE_KEY, 0));
        ProjectData reopened = new ProjectData();
        reopened.restoreFromMemento(ProjectDraftHolder.GetProjectDraft().getNowMemento());
        assertEquals(GPUFilterType.VIDEO_BAD_TV, reopened.getFilterPart(0).getFilterType());
        assertEquals(1500, reopened.getFilterPart(0).getEndTime());
        assertEquals(2000, reopened.getFrameParts().get(0).getEndTime());
        assertEquals(duration, reopened.getStickers().get(0).getEndTime());
        assertEquals("Hello", ((AnimTextSticker) reopened.getStickers().get(1)).getCharSequence().toString());
        AddMusicPart reopenedMusic = reopened.getMusicParts().get(0);
        assertTrue(reopenedMusic.contains(duration - 1) && !reopenedMusic.contains(duration));
        assertEquals(5000, reopenedMusic.getAudioParts().get(0).getEndTime());
        assertEquals(0f, reopened.getVideoVolume(), 0);
        assertNull(VideoActivity.videoProject);

        // the draft reopened (HomeActivity -> TrimVideoActivity -> here): the filter shown is the one removed
        VideoActivity.videoProject = reopened;
        intent.putExtra(VideoActivity.PROJECT_TYPE_KEY, VideoActivity.PROJECT_FROM_DRAFT);
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_effect).performClick();
        playerAt(activity, 1000);
        View del = activity.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        assertEquals(View.GONE, del.getVisibility());
        activity.findViewById(R.id.btn_share).performClick();
        ProjectData saved = new ProjectData();
        saved.restoreFromMemento(ProjectDraftHolder.GetProjectDraft().getNowMemento());
        assertEquals(0, saved.getFilterPartCount());
        assertEquals(2, saved.getStickers().size());
    }
}
