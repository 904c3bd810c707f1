/*
 * Tests the home screen's drafts and studio lists against real files. Before each test a fresh
 * two-second H.264 clip is made with ffmpeg, the media store table is reset, FileProvider's root
 * cache is cleared, permissions are granted and leftover drafts are deleted. Helpers save drafts,
 * open the home screen once its lists are read, lay out the pager by hand and tap cells and their
 * bars. The tests cover reopening and deleting drafts, a draft whose video is gone, playing,
 * sharing and deleting saved videos, paging by six, and reading the lists again on return. After
 * each test the static draft holder is cleared and the database closed.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.DraftBadDialog;
import ir.velderex.editfilm.widgets.DraftDelDialog;
import ir.velderex.editfilm.widgets.HomeDraftsView;
import mobi.alriro.ffplayerlib.core.NativeMediaTest;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

/**
 * The home screen's drafts and "studio" lists: a saved draft reopens on its screen or is deleted after asking, a
 * draft whose video is gone offers to be thrown away, and a saved video is played, shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeDraftsStudioTest {

    /**
     * A new clip in its own temporary folder for each test. saveDraft writes its picture beside
     * it.
     */
    private File clip;

    @Before
    public void makeClipAndClearDrafts() throws Exception {
        clip = new File(Files.createTempDirectory("home").toFile(), "clip.mp4");
        // A gray 64x48 clip at 10 fps for 2 seconds, 20 frames, encoded as H.264 in yuv420p.
        NativeMediaTest.ffmpeg("-f", "lavfi", "-i", "color=c=gray:s=64x48:r=10:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                clip.getPath());
        MediaStoreTable.setUp();
        // The cache is cleared before and after each test, because each test has its own external
        // storage.
        forgetFileRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // listFiles gives null when the folder is missing, which is treated as no drafts.
        File[] old = new File(ProjectDraftManager.getInstance().getDraftFolder()).listFiles();
        for (File d : old == null ? new File[0] : old) {
            // Drafts from earlier tests are deleted so that item counts start from zero.
            ProjectDraft.OpenDraft(d.getPath()).delProjectDraft();
        }
    }

    @After
    public void forget() throws Exception {
        PicFlowTest.leave();
        // The holder is static, and the reopen tests set it.
        ProjectDraftHolder.SetProjectDraft(null);
        MediaStoreTable.db.close();
        forgetFileRoots();
    }

    /** FileProvider reads its roots once a process, but each test has its own external storage */
    private static void forgetFileRoots() throws Exception {
        // Reads FileProvider's private static cache by reflection. Clearing it makes the next
        // lookup read the roots for this test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** a draft of the video, or of a picture where video is null */
    private ProjectDraft saveDraft(File video) throws Exception {
        ProjectData project = new ProjectData();
        MediaSource source = new MediaSource();
        if (video != null) {
            source.open(video.getPath());
            project.addVideoPart(new VideoPart(source, 0, 15));
        } else {
            File png = new File(clip.getParentFile(), "pic.png");
            FileOutputStream out = new FileOutputStream(png);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            PicPart pic = new PicPart(3000);
            pic.setUri(Uri.fromFile(png));
            project.addPicPart(pic);
        }
        // Every draft gets a blur background.
        project.setBackground(new BlurBackgroundRes());
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        draft.pushMemento(project.buildMemento());
        source.close();
        // The pause keeps two drafts saved back to back from sharing a name, which fixes their
        // newest-first order.
        Thread.sleep(2); // a draft is named by its creation time
        return draft;
    }

    /**
     * A draft counts as kept while its named folder still exists in the draft folder.
     */
    private static boolean kept(ProjectDraft draft) {
        return new File(ProjectDraftManager.getInstance().getDraftFolder(), draft.getDraftName()).exists();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each moving the main looper's clock on by 100 ms and then sleeping 20
        // ms. That is about 50 seconds of looper time, enough for delayed posts such as the
        // one-second list read.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** the home screen once its lists are read (a second after it shows) */
    private static HomeActivity openHome() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.home_drafts_layout);
        // The lists are ready once the first child of home_drafts_layout is a HomeDraftsView.
        waitFor(() -> holder.getChildAt(0) instanceof HomeDraftsView);
        return activity;
    }

    /** the pager's shown page, laid out */
    private static RecyclerView page(HomeActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The pager is measured and laid out at 320x320 by hand, so its page and cells exist
        // before they are read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 320);
        return (RecyclerView) pager.getChildAt(0);
    }

    private static Drawable icon(HomeActivity activity) {
        // The icon of the first cell on the shown page.
        return ((ImageView) page(activity).getChildAt(0).findViewById(R.id.draft_icon)).getDrawable();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** taps a cell, then a button of the bar the tap shows */
    private static void tap(HomeActivity activity, int cell, int button) {
        // A cell's bar appears only after the cell is tapped, so the bar is checked to be shown
        // before its button is tapped.
        PicFlowTest.tap(page(activity).getChildAt(cell));
        View bar = page(activity).getChildAt(cell).findViewById(button);
        assertTrue(bar.isShown());
        PicFlowTest.tap(bar);
    }

    @Test
    public void draftsReopenOrGoAfterAsking() throws Exception {
        ProjectDraft video = saveDraft(clip);
        ProjectDraft picture = saveDraft(null);
        HomeActivity activity = openHome();
        // no ad cell: the ad never loads; the photo draft shows its photo (a video's frame needs the device)
        assertEquals(2, page(activity).getAdapter().getItemCount());
        waitFor(() -> icon(activity) != null);
        // A width of 8 matches the 8x8 PNG that saveDraft writes for the picture draft.
        assertEquals(8, ((BitmapDrawable) icon(activity)).getBitmap().getWidth());
        // The studio tab stays hidden while no saved video exists.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_studio_layout).getVisibility());

        // newest first; each draft reopens on its own screen, handed over as a draft project
        tap(activity, 1, R.id.btn_draft_edit);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("project_type_key", 0));
        assertEquals(video.getDraftName(), ProjectDraftHolder.GetProjectDraft().getDraftName());
        tap(activity, 0, R.id.btn_draft_edit);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture.getDraftName(), ProjectDraftHolder.GetProjectDraft().getDraftName());

        View del = page(activity).getChildAt(0).findViewById(R.id.btn_draft_del);
        // The first delete tap is cancelled and the draft stays. The second tap opens a new dialog
        // whose OK deletes the draft.
        PicFlowTest.tap(del);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DraftDelDialog);
        assertEquals(activity.getString(R.string.draft_del_title), text(ask, R.id.txt_exit_title));
        PicFlowTest.tap(ask.findViewById(R.id.btn_exit_cancel));
        assertFalse(ask.isShowing());
        assertTrue(kept(picture));
        PicFlowTest.tap(del);
        PicFlowTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok));
        assertFalse(kept(picture));
        // One cell is left after the delete.
        assertEquals(1, page(activity).getAdapter().getItemCount());
    }

    @Test
    public void draftWithoutItsVideoCanBeThrownAway() throws Exception {
        File gone = new File(clip.getParentFile(), "gone.mp4");
        // A copy is made so that deleting it leaves the shared clip in place.
        Files.copy(clip.toPath(), gone.toPath());
        ProjectDraft bad = saveDraft(gone);
        // The file is removed after saving, so the draft points at a video that no longer exists.
        gone.delete();
        // a draft folder with no saved state is damaged: the search throws it away unlisted
        File empty = new File(ProjectDraftManager.getInstance().getDraftFolder(), "1");
        empty.mkdirs();
        HomeActivity activity = openHome();
        // Only the broken-video draft is listed, because the empty folder was removed rather than
        // shown.
        assertFalse(empty.exists());
        assertEquals(1, page(activity).getAdapter().getItemCount());

        // Tapping a bad draft opens DraftBadDialog instead of the bar. Its cancel button is
        // labelled as delete and removes the draft.
        PicFlowTest.tap(page(activity).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DraftBadDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.draft_bad_delete), text(dialog, R.id.txt_exit_cancel));
        PicFlowTest.tap(dialog.findViewById(R.id.btn_exit_cancel));
        assertFalse(kept(bad));
        // nothing left: the lists go and the logo comes back
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.home_drafts_layout)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_logo).getVisibility());
    }

    @Test
    public void savedVideosArePlayedSharedAndDeleted() throws Exception {
        saveDraft(clip);
        // A video in the save folder, plus a row for a file elsewhere (id 9) that the studio must
        // not list.
        File saved = saved(1, 2000);
        MediaStoreTable.addVideo(9, "/sdcard/DCIM/other.mp4", 2000);
        HomeActivity activity = openHome();
        // the drafts tab shows first; the studio tab lists the video in the save folder alone
        PicFlowTest.tap(activity.findViewById(R.id.btn_studio_layout));
        assertEquals(1, page(activity).getAdapter().getItemCount());

        tap(activity, 0, R.id.image_draft_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Play uses a content URI with the package name as authority, which is why the
        // FileProvider roots matter.
        assertEquals("ir.velderex.editfilm", play.getData().getAuthority());
        PicFlowTest.tap(page(activity).getChildAt(0).findViewById(R.id.btn_draft_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the same URI as play.
        assertEquals(play.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        PicFlowTest.tap(page(activity).getChildAt(0).findViewById(R.id.btn_draft_del_s));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_video_del_title), text(ask, R.id.txt_exit_title));
        PicFlowTest.tap(ask.findViewById(R.id.btn_exit_ok));
        assertFalse(saved.exists());
        // The deleted video's row is gone, and only the id 9 row is left.
        assertEquals(1, MediaStoreTable.db.rawQuery("select * from m", null).getCount());
        // the drafts alone are left
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_studio_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_draft_select_3).getVisibility());
    }

    /** a copy of the clip in the save folder, listed in the media store */
    private File saved(int id, long duration) throws Exception {
        // Saved videos live in PlayerGlobals.saveDirName under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), PlayerGlobals.saveDirName);
        dir.mkdirs();
        File saved = new File(dir, id + ".mp4");
        // REPLACE_EXISTING lets one id be written again without failing.
        Files.copy(clip.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MediaStoreTable.addVideo(id, saved.getPath(), duration);
        return saved;
    }

    /** six videos to a page, newest first, an hour or more shown with hours; a delete pages them again */
    @Test
    public void studioPagesBySix() throws Exception {
        for (int id = 1; id <= 7; id++) {
            // Id 7 lasts 3,700,000 ms, which is 1 h 1 min 40 s and is shown as "01:01:40". The
            // others last 2 seconds.
            saved(id, id == 7 ? 3_700_000 : 2000);
        }
        HomeActivity activity = openHome();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Seven videos at six to a page make two pages.
        assertEquals(2, pager.getAdapter().getCount());
        View dots = activity.findViewById(R.id.home_drafts_tab_strip);
        assertEquals(View.VISIBLE, dots.getVisibility());
        RecyclerView first = page(activity);
        assertEquals(6, first.getAdapter().getItemCount());
        // The first cell holds id 7, the one over an hour long.
        TextView time = (TextView) first.getChildAt(0).findViewById(R.id.draft_time_txt);
        assertEquals("01:01:40", time.getText().toString());

        // Deleting id 7 leaves six videos, so one page remains and the dots are hidden.
        tap(activity, 0, R.id.btn_draft_del_s);
        PicFlowTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok));
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(6, page(activity).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, dots.getVisibility());
    }

    /** back on the home screen, the lists are read again and shown */
    @Test
    public void listsAreReadAgainOnReturn() throws Exception {
        saveDraft(clip);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The first read is done once the layout has children.
        waitFor(() -> ((ViewGroup) home.get().findViewById(R.id.home_drafts_layout)).getChildCount() > 0);
        home.pause().stop();
        View lists = home.get().findViewById(R.id.home_drafts_layout);
        // The lists are hidden while the screen is stopped.
        assertEquals(View.GONE, lists.getVisibility());
        saveDraft(clip);
        // The restart reads the lists again and picks up the second draft.
        home.restart().start().resume();
        waitFor(() -> page(home.get()).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, lists.getVisibility());
    }
}
