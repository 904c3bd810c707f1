/*
 * Robolectric tests drive TrimVideoActivity with one gray 4 s, 10 fps clip that ffmpeg writes once
 * for the class. The project moves between screens through static fields (the gallery's picked
 * list, TrimVideoActivity.videoProject, VideoActivity.videoProject and the draft holder), so every
 * test sets the ones it needs and forgetProjects clears them afterwards. open builds the screen,
 * waits for its thumbnail adapter, then runs the GL renderer callbacks by hand so the player has a
 * texture. drag paints the trim control before sending touches, and the tests then read frames,
 * rotation, mirror, canvas scale, draft files and, for two clips, the mp4 that ShareActivity
 * saves.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.BgColorImageRes;
import ir.velderex.editfilm.view.VideoPlayView;
import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.NativeMediaTest;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

/**
 * A picked video through the trim screen: its handles, a quarter turn and a mirror reach VideoActivity's project,
 * and the screen's ffmpeg cut writes the trimmed range; two clips picked from home go on through the editor to a
 * saved mp4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrimVideoActivityTest {

    /**
     * Polls at most 200 times; each round sleeps 50 ms of real time and advances the main looper
     * 100 ms, so work on background threads and posted main-thread work both move forward. The
     * final assert fails if the condition is still false after about 10 s.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /**
     * Shared by every test in the class; tests only read it, and the one that needs a second file
     * copies it.
     */
    private static File clip;

    /** 4 s, 10 fps: 40 frames, a key frame every 5 */
    @BeforeClass
    public static void makeClip() throws Exception {
        // A fresh temporary directory, so deleteClip can remove both the file and its folder.
        clip = new File(Files.createTempDirectory("trim").toFile(), "clip.mp4");
        // 40 frames of 64x48 gray with a 4 s tone; -g 5 puts a key frame every 5 frames and -bf 0
        // turns off B-frames.
        NativeMediaTest.ffmpeg("-f", "lavfi", "-i", "color=c=gray:s=64x48:r=10:d=4", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=4", "-c:v", "libx264", "-g", "5", "-bf", "0", "-pix_fmt",
                "yuv420p", "-c:a", "aac", clip.getPath());
    }

    @AfterClass
    public static void deleteClip() {
        // The file goes first because File.delete on a directory only succeeds when it is empty;
        // if second.mp4 is still there, the folder stays and the failure is silent.
        clip.delete();
        clip.getParentFile().delete();
    }

    @After
    public void forgetProjects() throws Exception {
        // The static project holders outlive a test within the JVM, so they are nulled here to
        // give the next test a fresh pick.
        PicFlowTest.leave();
        GalleryVideoActivity.OutVideoInfoList = null;
        TrimVideoActivity.videoProject = null;
        VideoActivity.videoProject = null;
        ProjectDraftHolder.SetProjectDraft(null);
    }

    /** the trim screen, its project loaded, its thumbnails bound and its player's texture up */
    private static TrimVideoActivity open(int projectType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class);
        // Tests pass 5 for a new pick and 4 for a reopened draft; the value comes back unchanged
        // in the Intent to VideoActivity.
        intent.putExtra("project_type_key", projectType);
        return open(intent);
    }

    private static TrimVideoActivity open(Intent intent) throws Exception {
        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        final RecyclerView thumbs = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The thumbnail adapter is set after asynchronous work, so the screen is not ready when
        // setup() returns.
        waitFor(() -> thumbs.getAdapter() != null);
        surfaceUp(activity);
        return activity;
    }

    /** what the GL thread does on a device: the player's texture comes up and the player takes the first part */
    private static void surfaceUp(Activity activity) {
        // Calls the renderer callbacks on the test thread with null GL objects and a 320x320
        // surface, then idles the main looper so anything they post runs before the test goes on.
        GPUImageRenderer gl = ((OESPlayView) activity.findViewById(R.id.oes_play_view)).mGPUImage.getRenderer();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 320, 320);
        gl.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** drags a handle of the trim control, from where the control draws it */
    private static void drag(TrimVideoActivity activity, float x, float toX) {
        View v = activity.findViewById(R.id.trim_video_control_view);
        // Drawing into a bitmap as wide as the screen and 200 px high gives the control the handle
        // positions it hit-tests against; without it the touches would miss.
        v.draw(new Canvas(Bitmap.createBitmap(v.getResources().getDisplayMetrics().widthPixels, 200,
                Bitmap.Config.ARGB_8888)));
        // One gesture: down, move and up share the down time t, with event times 10 ms apart, all
        // at y = 10.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static String seconds(TrimVideoActivity activity) {
        return ((TextView) activity.findViewById(R.id.time_txt)).getText().toString();
    }

    @Test
    public void trimmedTurnedClipGoesToTheVideoScreen() throws Exception {
        pick(1);

        final TrimVideoActivity activity = open(5);
        ProjectData project = TrimVideoActivity.videoProject;
        VideoPart part = project.getVideoPart(0);
        // the part leaves out the last two frames
        assertEquals(0, part.getStartFrame());
        // The part stops at frame 38 of 40, 3.8 s, which the label shows as "3 sec".
        assertEquals(38, part.getEndFrame());
        assertEquals("3 sec", seconds(activity));

        // the handles sit where the control draws them: start at 0, end at the full width (3.8 s)
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // Starting 5 px in from the right edge grabs the end handle; a quarter-width move left
        // takes 0.25 × 3800 = 950 ms.
        drag(activity, w - 5, w - 5 - w * 0.25f);  // end: 3800 - 950 = 2850 ms
        // 0.3 × 3800 = 1140 ms; the kept range is 2850 − 1140 = 1710 ms, shown as "1 sec".
        drag(activity, 5, 5 + w * 0.3f);  // start: 1140 ms
        assertEquals("1 sec", seconds(activity));

        // Opens the direction menu, turns right, mirrors, and confirms before idling so the change
        // is applied.
        PicFlowTest.tap(activity.findViewById(R.id.btn_trim_direction));
        PicFlowTest.tap(activity.findViewById(R.id.btn_direction_right));
        PicFlowTest.tap(activity.findViewById(R.id.btn_direction_mirror));
        PicFlowTest.tap(activity.findViewById(R.id.btn_secondary_menu_ok));
        shadowOf(Looper.getMainLooper()).idle();

        PicFlowTest.tap(activity.findViewById(R.id.btn_cut_done));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("project_type_key", 0));
        assertTrue(activity.isFinishing());
        VideoPart handed = VideoActivity.videoProject.getVideoPart(0);
        // At 10 fps, 1140 ms gives frame 11 and 2850 ms gives frame 29.
        assertEquals(11, handed.getStartFrame());
        assertEquals(29, handed.getEndFrame());
        assertEquals(90, handed.getRotate());
        assertTrue(handed.isMirror());
        // the canvas follows the turned video: 64x48 becomes 48:64
        assertEquals(0.75f, VideoActivity.videoProject.getVideoScale(), 1e-6);
        // 29 − 11 = 18 frames at 100 ms each.
        assertEquals(1800, handed.getPartDuration(), 1);

        // the screen's own cut of the same range (whole seconds: 00:00:01 to 00:00:02); no button calls cut()
        Method cut = TrimVideoActivity.class.getDeclaredMethod("cut");
        cut.setAccessible(true);
        cut.invoke(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        VideoGrabber g = new VideoGrabber(activity.trimedPath);
        g.start();
        // The cut goes from 1 s to 2 s, so about 1 s, within 0.2 s.
        assertEquals(1_000_000, g.getLengthInTime(), 200_000);
        g.release();
    }

    /** the clip, picked n times */
    private static void pick(int n) {
        // A gallery entry for the clip with its path, byte size and 4000 ms duration.
        VideoInfo info = new VideoInfo(1, "clip", null, null, "clip.mp4", "video/mp4", clip.getPath(), clip.length(), 4000);
        info.setFileName("clip.mp4");
        // The same VideoInfo instance n times in an immutable list.
        GalleryVideoActivity.OutVideoInfoList = Collections.nCopies(n, info);
    }

    /** back from the video screen: the trim starts from the part's range, and a moved start keeps the end */
    @Test
    public void reopenedTrimKeepsTheUntouchedEnd() throws Exception {
        MediaSource source = new MediaSource();
        source.open(clip.getPath());
        ProjectData project = new ProjectData();
        // Frames 10 to 25: 15 frames, 1.5 s, shown as "1 sec".
        project.addVideoPart(new VideoPart(source, 10, 25));
        ColorBackgroundRes black = new ColorBackgroundRes();
        black.setColor(Color.BLACK);
        project.setBackground(black);
        TrimVideoActivity.videoProject = project;

        TrimVideoActivity activity = open(5);
        assertEquals("1 sec", seconds(activity));
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // Here the control spans the whole 4 s: 0.1 × 4000 = 400 ms, 4 frames, so the start moves
        // from 10 to 14 while the end stays at 25; the delta of 1 allows for rounding.
        drag(activity, 5, 5 + w * 0.1f);  // start: + 400 ms of the whole 4 s
        PicFlowTest.tap(activity.findViewById(R.id.btn_cut_done));
        VideoPart handed = VideoActivity.videoProject.getVideoPart(0);
        assertEquals(14, handed.getStartFrame(), 1);
        assertEquals(25, handed.getEndFrame(), 1);
    }

    /** a draft opened from the home screen comes back turned and trimmed; back leaves it and drops the project */
    @Test
    public void draftReopensTurnedAndTrimmed() throws Exception {
        MediaSource source = new MediaSource();
        source.open(clip.getPath());
        ProjectData project = new ProjectData();
        VideoPart part = new VideoPart(source, 10, 25);
        // Stored as −90 and read back at 596 as 270, the same angle within 0 to 359.
        part.setRotate(-90);
        project.addVideoPart(part);
        project.setBackground(new BlurBackgroundRes());
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        draft.pushMemento(project.buildMemento());
        // The source is closed before the screen opens, and the restored part still reports its
        // rotation and its 1.5 s range.
        source.close();
        ProjectDraftHolder.SetProjectDraft(draft);

        final TrimVideoActivity activity = open(4);
        VideoPart restored = TrimVideoActivity.videoProject.getVideoPart(0);
        assertEquals(270, restored.getRotate());
        assertEquals("1 sec", seconds(activity));

        PicFlowTest.tap(activity.findViewById(R.id.btn_cut_back));
        // The finish is posted rather than done on the tap, so the test polls for it.
        waitFor(() -> activity.isFinishing());
        assertNull(TrimVideoActivity.videoProject);
        // Leaving by back keeps the draft on disk, and it still opens without damage.
        assertFalse(ProjectDraft.OpenDraft(draftPath(draft)).checkDamage());
    }

    /** leaving a new project: the exit dialog's "cancel" throws its draft away */
    @Test
    public void leavingANewProjectCanDropItsDraft() throws Exception {
        pick(1);
        final TrimVideoActivity activity = open(5);
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // Opening a new pick saves one draft before anything is edited.
        assertEquals(1, draft.getDraftCount());
        PicFlowTest.tap(activity.findViewById(R.id.btn_cut_back));
        Dialog exit = ShadowDialog.getLatestDialog();
        // "cancel" in the exit dialog closes it, finishes the screen and deletes the draft file
        // checked at 618.
        PicFlowTest.tap(exit.findViewById(R.id.btn_exit_cancel));
        assertFalse(exit.isShowing());
        waitFor(() -> activity.isFinishing());
        assertNull(TrimVideoActivity.videoProject);
        assertFalse(new File(draftPath(draft)).exists());
    }

    private static String draftPath(ProjectDraft draft) {
        // The draft's file is its name inside the manager's draft folder.
        return ProjectDraftManager.getInstance().getDraftFolder() + "/" + draft.getDraftName();
    }

    /**
     * Home > video > two clips picked > the first trimmed, the trim player running > Next: the editor plays the
     * first clip, and its 720p save holds the trimmed first clip and then the whole second, with their sound
     */
    @Test
    public void twoPickedClipsTrimTheFirstAndSave() throws Exception {
        File second = new File(clip.getParentFile(), "second.mp4");
        // A second file so the two picks have different paths; REPLACE_EXISTING covers a copy left
        // by an earlier failed run of this test.
        Files.copy(clip.toPath(), second.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // MediaStore rows with ids 1 and 2; the gallery lists the higher id first, so position 0
        // is clip and it becomes part 0.
        MediaStoreTable.setUp();
        MediaStoreTable.addVideo(1, second.getPath(), 4000);
        MediaStoreTable.addVideo(2, clip.getPath(), 4000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PicFlowTest.tap(home.findViewById(R.id.img_start));
        PicFlowTest.tap(home.findViewById(R.id.btn_home_video));
        GalleryVideoActivity gallery = Robolectric.buildActivity(GalleryVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        PicFlowTest.tap(grid.findViewHolderForAdapterPosition(0).itemView); // the newest: clip
        PicFlowTest.tap(grid.findViewHolderForAdapterPosition(1).itemView);
        PicFlowTest.tap(gallery.findViewById(R.id.gallery_next));

        TrimVideoActivity activity = open(shadowOf(gallery).getNextStartedActivity());
        assertEquals("3 sec", seconds(activity));
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // Only the first clip is trimmed: its end goes to 2850 ms, frame 29, while the second
        // keeps frame 38.
        drag(activity, w - 5, w - 5 - w * 0.25f);  // end: 3800 - 950 = 2850 ms
        PicFlowTest.tap(activity.findViewById(R.id.btn_cut_done));
        final ProjectData project = VideoActivity.videoProject;
        assertEquals(2, project.getVideoPartCount());
        assertEquals(clip.getPath(), project.getVideoPart(0).getSource().getPath());
        assertEquals(29, project.getVideoPart(0).getEndFrame());
        assertEquals(38, project.getVideoPart(1).getEndFrame());

        // the editor's player shows the first part's frames: the clip's grey
        VideoActivity editor = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        surfaceUp(editor);
        // The editor's private player field, read by reflection.
        FramePlayer player = (FramePlayer) ShareActivityTest.field(editor.getPlayView(), VideoPlayView.class,
                "glFfmpegPlayer");
        // Waits until the player holds part 0 and plane 0's byte at row 24, column 32 of the
        // 64-wide frame, near its centre, is above 100, which black frames would not reach.
        waitFor(() -> player.getCurrentPart() == project.getVideoPart(0) && (((byte[][]) ShareActivityTest.field(
                player, FramePlayer.class, "yuvPlanes"))[0][24 * 64 + 32] & 0xff) > 100);

        PicFlowTest.tap(editor.findViewById(R.id.btn_share));
        PicFlowTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_720p));
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The save begins 100 ms after onResume, so the looper is moved on before the recorder is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the save starts 100 ms after onResume
        // Pushes the save onto ShareActivity's fallback recorder, the one that writes a file under
        // Robolectric.
        ShareActivityTest.fallBack(share);
        ShareActivityTest.waitFor(() -> "ViDeO Editor : Save Done".equals(ShadowToast.getTextOfLatestToast()));
        // the first clip's 2.9 s, then the second's 3.8 s
        VideoGrabber v = new VideoGrabber(project.getSaveVideoPath());
        v.start();
        // Part 0 is frames 0 to 29, 2.9 s, and part 1 frames 0 to 38, 3.8 s: 6.7 s in all, within
        // 0.2 s.
        assertEquals(6_700_000, v.getLengthInTime(), 200_000);
        v.release();
        AudioGrabber sound = new AudioGrabber(project.getSaveVideoPath());
        sound.start();
        assertEquals(6_700_000, sound.getLengthInTime(), 200_000);
        sound.release();
        // Reached only when every assert passed; otherwise the copy stays until REPLACE_EXISTING
        // overwrites it.
        second.delete();
    }

    /** picks the background at a position in the background menu */
    private static void pickBackground(TrimVideoActivity activity, int position) {
        PicFlowTest.tap(activity.findViewById(R.id.btn_trim_bg));
        // Taps the icon inside the menu item, not the item view, then confirms with the secondary
        // menu's OK.
        PicFlowTest.tap(PicFlowTest.item(activity, R.id.bg_recyclerview, position).findViewById(R.id.icon_img));
        PicFlowTest.tap(activity.findViewById(R.id.btn_secondary_menu_ok));
    }

    /** a chosen canvas ratio stays when a background is picked; a canvas that fits the video turns square */
    @Test
    public void backgroundSquaresOnlyACanvasThatFitsTheVideo() throws Exception {
        pick(1);
        TrimVideoActivity activity = open(5);
        ProjectData project = TrimVideoActivity.videoProject;
        PicFlowTest.tap(activity.findViewById(R.id.btn_trim_scale));
        PicFlowTest.tap(activity.findViewById(R.id.btn_canvas_169));
        // Picking 16:9 stops the canvas following the video, so the background chosen next leaves
        // it at 16:9.
        assertFalse(project.isCanvasScaleFollowVideo());
        pickBackground(activity, 1);
        assertEquals(16f / 9f, project.getVideoScale(), 1e-6);
        assertTrue(project.getBackground() instanceof BgColorImageRes);

        PicFlowTest.tap(activity.findViewById(R.id.btn_trim_scale));
        PicFlowTest.tap(activity.findViewById(R.id.btn_canvas_ori));
        // The original ratio follows the 64x48 video again, 4:3, and the blur background at
        // position 0 then squares that canvas to 1.
        assertEquals(4f / 3f, project.getVideoScale(), 1e-6);
        pickBackground(activity, 0);
        assertEquals(1f, project.getVideoScale(), 1e-6);
        assertTrue(project.getBackground() instanceof BlurBackgroundRes);
    }
}
