package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.HomeDraftsView;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

/**
 * The home screen's drafts and "studio" lists: a saved draft reopens on the trim screen or is deleted after asking,
 * a draft whose video is gone offers to be thrown away, and a saved video is played, shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDraftsStudioTest {

    /** the media store: a real table, so the studio's own selection picks the rows */
    public static class Videos extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table v (_id integer, title text, album text, artist text, _display_name text,"
                    + " mime_type text, _data text, datetaken text, duration integer, _size integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("v", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("v", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        static void add(int id, String path, long duration) {
            db.execSQL("insert into v values (?, 't', null, null, 'n', 'video/mp4', ?, ?, ?, 1)",
                    new Object[]{id, path, "" + id, duration});
        }
    }

    private File clip;

    @Before
    public void makeClipAndClearDrafts() throws Exception {
        clip = new File(Files.createTempDirectory("home").toFile(), "clip.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "color=c=gray:s=64x48:r=10:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.getPath())
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        File[] old = new File(ProjectDraftManager.getInstance().getDraftFolder()).listFiles();
        for (File d : old == null ? new File[0] : old) {
            ProjectDraft.OpenDraft(d.getPath()).delProjectDraft();
        }
    }

    @After
    public void forget() {
        ProjectDraftHolder.SetProjectDraft(null);
    }

    private ProjectDraft saveDraft(File video) throws Exception {
        MediaSource source = new MediaSource();
        source.open(video.getPath());
        ProjectData project = new ProjectData();
        project.addVideoPart(new VideoPart(source, 0, 15));
        project.setBackground(new BlurBackgroundRes());
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        draft.pushMemento(project.buildMemento());
        source.close();
        Thread.sleep(2); // a draft is named by its creation time
        return draft;
    }

    /** the home screen once its lists are read (a second after it shows), with the shown page laid out */
    private static HomeActivity openHome() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.home_drafts_layout);
        for (int i = 0; i < 100 && holder.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(holder.getChildAt(0) instanceof HomeDraftsView);
        return activity;
    }

    private static RecyclerView page(HomeActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 320);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 320);
        return grid;
    }

    /** taps a cell, then a button of the bar the tap shows */
    private static void tap(HomeActivity activity, int cell, int button) {
        page(activity).getChildAt(cell).performClick();
        View bar = page(activity).getChildAt(cell).findViewById(button);
        assertTrue(bar.isShown());
        bar.performClick();
    }

    @Test
    public void draftsReopenOrGoAfterAsking() throws Exception {
        ProjectDraft older = saveDraft(clip);
        ProjectDraft newer = saveDraft(clip);
        HomeActivity activity = openHome();
        assertEquals(2, page(activity).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_studio_layout).getVisibility());

        // newest first: the second cell is the older draft; it reopens on the trim screen as a draft project
        tap(activity, 1, R.id.btn_draft_edit);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("project_type_key", 0));
        assertEquals(older.getDraftName(), ProjectDraftHolder.GetProjectDraft().getDraftName());

        tap(activity, 0, R.id.btn_draft_del);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(2, page(activity).getAdapter().getItemCount());

        page(activity).getChildAt(0).findViewById(R.id.btn_draft_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        assertFalse(new File(ProjectDraftManager.getInstance().getDraftFolder(), newer.getDraftName()).exists());
        assertEquals(1, page(activity).getAdapter().getItemCount());
    }

    @Test
    public void draftWithoutItsVideoCanBeThrownAway() throws Exception {
        File gone = new File(clip.getParentFile(), "gone.mp4");
        Files.copy(clip.toPath(), gone.toPath());
        ProjectDraft bad = saveDraft(gone);
        gone.delete();
        HomeActivity activity = openHome();

        page(activity).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.txt_exit_title));
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(new File(ProjectDraftManager.getInstance().getDraftFolder(), bad.getDraftName()).exists());
        // nothing left: the lists go and the logo comes back
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.home_drafts_layout)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_logo).getVisibility());
    }

    @Test
    public void savedVideosArePlayedSharedAndDeleted() throws Exception {
        File saveDir = new File(Environment.getExternalStorageDirectory(), PlayerGlobals.saveDirName);
        saveDir.mkdirs();
        File saved = new File(saveDir, "saved.mp4");
        Files.copy(clip.toPath(), saved.toPath());
        Videos.add(1, saved.getPath(), 2000);
        Videos.add(2, "/sdcard/DCIM/other.mp4", 2000);
        HomeActivity activity = openHome();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_draft_layout).getVisibility());
        RecyclerView grid = page(activity);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("00:02", ((TextView) grid.getChildAt(0).findViewById(R.id.draft_time_txt)).getText().toString());

        tap(activity, 0, R.id.image_draft_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("ir.velderex.editfilm", play.getData().getAuthority());

        page(activity).getChildAt(0).findViewById(R.id.btn_draft_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(play.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        page(activity).getChildAt(0).findViewById(R.id.btn_draft_del_s).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_video_del_title),
                ((TextView) ask.findViewById(R.id.txt_exit_title)).getText().toString());
        ask.findViewById(R.id.btn_exit_ok).performClick();
        assertFalse(saved.exists());
        try (Cursor left = Videos.db.rawQuery("select _data from v", null)) {
            assertEquals(1, left.getCount());
        }
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.home_drafts_layout)).getChildCount());
    }
}
