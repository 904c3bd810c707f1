/*
 * Runs the editing activity under Robolectric on a real clip and a song that ffmpeg makes before
 * any test, then checks what the edits leave in the draft. Each test builds a project the way the
 * trim screen does, pushes its memento as the draft's first state, and opens the activity with a
 * project type extra; saved() reads the draft's current memento back into a fresh project. Player
 * time is set through reflection, by calling playTime on the listener that the play view's frame
 * player holds. So hold() can press a bar item at one time and release it at another, and the
 * activity records that span.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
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
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.view.VideoPlayView;
import ir.velderex.editfilm.widgets.MusicView;
import mobi.alriro.ffplayerlib.core.NativeMediaTest;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.MediaAudioSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * The editing screen on a real 3 s clip, as TrimVideoActivity hands it over (the project in
 * VideoActivity.videoProject, its draft in ProjectDraftHolder). GL draws nothing here: the player's time is
 * told to the screen through the listener it gave the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoActivityTest {
    /**
     * Shared by every test and deleted after the class: dir is a fresh temporary folder, clip is a
     * 3 s video with stereo sound, and song is a 5 s stereo tone.
     */
    private static File dir, clip, song;

    @BeforeClass
    public static void makeClips() throws Exception {
        dir = Files.createTempDirectory("videoact").toFile();
        clip = new File(dir, "clip.mp4");
        song = new File(dir, "song.m4a");
        // A 64x48 test pattern at 10 fps for 3 s, muxed with a 3 s sine that -ac 2 makes stereo.
        NativeMediaTest.ffmpeg("-f", "lavfi", "-i", "testsrc=s=64x48:r=10:d=3", "-f", "lavfi", "-i", "sine=duration=3",
                "-ac", "2", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", clip.getPath());
        // The song runs 5 s, longer than the clip, so the music part added later has to be cut at
        // the clip's end while its audio part keeps the song's full 5000 ms.
        NativeMediaTest.ffmpeg("-f", "lavfi", "-i", "sine=frequency=660:duration=5", "-ac", "2", "-c:a", "aac", song.getPath());
    }

    @AfterClass
    public static void deleteClips() {
        // Only files one level deep are removed, and dir.delete() succeeds only once the folder is
        // empty.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /** TrimVideoActivity's hand-over of a new project (its runLoad and btn_cut_done) */
    private static VideoActivity open(ProjectData project, int type) {
        // The activity takes its project from this static field rather than from the intent, so it
        // must be set before the activity is built.
        VideoActivity.videoProject = project;
        Intent intent = new Intent().putExtra(VideoActivity.PROJECT_TYPE_KEY, type);
        // setup() moves the activity through create, start and resume, so its panels and player
        // exist when this returns.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /** a project of one clip as the trim screen hands it on: the whole clip, its shape, a blurred background */
    static ProjectData project(String clipPath) {
        ProjectData project = new ProjectData();
        MediaSource source = new MediaSource();
        source.open(clipPath);
        // The part runs from frame 0 to two below getTotalFrames(), as the trim screen's hand-over
        // does.
        project.addVideoPart(new VideoPart(source, 0, source.getTotalFrames() - 2));
        project.setVideoScale(source.getAspectRatio());
        project.setBackground(new BlurBackgroundRes());
        return project;
    }

    private static ProjectData newProject() {
        ProjectData project = project(clip.getPath());
        // A new draft replaces whatever an earlier test left in the holder; the pushed memento is
        // the untouched project, the state later edits are pushed on top of.
        ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
        ProjectDraftHolder.GetProjectDraft().pushMemento(project.buildMemento());
        return project;
    }

    private static ProjectData saved() {
        ProjectData project = new ProjectData();
        // getNowMemento is the last state the activity pushed, so this shows what the screen
        // saved, not the live project object.
        project.restoreFromMemento(ProjectDraftHolder.GetProjectDraft().getNowMemento());
        return project;
    }

    private static void playerAt(VideoActivity activity, long ms) throws Exception {
        // Both fields are private: glFfmpegPlayer inside the play view, and the listener the
        // activity gave that player. Calling playTime(ms, "") reports the time exactly as the
        // player would, without decoding or GL drawing.
        Field f = VideoPlayView.class.getDeclaredField("glFfmpegPlayer");
        f.setAccessible(true);
        Field l = FramePlayer.class.getDeclaredField("listener");
        l.setAccessible(true);
        ((VideoPlayListener) l.get(f.get(activity.getPlayView()))).playTime(ms, "");
    }

    private static RecyclerView list(View parent) {
        // Idling the main looper first runs posted layout and adapter work, so rows have view
        // holders; the search is depth first and returns the first RecyclerView found, or null.
        shadowOf(Looper.getMainLooper()).idle();
        if (parent instanceof RecyclerView) {
            return (RecyclerView) parent;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup is not
        // searched and gives null.
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) parent).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static View item(View parent, int position) {
        // findViewHolderForAdapterPosition gives null for a row not bound yet, and .itemView then
        // throws, failing the test at this line.
        return list(parent).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View v, int action) {
        // A single-pointer event at (1,1), inside the item, with both down and event time 0.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** holds the item of the long-touch bar while the player goes from time from to time to */
    private static void hold(VideoActivity activity, int position, long from, long to) throws Exception {
        playerAt(activity, from);
        View item = item(activity.findViewById(R.id.bottom_fl), position);
        touch(item, MotionEvent.ACTION_DOWN);
        // The finger stays down for 250 ms of wall-clock time before it moves.
        Thread.sleep(250);
        touch(item, MotionEvent.ACTION_MOVE);
        // The time changes while the item is still pressed, so the part it creates runs from the
        // first time to this one, and it is closed on release.
        playerAt(activity, to);
        touch(item, MotionEvent.ACTION_UP);
    }

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    @Test
    public void editsOfTheClipAreSavedToTheDraft() throws Exception {
        ProjectData project = newProject();
        long duration = project.getDuration();
        VideoActivity activity = open(project, VideoActivity.PROJECT_FROM_NEW);
        View done = activity.findViewById(R.id.btn_share);

        PicFlowTest.tap(activity.findViewById(R.id.btn_effect));
        // Item 1 of the effect bar, held from 500 to 1500 ms, is checked below as a VIDEO_BAD_TV
        // filter with those ends.
        hold(activity, 1, 500, 1500);
        PicFlowTest.tap(done);
        PicFlowTest.tap(activity.findViewById(R.id.btn_frame));
        hold(activity, 1, 1000, 2000);
        PicFlowTest.tap(done);

        // The sticker takes the current time as its start (200 ms) and, as checked below, the
        // project's duration as its end.
        playerAt(activity, 200);
        PicFlowTest.tap(activity.findViewById(R.id.btn_sticker));
        // Each list() call is made only to idle the looper before and after the jump to page 2,
        // without smooth scrolling; the returned lists are ignored.
        list(activity.findViewById(R.id.pager));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        list(activity.findViewById(R.id.pager));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only the fragment whose page is showing gets its first item tapped, so exactly one
            // sticker is added.
            if (f != null && f.getUserVisibleHint()) {
                PicFlowTest.tap(item(f.getView(), 0));
            }
        }
        PicFlowTest.tap(done);

        PicFlowTest.tap(activity.findViewById(R.id.btn_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Hello");
        PicFlowTest.tap(dialog.findViewById(R.id.btn_done));
        // Back closes the text editor before the bar's done button is tapped.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PicFlowTest.tap(done);

        PicFlowTest.tap(activity.findViewById(R.id.btn_music));
        PicFlowTest.tap(item(activity.findViewById(R.id.bottom_fl_2), 1));
        // The music item starts the library screen and passes the project duration as VIDEO_TIME.
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(duration, library.getLongExtra(VideoActivity.VIDEO_TIME, 0));
        // The picked music comes through this static field, since the result intent delivered
        // below carries no extras.
        LibraryActivity.musicRes = new MusicRes();
        LibraryActivity.musicRes.setMusicNativePath(song.getPath());
        LibraryActivity.musicRes.setMusicTotalTime(5000);
        shadowOf(activity).receiveResult(library, Activity.RESULT_OK, new Intent());
        // 400 ms of main-looper time lets the posted loading of the picked song finish before
        // done.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        PicFlowTest.tap(done);

        PicFlowTest.tap(activity.findViewById(R.id.btn_back));
        // Each pass sleeps on the test thread so background saving can move on, then idles the
        // looper 50 ms to run what it posted; at most 400 passes are made.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) { // a second's wait off the main thread
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        // Leaving clears the static project and starts the trim screen with the same project type.
        assertNull(VideoActivity.videoProject);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(VideoActivity.PROJECT_FROM_NEW, trim.getIntExtra(VideoActivity.PROJECT_TYPE_KEY, 0));

        ProjectData saved = saved();
        FilterPart filter = saved.getFilterPart(0);
        assertEquals(GPUFilterType.VIDEO_BAD_TV, filter.getFilterType());
        assertEquals(500, filter.getStartTime());
        assertEquals(1500, filter.getEndTime());
        TimeRange frame = saved.getFrameParts().get(0);
        assertEquals(1000, frame.getStartTime());
        assertEquals(2000, frame.getEndTime());
        assertEquals(200, saved.getStickers().get(0).getStartTime());
        assertEquals(duration, saved.getStickers().get(0).getEndTime());
        AnimTextSticker text = (AnimTextSticker) saved.getStickers().get(1);
        assertEquals("Hello", text.getCharSequence().toString());
        assertTrue(text.getEndTime() <= duration);
        AddMusicPart music = saved.getMusicParts().get(0);
        assertTrue(music.contains(duration - 1) && !music.contains(duration));
        assertEquals(5000, music.getAudioParts().get(0).getEndTime());
        // After music is added the saved volumes are 0 for the video and 1 for the music.
        assertEquals(0f, saved.getVideoVolume(), 0);
        assertEquals(1f, saved.getMusicVolume(), 0);
        assertTrue(saved.getBackground() instanceof BlurBackgroundRes);

        // the draft reopened (HomeActivity -> TrimVideoActivity -> here): the filter shown is removed
        activity = open(saved, VideoActivity.PROJECT_FROM_DRAFT);
        PicFlowTest.tap(activity.findViewById(R.id.btn_effect));
        // At 1000 ms the saved 500–1500 filter is under the playhead, which is what makes the
        // delete button show.
        playerAt(activity, 1000);
        View del = activity.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        PicFlowTest.tap(del);
        assertEquals(View.GONE, del.getVisibility());
        PicFlowTest.tap(activity.findViewById(R.id.btn_share));
        // The draft is read again after share: the filter is gone and both stickers remain.
        assertEquals(0, saved().getFilterPartCount());
        assertEquals(2, saved().getStickers().size());
    }

    @Test
    public void holdsSnapToTheClipEndsAndTheVolumeBarSharesTheSound() throws Exception {
        ProjectData project = newProject();
        long duration = project.getDuration();
        VideoActivity activity = open(project, VideoActivity.PROJECT_FROM_NEW);
        PicFlowTest.tap(activity.findViewById(R.id.btn_effect));
        // A hold that starts and ends at the same time spans nothing, and no filter is added.
        hold(activity, 0, duration - 50, duration - 50);
        assertEquals(0, project.getFilterPartCount());
        // Starting 50 ms in and ending 50 ms before the end, the filter is saved as the whole
        // clip, 0 to duration.
        hold(activity, 0, 50, duration - 50);
        assertEquals(0, project.getFilterPart(0).getStartTime());
        assertEquals(duration, project.getFilterPart(0).getEndTime());
        PicFlowTest.tap(activity.findViewById(R.id.btn_share));

        PicFlowTest.tap(activity.findViewById(R.id.btn_music));
        MusicView musicView = (MusicView) ((ViewGroup) activity.findViewById(R.id.bottom_fl_2)).getChildAt(0);
        SeekBar bar = (SeekBar) musicView.findViewById(R.id.sounds_seek_bar);
        // Each case is {bar progress, expected video volume %, expected music volume %}. With no
        // music, 40 gives video 0.40 and music 1.00. Once a music part exists the bar splits at
        // 50: 25 gives video 25×2 = 50 with music full, and 75 gives video full with music
        // (100−75)×2 = 50.
        int[][] cases = {{40, 40, 100}, {25, 50, 100}, {75, 100, 50}};
        for (int[] c : cases) {
            if (c[0] == 25) {
                project.addMusicPart(new AddMusicPart(new AudioPart(new MediaAudioSource())));
            }
            bar.setProgress(c[0]);
            // setProgress alone commits nothing; the volumes change only when the listener's
            // stop-tracking callback runs.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(c[1] / 100f, project.getVideoVolume(), 1e-6);
            assertEquals(c[2] / 100f, project.getMusicVolume(), 1e-6);
            // The bar is zeroed and then rebuilt from the project's volumes, which must map back
            // to the same progress.
            bar.setProgress(0);
            musicView.setShowVolumeProgress();
            assertEquals(c[0], bar.getProgress());
        }
    }
}
