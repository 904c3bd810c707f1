/*
 * Lets the user cut part of a photo out as a DIY sticker, either by drawing a lasso or by picking
 * a preset shape. onCreate wires the buttons, then loads the photo from the "uri" extra through
 * BitmapCropUtil under a progress dialog and hands the bitmap to the CutoutLayout. The done button
 * only saves when the cutout is not empty. saveSticker writes the cut bitmap as a PNG, wraps it in
 * an ImgStickerRes, and puts it alone in the static StickerSwap.resList. It then finishes with
 * RESULT_CUTOUT, so the caller must read that list only after seeing this code.
 */
package ir.velderex.editfilm.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.StickerSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import mobi.alriro.cutoutlayout.shape.ShapeManager;
import mobi.alriro.cutoutlayout.view.CutoutView;
import mobi.alriro.cutoutlayout.widget.CutoutLayout;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.cutoutlayout.widget.shape.ShapeAdapter;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.appinfo.PackageNames;
import mobi.alriro.lib.bitmap.BitmapCropListener;
import mobi.alriro.lib.bitmap.BitmapCropUtil;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * Makes a DIY sticker: cut a part out of the photo "uri" (lasso or shape), save it in the DIY sticker
 * folder, hand it on in StickerSwap.resList and finish with result code 4097.
 */
public class CutoutActivity extends FragmentActivityTemplate {
    /**
     * The caller reads StickerSwap.resList only on this code. Every other way out leaves the
     * RESULT_CANCELED set in onCreate.
     */
    public static final int RESULT_CUTOUT = 4097;

    private CutoutLayout cutoutLayout;
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        // This is set before anything can fail, so back, a failed load or any finish other than
        // saveSticker reports canceled.
        setResult(RESULT_CANCELED);

        cutoutLayout = (CutoutLayout) findViewById(R.id.cutout_layout);
        doneButton = findViewById(R.id.btn_done);
        // Lasso drawing is the starting mode. The first pointer move shows the done button through
        // the listener below.
        cutoutLayout.setDraw(true);
        cutoutLayout.setOnPointerMoveListener(new CutoutView.OnPointerMoveListener() {
            @Override
            public void pointerMove() {
                doneButton.setVisibility(View.VISIBLE);
            }
        });

        CutoutShapeLayout shapeLayout = (CutoutShapeLayout) findViewById(R.id.cutout_shape_layout);
        shapeLayout.setOnShapeClickListener(new ShapeAdapter.ItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                WBImageRes shape = (WBImageRes) ShapeManager.getInstance(CutoutActivity.this).getRes(position);
                // the shape paths are numbered from 1 (shape/path/1.xml)
                cutoutLayout.setCutoutBitmap(shape.getLocalImageBitmap(), position + 1);
                // Shape mode stays on until btn_draw switches drawing back on.
                cutoutLayout.setDraw(false);
                doneButton.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutoutLayout.setDraw(true);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cutout saves nothing and leaves the screen open.
                if (!cutoutLayout.isCutoutEmpty()) {
                    saveSticker();
                }
            }
        });

        // The dialog stays up until the crop listener runs, and the listener dismisses it whether
        // or not a bitmap came back.
        showProcessDialog();
        // The photo is loaded at SysConfig.getImageQuality(). A null bitmap in the listener means
        // it could not be read, and the screen closes.
        BitmapCropUtil.crop(this, Uri.parse(getIntent().getStringExtra("uri")), SysConfig.getImageQuality(), new BitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                dismissProcessDialog();
                if (bitmap == null) {
                    Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                cutoutLayout.setEditBitmap(bitmap);
                // Posted, so setLocationParam runs after the layout has measured with the new
                // bitmap rather than before it.
                cutoutLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        cutoutLayout.setLocationParam(CutoutActivity.this);
                    }
                });
            }
        });
    }

    /**
     * The one timestamp names the file diy_<millis>.png and is also stored as the add time, so
     * both always agree.
     */
    private void saveSticker() {
        Bitmap result = cutoutLayout.getResultBitmap();
        long time = System.currentTimeMillis();
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + PackageNames.mapPackageName(getPackageName()) + "/diySticker");
        File file = new File(dir, "diy_" + time + ".png");
        try {
            // A folder that cannot be made is turned into an IOException, so it takes the same
            // log-and-toast path as a failed write.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the stream even when compress throws.
            try {
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("CutoutActivity", "cannot save the sticker", e);
            Toast.makeText(RightVideoApplication.context, "The sticker cannot be saved!", Toast.LENGTH_LONG).show();
            return;
        } finally {
            // The bitmap is recycled on success and on failure alike, so nothing below may touch
            // it.
            result.recycle();
        }

        String path = file.getAbsolutePath();
        ImgStickerRes res = new ImgStickerRes();
        res.setContext(getApplicationContext());
        res.setName(file.getName());
        res.setImageType(WBRes.LocationType.CACHE);
        // The image and the icon point at the same full-size PNG.
        res.setImageFileName(path);
        res.setIconFileName(path);
        res.setGroupName("diySticker");
        // The sticker starts at a sixth of the screen width; for example, a 720 px wide screen
        // gives 120.
        res.setShowWidth(Math.round(DensityUtil.getScreenWidth(this) / 6.0F));
        res.setAddTime(time);
        // The list is replaced outright by a fresh one-element ArrayList, so any stickers handed
        // on earlier are dropped and the receiver can still modify the list.
        StickerSwap.resList = new ArrayList<>(Collections.singletonList(res));
        setResult(RESULT_CUTOUT);
        finish();
    }
}
