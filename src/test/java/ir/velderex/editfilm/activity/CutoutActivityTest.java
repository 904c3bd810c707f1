package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.DiyStickerAssetsManager;
import ir.velderex.editfilm.type.StickerTypeEnum;
import ir.velderex.editfilm.utils.StickerSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mobi.alriro.cutoutlayout.widget.CutoutLayout;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

/**
 * A cut-out DIY sticker, cut where its shape shows, is saved where the DIY tab lists it (with its time in the
 * name), handed on in StickerSwap.resList, and the screen answers 4097.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CutoutActivityTest {

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    @Test
    public void cutOutStickerIsSavedAndHandedOn() throws IOException, InterruptedException {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 10; x < 30; x++) { // the middle of the photo is green
            for (int y = 7; y < 23; y++) {
                bitmap.setPixel(x, y, Color.GREEN);
            }
        }
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent().putExtra("uri", Uri.fromFile(photo).toString());
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        ImageView edit = (ImageView) activity.findViewById(R.id.img_edit);
        // the photo is loaded off the UI thread
        for (int i = 0; i < 400 && edit.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the cut-out area takes the photo's on-screen size a moment after the layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CutoutLayout cutout = (CutoutLayout) activity.findViewById(R.id.cutout_layout);
        assertTrue(cutout.isCutoutEmpty());
        RecyclerView shapes = (RecyclerView) activity.findViewById(R.id.shape_list);
        PicFlowTest.tap(shapes.findViewHolderForAdapterPosition(0).itemView);
        assertFalse(cutout.isCutoutEmpty());
        PicFlowTest.tap(activity.findViewById(R.id.btn_done));

        assertEquals(CutoutActivity.RESULT_CUTOUT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(1, StickerSwap.resList.size());
        ImgStickerRes made = StickerSwap.resList.get(0);
        Bitmap sticker = BitmapFactory.decodeFile(made.getImageFileName());
        // the shape shows in the middle of the photo, and is cut from there
        assertEquals(Color.GREEN, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        // a file whose name holds no time is listed too
        FileOutputStream note = new FileOutputStream(new File(new File(made.getImageFileName()).getParent(), "note"));
        note.write(1);
        note.close();
        DiyStickerAssetsManager diy = new DiyStickerAssetsManager(activity, StickerTypeEnum.DIY);
        ImgStickerRes listed = (ImgStickerRes) diy.getRes(made.getName());
        assertEquals(made.getImageFileName(), listed.getImageFileName());
        assertEquals(made.getAddTime(), listed.getAddTime());
    }
}
