package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.KeyEvent;
import android.view.MotionEvent;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import android.widget.EditText;
import android.widget.GridView;
import java.time.Duration;
import ir.velderex.editfilm.resources.FilterItemMananger;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import android.widget.SeekBar;

import ir.velderex.editfilm.resources.BgImageManager;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velderex.editfilm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The slideshow flow as the app joins it: home -> pick photos -> crop -> edit, on real JPEGs served by MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicFlowTest {

    static final File[] PHOTOS = new File[2];

    /** MediaStore's images: the photos the test writes, newest first, opened as files. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = PHOTOS.length; id >= 1; id--) {
                if (uri.getLastPathSegment().matches("\\d+") && !uri.getLastPathSegment().equals("" + id)) {
                    continue;
                }
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(MediaStore.Images.ImageColumns._ID, id);
                row.add(MediaStore.Images.ImageColumns.DATA, PHOTOS[id - 1].getPath());
                row.add(MediaStore.Images.ImageColumns.DATE_ADDED, id);
                row.add(MediaStore.Images.ImageColumns.SIZE, PHOTOS[id - 1].length());
                row.add(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(PHOTOS[Integer.parseInt(uri.getLastPathSegment()) - 1],
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static Uri photoUri(int id) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void writePhotos() throws Exception {
        // a fresh process: no project on the crop screen, drafts kept in this test's storage
        setStatic(CropPicActivity.class, "videoProject", null);
        setStatic(CropPicActivity.class, "allDurTime", 2000L);
        setStatic(ProjectDraftManager.class, "draftManager", null);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dcim.mkdirs();
        int[][] sizes = {{640, 480}, {300, 500}};
        for (int i = 0; i < PHOTOS.length; i++) {
            PHOTOS[i] = new File(dcim, "photo" + (i + 1) + ".jpg");
            Bitmap bmp = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
            bmp.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            FileOutputStream out = new FileOutputStream(PHOTOS[i]);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    /** Opens the crop screen on photos 1 and 2 and waits until their pictures are loaded into the project. */
    static CropPicActivity openCrop() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(photoUri(1).toString());
        uris.add(photoUri(2).toString());
        Intent intent = new Intent().putStringArrayListExtra("uris", uris);
        CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) crop.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return crop;
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropSetsEachPhotoAndTheCanvasAndHandsTheProjectOn() throws Exception {
        CropPicActivity crop = openCrop();
        RecyclerView list = (RecyclerView) crop.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount()); // two photos and the add button

        // all photos 3 s long
        click(crop, R.id.crop_time_bottom_btn);
        ((SeekBar) crop.findViewById(R.id.pic_duration_seek_bar)).setProgress(30);
        click(crop, R.id.btn_crop_time_ok);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the second photo: rotated, mirrored, 1.5 s, copied
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bg_icon_image).performClick();
        click(crop, R.id.crop_selected_rotate_btn);
        click(crop, R.id.crop_selected_mirror_btn);
        click(crop, R.id.crop_selected_time_btn);
        ((SeekBar) crop.findViewById(R.id.pic_duration_seek_bar)).setProgress(15);
        click(crop, R.id.btn_crop_time_ok);
        click(crop, R.id.crop_selected_copy_btn);
        click(crop, R.id.crop_selected_ok_btn);
        // a 16:9 canvas on the second background
        click(crop, R.id.crop_scale_bottom_btn);
        click(crop, R.id.btn_canvas_169);
        click(crop, R.id.btn_crop_bg_ok);
        click(crop, R.id.crop_scale_bg_btn);
        RecyclerView backgrounds = (RecyclerView) crop.findViewById(R.id.bg_recyclerview);
        backgrounds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        backgrounds.layout(0, 0, 1080, 200);
        backgrounds.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_img).performClick();
        click(crop, R.id.btn_crop_bg_ok);

        click(crop, R.id.btn_cut_done);
        Intent toEdit = shadowOf(crop).getNextStartedActivity();
        assertEquals(PicActivity.class.getName(), toEdit.getComponent().getClassName());
        ProjectData project = PicActivity.videoProject;
        assertTrue(project.isSlideshow());
        assertEquals(3, project.getPicPartCount());
        PicPart first = project.getPicPart(0);
        assertEquals(photoUri(1), first.getUri());
        assertEquals(640, first.getBmpWidth());
        assertEquals(480, first.getBmpHeight());
        assertEquals(3000, first.getLengthInTime());
        for (int i = 1; i < 3; i++) {
            PicPart second = project.getPicPart(i);
            assertEquals(photoUri(2), second.getUri());
            assertEquals(90, second.getRotate());
            assertTrue(second.isMirror());
            assertEquals(1500, second.getLengthInTime());
        }
        assertEquals(6000, project.getDuration());
        assertEquals(16f / 9f, project.getVideoScale(), 0.001f);
        assertSame(BgImageManager.getInstance(crop).getRes(1), project.getBackground());
        // the draft holds the project as it was handed on
        ProjectMemento saved = ProjectDraftHolder.GetProjectDraft().getNowMemento();
        assertEquals(3, saved.getPicPartMementos().size());
        assertEquals(6000, saved.getDuration());
        assertEquals(16f / 9f, saved.getVideoScale(), 0.001f);
    }

    static void longPress(View item, long heldMs) throws InterruptedException {
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
        Thread.sleep(heldMs); // the player plays while the finger is down
        shadowOf(Looper.getMainLooper()).idle();
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View item(android.app.Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void editAddsFiltersFramesTextAndLeavingSavesTheDraft() throws Exception {
        CropPicActivity crop = openCrop();
        click(crop, R.id.btn_cut_done);
        Intent toEdit = shadowOf(crop).getNextStartedActivity();
        PicActivity edit = Robolectric.buildActivity(PicActivity.class, toEdit).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the player starts after 500 ms
        ProjectData project = PicActivity.videoProject;
        assertEquals(4000, project.getDuration());

        click(edit, R.id.btn_effect);
        longPress(item(edit, R.id.filter_list, 0), 300);
        click(edit, R.id.btn_share); // closes the filter bar
        assertEquals(1, project.getFilterPartCount());
        FilterPart filter = project.getFilterPart(0);
        assertEquals(((FilterRes) FilterItemMananger.getInstance(edit).getRes(0)).getGpuFilterType(), filter.getFilterType());
        assertEquals(0, filter.getStartTime());
        assertTrue(filter.getEndTime() > 0 && filter.getEndTime() <= 4000);

        click(edit, R.id.btn_frame);
        longPress(item(edit, R.id.frame_list, 1), 300); // a GIF frame
        click(edit, R.id.btn_share);
        assertEquals(1, project.getFramePartCount());

        click(edit, R.id.btn_text);
        EditTextDialog text = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.edit_text)).setText("Hello");
        text.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, project.getStickers().size());
        assertTrue(project.getStickers().get(0) instanceof AnimTextSticker);

        // back out: text style, sticker editing, the edit screen, then the crop screen keeping the draft
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 3; i++) {
            edit.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        }
        assertTrue(edit.isFinishing());
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), back.getComponent().getClassName());
        String draftName = ProjectDraftHolder.GetProjectDraft().getDraftName();
        crop = Robolectric.buildActivity(CropPicActivity.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        crop.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        final CropPicActivity leaving = crop;
        waitFor(leaving::isFinishing);

        ProjectDraftManager.getInstance().searchNativeDrafts();
        ProjectDraft draft = ProjectDraftManager.getInstance().getDraft(0);
        assertEquals(draftName, draft.getDraftName());
        ProjectData reopened = new ProjectData();
        reopened.restoreFromMemento(draft.getNowMemento());
        assertEquals(2, reopened.getPicPartCount());
        assertEquals(filter.getEndTime(), reopened.getFilterPart(0).getEndTime());
        assertEquals(1, reopened.getFramePartCount());
        assertEquals(1, reopened.getStickers().size());
        assertTrue(reopened.getStickers().get(0) instanceof AnimTextSticker);
    }

    @Test
    public void pickedPhotosGoToTheCropScreenInTheOrderTapped() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_pic).performClick();
        Intent toGallery = shadowOf(home).getNextStartedActivity();
        GalleryPicActivity gallery = Robolectric.buildActivity(GalleryPicActivity.class, toGallery).setup().get();

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount()); // "all" and DCIM/Camera
        final GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        GalleryFragment page = (GalleryFragment) gallery.getSupportFragmentManager().getFragments().get(0);
        page.onItemClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1);
        page.onItemClick(grid, grid.getAdapter().getView(0, null, grid), 0, 2);

        gallery.findViewById(R.id.gallery_next).performClick();
        Intent toCrop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), toCrop.getComponent().getClassName());
        ArrayList<String> uris = toCrop.getStringArrayListExtra("uris");
        assertEquals(2, uris.size());
        assertEquals(photoUri(1).toString(), uris.get(0));
        assertEquals(photoUri(2).toString(), uris.get(1));
        assertTrue(gallery.isFinishing());
    }
}
