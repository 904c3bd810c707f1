/*
 * End-to-end Robolectric tests of the slideshow flow from home through gallery, crop and edit to
 * saved drafts. writePhotos resets static state in CropPicActivity and ProjectDraftManager by
 * reflection, writes two JPEGs under DCIM/Camera and registers the Photos provider under the
 * MediaStore authority, so the app's image queries and file opens reach those files. Tests drive
 * the screens through shared helpers: tap checks that a view lies fully on screen before clicking
 * it, click also drains the main looper, waitFor polls with real sleeps, and item fetches a
 * RecyclerView row. Each intent a screen starts is read from its shadow and passed by hand to the
 * next buildActivity, and leave() pauses every resumed screen after each test.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.BgImageManager;
import ir.velderex.editfilm.resources.MusicManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import mobi.alriro.ffplayerlib.core.NativeMediaTest;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * The slideshow flow as the app joins it: home -> pick photos -> crop -> edit -> draft, on real JPEGs in MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PicFlowTest {

    /**
     * Filled by writePhotos; PHOTOS[id - 1] is the file behind MediaStore id id, so the ids are 1
     * and 2.
     */
    static final File[] PHOTOS = new File[2];
    /**
     * Passed with KEYCODE_BACK to onKeyDown to press back without a real key dispatch.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /** MediaStore's images: the photos the test writes, newest first; photo 2 was taken turned by 90 degrees. */
    public static class Photos extends ContentProvider {
        /**
         * Walks the ids from 2 down to 1, so photo 2 comes first, and returns both rows for the
         * collection URI but only the matching row for an item URI.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = PHOTOS.length; id >= 1; id--) {
                // For .../media/2 the last segment "2" is all digits, so id 1 is skipped; for the
                // collection URI the segment is not numeric and nothing is skipped.
                if (uri.getLastPathSegment().matches("\\d+") && !uri.getLastPathSegment().equals("" + id)) {
                    continue;
                }
                cursor.newRow().add(MediaStore.Images.ImageColumns._ID, id)
                        .add(MediaStore.Images.ImageColumns.DATA, PHOTOS[id - 1].getPath())
                        .add(MediaStore.Images.ImageColumns.SIZE, PHOTOS[id - 1].length())
                        .add(MediaStore.Images.ImageColumns.ORIENTATION, id == 2 ? 90 : 0);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last segment is parsed as the id, so a non-numeric segment throws
            // NumberFormatException and an id other than 1 or 2 falls outside PHOTOS.
            File file = PHOTOS[Integer.parseInt(uri.getLastPathSegment()) - 1];
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining overrides keep the provider read-only: creation succeeds, every file is
         * typed as JPEG, and insert, delete and update change nothing.
         */
        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * For example, id 2 gives EXTERNAL_CONTENT_URI/2, which query filters to one row and openFile
     * maps to PHOTOS[1].
     */
    static Uri photoUri(int id) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /**
     * Writes a static field, private ones included, so the value applies to every instance and no
     * object is needed.
     */
    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void writePhotos() throws Exception {
        // as in a fresh process: no project on the crop screen, drafts kept in this test's storage
        setStatic(CropPicActivity.class, "videoProject", null);
        // 2000 ms per photo: two photos make the 4000 ms slideshow the edit test expects, and one
        // photo makes 2000 ms.
        setStatic(CropPicActivity.class, "allDurTime", 2000L);
        setStatic(ProjectDraftManager.class, "draftManager", null);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dcim.mkdirs();
        // Photo 1 is 640x480; photo 2 is 300x500, and with its 90 degree orientation it stands as
        // roughly 500x300.
        int[][] sizes = {{640, 480}, {300, 500}};
        for (int i = 0; i < PHOTOS.length; i++) {
            PHOTOS[i] = new File(dcim, "photo" + (i + 1) + ".jpg");
            FileOutputStream out = new FileOutputStream(PHOTOS[i]);
            // A blank bitmap compressed as a JPEG at quality 90 is enough to give each file real
            // dimensions for decoding.
            Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        // Registered after the files exist, so the first query already finds both photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    /**
     * Polls up to 800 times with 25 ms real sleeps, at least 20 s in all, idling the main looper
     * each round so background threads can deliver their results; the final assert fails if the
     * condition is still false.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * the user leaves the app: each screen still shown pauses, as Home makes it, and its player stops; what their
     * threads post meanwhile runs in this test, not in the next one's set-up
     */
    static void leave() throws InterruptedException {
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        }
        // Gives the background threads time to post, then runs what they posted while this test is
        // still going.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draining the looper after the tap lets the click's posted work finish before the test's next
     * step.
     */
    static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a user's tap: the control is shown inside the window (scrolled to, where it scrolls) and has a size */
    static void tap(View v) {
        // Runs pending layout first so the view has its current size and position.
        shadowOf(Looper.getMainLooper()).idle();
        // With immediate set to true, any scrolling parent scrolls the view into sight at once,
        // before its position is measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        DisplayMetrics window = v.getResources().getDisplayMetrics();
        // The view must be shown, have a size and lie fully within the display; at
        // w360dp-h640dp-xhdpi, density 2, the display is 720 by 1280 pixels.
        assertTrue(v + " at " + at[0] + "," + at[1], v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0
                && at[1] >= 0 && at[0] + v.getWidth() <= window.widthPixels && at[1] + v.getHeight() <= window.heightPixels);
        // Calls the click listener directly instead of sending touch events, once the position
        // check has passed.
        v.performClick();
    }

    static View item(Activity activity, int listId, int position) {
        return item(activity.getWindow().getDecorView(), listId, position);
    }

    /**
     * Idles first so the list lays out its rows, since findViewHolderForAdapterPosition gives null
     * for a row that is not laid out.
     */
    static View item(View root, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The tests show how progress maps to a length: 30 gives 3000 ms, 15 gives 1500 ms and 0 gives
     * 100 ms; when forAll is true, the dialog's positive button applies the length to every photo.
     */
    static void setDuration(CropPicActivity crop, int tenthsOfSecond, boolean forAll) {
        ((SeekBar) crop.findViewById(R.id.pic_duration_seek_bar)).setProgress(tenthsOfSecond);
        click(crop, R.id.btn_crop_time_ok);
        if (forAll) {
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the crop screen and waits until the photos are loaded into the project. */
    static CropPicActivity openCrop(Intent intent) throws Exception {
        // setup() runs the whole launch, but the photos are loaded off the UI thread, so the
        // adapter appears later.
        CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) crop.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // Gives the work posted after loading 100 ms of looper time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return crop;
    }

    /**
     * Builds the "uris" extra in the order of the ids given, which is the order the crop screen
     * receives.
     */
    static CropPicActivity openCrop(int... ids) throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (int id : ids) {
            uris.add(photoUri(id).toString());
        }
        return openCrop(new Intent().putStringArrayListExtra("uris", uris));
    }

    @After
    public void leaveApp() throws Exception {
        leave();
    }

    @Test
    public void pickedPhotosGoToTheCropScreenInTheOrderTapped() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the start image first is what puts the photo button in a clickable place on
        // screen.
        tap(home.findViewById(R.id.img_start));
        tap(home.findViewById(R.id.btn_home_pic));
        Intent toGallery = shadowOf(home).getNextStartedActivity();
        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class, toGallery).setup().get();

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals("Camera", pager.getAdapter().getPageTitle(1)); // after "all", one page per folder
        final GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        GalleryFragment page = (GalleryFragment) gallery.getSupportFragmentManager().getFragments().get(0);
        // Gallery positions run newest first, so position 1 is photo 1; it is tapped before
        // position 0, photo 2, and the intent must keep that order.
        page.onItemClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1);
        page.onItemClick(grid, grid.getAdapter().getView(0, null, grid), 0, 2);

        click(gallery, R.id.gallery_next);
        Intent toCrop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), toCrop.getComponent().getClassName());
        // The list follows the tap order, 1 then 2, not the grid's order of 2 then 1.
        assertEquals(Arrays.asList(photoUri(1).toString(), photoUri(2).toString()), toCrop.getStringArrayListExtra("uris"));
        assertTrue(gallery.isFinishing());
    }

    /** with no photo to load the crop screen closes its wait and itself, and the next pick opens it again */
    @Test
    public void anEmptyPickClosesTheCropScreenAndTheNextPickOpensIt() throws Exception {
        // An empty "uris" list leaves nothing to load.
        CropPicActivity empty = Robolectric.buildActivity(CropPicActivity.class,
                new Intent().putStringArrayListExtra("uris", new ArrayList<String>())).setup().get();
        waitFor(empty::isFinishing);
        // The waiting dialog the screen showed is no longer shown once it has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A later pick of photo 1 opens normally, so the empty pick left no state that closes the
        // screen.
        assertFalse(openCrop(1).isFinishing());
    }

    @Test
    public void cropSetsEachPhotoAndTheCanvasAndHandsTheProjectOn() throws Exception {
        CropPicActivity crop = openCrop(1, 2);
        click(crop, R.id.crop_time_bottom_btn); // every photo 3 s
        setDuration(crop, 30, true);
        // Selects photo 2, the row at position 1, for the per-photo tools below.
        tap(item(crop, R.id.recycler_view, 1).findViewById(R.id.bg_icon_image));
        // Five presses end at getRotate() 90, the value asserted below for both copies.
        for (int i = 0; i < 5; i++) {
            click(crop, R.id.crop_selected_rotate_btn);
        }
        click(crop, R.id.crop_selected_mirror_btn);
        click(crop, R.id.crop_selected_time_btn);
        setDuration(crop, 15, false);
        // The copy makes a third part that carries the same rotation, mirror and 1.5 s length.
        click(crop, R.id.crop_selected_copy_btn);
        click(crop, R.id.crop_selected_ok_btn);
        click(crop, R.id.crop_scale_bottom_btn);
        // The 16:9 canvas gives getVideoScale() 16/9.
        click(crop, R.id.btn_canvas_169);
        click(crop, R.id.btn_crop_bg_ok);
        click(crop, R.id.crop_scale_bg_btn);
        // Background item 1 must be the same object BgImageManager returns for index 1.
        tap(item(crop, R.id.bg_recyclerview, 1).findViewById(R.id.icon_img));
        click(crop, R.id.btn_crop_bg_ok);
        click(crop, R.id.btn_cut_done);

        ProjectData project = PicActivity.videoProject;
        assertTrue(project.isSlideshow());
        // Three parts: the two photos plus the copy of photo 2.
        assertEquals(3, project.getPicPartCount());
        PicPart first = project.getPicPart(0);
        assertEquals(photoUri(1), first.getUri());
        assertEquals(640, first.getBmpWidth());
        assertEquals(480, first.getBmpHeight());
        assertEquals(3000, first.getLengthInTime());
        PicPart second = project.getPicPart(1);
        // stood upright as MediaStore says, cut to whole 16-pixel blocks
        int w = second.getBmpWidth(), h = second.getBmpHeight();
        // Upright photo 2 is 500x300, and cut to multiples of 16 that is 496x288; the bounds also
        // accept one block less on each side.
        assertTrue(w > 468 && w <= 500 && w % 16 == 0 && h > 268 && h <= 300 && h % 16 == 0);
        for (int i = 1; i < 3; i++) {
            second = project.getPicPart(i);
            assertEquals(photoUri(2), second.getUri());
            assertEquals(90, second.getRotate());
            assertTrue(second.isMirror());
            assertEquals(1500, second.getLengthInTime());
        }
        // 3000 + 1500 + 1500 = 6000 ms.
        assertEquals(6000, project.getDuration());
        assertEquals(16f / 9f, project.getVideoScale(), 0.001f);
        assertSame(BgImageManager.getInstance(crop).getRes(1), project.getBackground());
        // The draft saved when the project is handed on holds the same 6000 ms.
        assertEquals(6000, ProjectDraftHolder.GetProjectDraft().getNowMemento().getDuration());
    }

    static File song() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "song.m4a");
        // Makes a 3 s AAC sine tone with ffmpeg, so the song's real length matches the 3000 set in
        // the edit test.
        NativeMediaTest.ffmpeg("-f", "lavfi", "-i", "sine=duration=3", "-c:a", "aac", song.getPath());
        return song;
    }

    /**
     * Holds one finger down with real waits and looper time between down, move and up, so timed
     * touch handling and the playing preview both run before release.
     */
    static void longPress(View item) throws InterruptedException {
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
        Thread.sleep(500); // the slideshow plays while the finger is down
        shadowOf(Looper.getMainLooper()).idle();
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editAddsFilterFrameStickerMusicAndTextAndLeavingKeepsTheDraft() throws Exception {
        CropPicActivity crop = openCrop(1, 2);
        click(crop, R.id.btn_cut_done);
        // The edit screen is started from the intent the crop screen issued on done.
        PicActivity edit = Robolectric.buildActivity(PicActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the player is set up after 500 ms
        ProjectData project = PicActivity.videoProject;

        click(edit, R.id.btn_effect);
        longPress(item(edit, R.id.filter_list, 0));
        click(edit, R.id.btn_share); // closes the filter bar
        FilterPart filter = project.getFilterPart(0);
        assertEquals(0, filter.getStartTime());
        // The filter starts at 0 and ends inside the 4000 ms slideshow, where the finger was
        // released.
        assertTrue(filter.getEndTime() > 0 && filter.getEndTime() <= 4000);
        click(edit, R.id.btn_frame);
        longPress(item(edit, R.id.frame_list, 1)); // a GIF frame
        click(edit, R.id.btn_share);
        assertEquals(1, project.getFramePartCount());
        click(edit, R.id.btn_sticker);
        ((ViewPager) edit.findViewById(R.id.pager)).setCurrentItem(2, false); // the first sticker group
        // Only the fragment that is visible gets a tap, so exactly one sticker is added, from the
        // selected group.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint()) {
                tap(item(f.getView(), R.id.recycler_view, 0));
            }
        }
        click(edit, R.id.btn_share);
        click(edit, R.id.btn_music);
        tap(item(edit.findViewById(R.id.bottom_fl), R.id.recycler_view, 1)); // My Music
        Intent library = shadowOf(edit).getNextStartedActivity();
        // 4000 ms is two photos at 2000 ms each.
        assertEquals(4000, library.getLongExtra(PicActivity.VIDEO_TIME, 0));
        // Fills the static musicRes as LibraryActivity does when a song is picked, then delivers
        // RESULT_OK to the edit screen.
        LibraryActivity.musicRes = new MusicRes();
        LibraryActivity.musicRes.setMusicNativePath(song().getPath());
        LibraryActivity.musicRes.setMusicTotalTime(3000);
        shadowOf(edit).receiveResult(library, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(edit, R.id.btn_share);
        // Frame 70 at 3.5 s means 20 frames per second.
        edit.getPlayView().setPreviewFrameNumber(70); // at 3.5 s of 4: the text is cut at the end
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.btn_text);
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Hello");
        tap(dialog.findViewById(R.id.btn_done));
        // Index 1, because the sticker added earlier sits at index 0.
        VideoSticker text = project.getStickers().get(1);
        assertEquals(3500, text.getStartTime());
        // The text starts at 3500 ms and its end is cut at the slideshow's 4000 ms.
        assertEquals(4000, text.getEndTime());

        // back out of the text style, the sticker, the edit screen, then the crop screen, keeping the draft
        for (int i = 0; i < 3; i++) {
            edit.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        }
        assertTrue(edit.isFinishing());
        // Back on the edit screen starts the crop screen again, rebuilt here from that intent.
        final CropPicActivity back = Robolectric.buildActivity(CropPicActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        back.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // Confirming the exit closes the crop screen with the draft kept.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok));
        waitFor(back::isFinishing);

        // opened again from the home screen's drafts
        ProjectDraftManager.getInstance().searchNativeDrafts();
        // The first saved draft becomes the current one, which the crop screen then opens.
        ProjectDraftHolder.SetProjectDraft(ProjectDraftManager.getInstance().getDraft(0));
        click(openCrop(new Intent().putExtra("project_type_key", 4)), R.id.btn_cut_done);
        ProjectData reopened = PicActivity.videoProject;
        assertEquals(2, reopened.getPicPartCount());
        // The filter's end time must survive the save and reload unchanged.
        assertEquals(filter.getEndTime(), reopened.getFilterPart(0).getEndTime());
        assertEquals(1, reopened.getFramePartCount());
        assertTrue(reopened.getStickers().get(0) instanceof TouchVideoSticker);
        assertTrue(reopened.getStickers().get(1) instanceof AnimTextSticker);
        AddMusicPart music = reopened.getMusicParts().get(0); // two rounds of the 3 s song over the 4 s slideshow
        // The music covers 0 to 3999 ms, the whole slideshow and no further.
        assertTrue(music.contains(0) && music.contains(3999) && !music.contains(4000));
        assertEquals(2, music.getAudioParts().size());
    }

    @Test
    public void theBundledSongGoesUnderTheWholeSlideshowAtItsLength() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup(); // the home screen copies the bundled songs
        // Waits until the home screen's background copy has written Sample.m4a.
        waitFor(() -> new File(HomeActivity.dir, "Sample.m4a").exists());
        setStatic(MusicManager.class, "musicManager", null); // as in a fresh process
        CropPicActivity crop = openCrop(1);
        click(crop, R.id.btn_cut_done);
        PicActivity edit = Robolectric.buildActivity(PicActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(edit, R.id.btn_music);
        tap(item(edit.findViewById(R.id.bottom_fl), R.id.recycler_view, 2)); // "Sample", 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(edit, R.id.btn_share); // closes the music bar, saving the draft

        ProjectData saved = new ProjectData();
        saved.restoreFromMemento(ProjectDraftHolder.GetProjectDraft().getNowMemento());
        for (ProjectData project : new ProjectData[]{PicActivity.videoProject, saved}) {
            AddMusicPart music = project.getMusicParts().get(0);
            // One photo at 2000 ms means the music covers 0 to 1999 ms.
            assertTrue(music.contains(0) && music.contains(1999) && !music.contains(2000));
            // The first audio part keeps the song's full 5000 ms, both in the live project and in
            // the draft restored from its memento.
            assertEquals(5000, music.getAudioParts().get(0).getEndTime());
        }
    }

    @Test
    public void aPhotoAddedLaterTakesTheDurationSetForAll() throws Exception {
        CropPicActivity crop = openCrop(1);
        click(crop, R.id.crop_time_bottom_btn);
        setDuration(crop, 0, true); // the shortest is 0.1 s
        // The add button sits in row 1, after the single photo.
        tap(item(crop, R.id.recycler_view, 1).findViewById(R.id.btn_crop_pic_add));

        // The crop screen starts the gallery for a result, so the test gives the gallery that
        // request.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class, pick).setup().get();
        final GridView grid = (GridView) ((ViewPager) gallery.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        GalleryFragment page = (GalleryFragment) gallery.getSupportFragmentManager().getFragments().get(0);
        // Position 0 is photo 2, since the gallery lists the newest first.
        page.onItemClick(grid, grid.getAdapter().getView(0, null, grid), 0, 2);
        // A single tap in this pick mode ends the gallery with its result.
        assertTrue(gallery.isFinishing());
        // Delivers the gallery's result code and intent to the crop screen as if the gallery had
        // returned.
        shadowOf(crop).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        final RecyclerView list = (RecyclerView) crop.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3); // the photo is read off the UI thread
        click(crop, R.id.btn_cut_done);
        assertEquals(photoUri(2), PicActivity.videoProject.getPicPart(1).getUri());
        // The added photo takes the 100 ms set for all photos, not the 2000 ms default.
        assertEquals(100, PicActivity.videoProject.getPicPart(1).getLengthInTime());
    }
}
