/*
 * Previews a picture over a chosen background inside a box of a given aspect ratio, and renders
 * the final composite bitmap. A GPUImageView shows the background: either the picture itself
 * through a group of the scaled NoFilter followed by a Gaussian blur, or a background resource
 * image through the scaled NoFilter alone. An ImageView on top shows the sharp picture, and both
 * views are sized by setBgScale. Most updates to the GPU image are posted with a 100 ms delay on
 * the main-thread Handler. getResult repeats the layout in bitmap space: the background is
 * center-cropped to fill the box and the picture is fitted and centered.
 */
package ir.velderex.editfilm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.activity.SysConfig;
import ir.velderex.editfilm.resources.BgImageManager;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.filter.blur.StackBlur;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class SizeView extends FrameLayout {

    private GPUImageView gpuImageView;

    /**
     * Box size in pixels computed by setBgScale; changeScale reads it.
     */
    private float bgWidth = 0;
    private float bgHeight = 0;
    private float imageScale;
    /**
     * Box width/height ratio; getResult also uses it to derive the output height.
     */
    private float bgScale;
    private Bitmap bgResBitmap;
    private Bitmap imageBitmap;
    private BackgroundRes backgroundRes;

    /**
     * The group runs noFilter before the blur, so changeScale's transform is applied before
     * blurring.
     */
    private GPUImageGaussianBlurFilter blurFilter;
    private GPUImageNoFilter noFilter;
    private GPUImageFilterGroup groupFilter;
    private ImageView topImage;
    private Handler              handler = new Handler();

    public SizeView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public SizeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        LayoutInflater layoutInflater  =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_size,this,true);

        gpuImageView = (GPUImageView) findViewById(R.id.gpu_image_view);

        blurFilter = new GPUImageGaussianBlurFilter(6f);
        noFilter = new GPUImageNoFilter();

        groupFilter = new GPUImageFilterGroup();
        groupFilter.addFilter(noFilter);
        groupFilter.addFilter(blurFilter);
        gpuImageView.setFilter(groupFilter);

        topImage = (ImageView) findViewById(R.id.top_image);

    }

    /**
     * In init mode, resets the background to resource 0 of BgImageManager and the box to 1:1, then
     * loads the picture into the GPU view 100 ms later.
     */
    public void setImageBitmap(Bitmap bitmap, boolean iniMode) {
        imageBitmap = bitmap;
        topImage.setImageBitmap(bitmap);
        if (iniMode) {
            backgroundRes = (BackgroundRes) BgImageManager.getInstance(getContext()).getRes(0);//需要从0开始？
            imageScale = 1;
            setBgScale(imageScale);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gpuImageView.setImage(imageBitmap);
                }
            }, 100);
        }
    }


    /**
     * Fits a box of ratio bsc inside the view. Example: view 1080x1440 (vs 0.75) and bsc 1, so vs
     * < bsc: width 1080, height 1080/1 = 1080. With bsc 0.5 instead, vs > bsc: height 1440, width
     * 720.
     */
    public void setBgScale(float bsc) {
        bgScale = bsc;
        float vs = (float) getWidth() / getHeight();
        if (vs > bsc) {
            bgHeight = getHeight();
            bgWidth = getHeight() * bgScale;
        } else if (vs < bsc) {
            bgWidth = getWidth();
            bgHeight = getWidth() / bgScale;
        } else {
            bgWidth = getWidth();
            bgHeight = getHeight();
        }


        RelativeLayout.LayoutParams layoutParams;

        layoutParams = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        layoutParams.width = Math.round(bgWidth);
        layoutParams.height = Math.round(bgHeight);
        gpuImageView.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        layoutParams.width = Math.round(bgWidth);
        layoutParams.height = Math.round(bgHeight);
        topImage.setLayoutParams(layoutParams);

        // After resizing, reloads the bitmap behind the current background (the picture for blur,
        // otherwise the resource bitmap) and recomputes its scale; nothing is reloaded if that
        // bitmap is null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (backgroundRes instanceof BlurBackgroundRes) {

                    if (imageBitmap != null) {
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(imageBitmap);
                        changeScale(imageBitmap);
                    }
                } else {
                    if (bgResBitmap != null) {
                        gpuImageView.mGPUImage.deleteImage();
                        gpuImageView.setImage(bgResBitmap);
                        changeScale(bgResBitmap);
                    }
                }
            }
        }, 100);

    }


    /**
     * 改变背景时候更新
     *
     * @param bgRes
     */
    public void changeBackground(BackgroundRes bgRes) {
        // A blur resource is only recorded, and setBlurBgGPUImage applies it. Any other resource
        // loads its bitmap now and, 100 ms later, is shown through noFilter alone, which takes the
        // blur out of the chain.
        backgroundRes = bgRes;
        if(bgRes instanceof BlurBackgroundRes){
            return;
        }
        bgResBitmap = bgRes.getLocalImageBitmap();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bgResBitmap != null) {
                    gpuImageView.mGPUImage.deleteImage();
                    gpuImageView.setImage(bgResBitmap);
                    gpuImageView.setFilter(noFilter);
                    changeScale(bgResBitmap);
                }
            }
        }, 100);
    }

    /**
     * Runs at once, not posted; it records resource 0 as the background and puts the picture back
     * through the blur group, and it does nothing when no picture is set.
     */
    public void setBlurBgGPUImage(){
        if(imageBitmap!=null){
            backgroundRes = (BackgroundRes) BgImageManager.getInstance(getContext()).getRes(0);//需要从0开始？
            gpuImageView.mGPUImage.deleteImage();
            gpuImageView.setImage(imageBitmap);
            gpuImageView.setFilter(groupFilter);
            changeScale(imageBitmap);
        }
    }

    /**
     * Builds a uniform scale from a fresh identity matrix on each call, so factors never compound.
     * Example: box 1080x1080 (bgScale 1) and a 2000x1000 bitmap (ratio 2): vs < images, so motchs
     * = 1080/2000 = 0.54, nowh = 540 and gg = 1080/540 = 2, applied to x and y.
     */
    private void changeScale(Bitmap bitmap) {
        float[] mm = new float[]{1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f};
        float gg = 1f;


        noFilter.setTransform(mm);
        float images = (float) bitmap.getWidth() / bitmap.getHeight();
        float vs = bgScale;
        if (vs < images) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float motchs = bgWidth / w;
            float nowh = h * motchs;
            float diffs = bgHeight / nowh;
            gg = diffs;
            Matrix.scaleM(mm, 0, gg, gg, 1);
        } else {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float motchs = bgHeight / h;
            float nowh = w * motchs;
            float diffs = bgWidth / nowh;
            gg = diffs;
            Matrix.scaleM(mm, 0, gg, gg, 1);
        }
        noFilter.setTransform(mm);
    }

    /**
     * Recycles the picture passed to setImageBitmap as well as the resource bitmap, so neither may
     * be used after this, including through topImage.
     */
    public void release(){
        if(bgResBitmap!=null&&!bgResBitmap.isRecycled()){
            bgResBitmap.recycle();
        }
        bgResBitmap = null;
        if(imageBitmap!=null&&!imageBitmap.isRecycled()){
            imageBitmap.recycle();
        }
        imageBitmap = null;
    }

    /**
     * With flag set, a blurred copy of bmp is the background; otherwise the current resource
     * bitmap is used, and if that is null no background is drawn.
     */
    public Bitmap getResult(Bitmap bmp, boolean flag) {
        Bitmap inputFile = bmp;
        Bitmap backFile = null;
        if(flag){
            backFile = getBlurBackground(0.5f, inputFile);
        } else{
            backFile = bgResBitmap;

        }


        float ibs = 1;
        if (inputFile != null) {
            ibs = (float) inputFile.getWidth() / inputFile.getHeight();
        }

        float obs = 1;
        if (backFile != null) {
            obs = (float) backFile.getWidth() / backFile.getHeight();
        }



        // Output width comes from SysConfig and height follows the box ratio; e.g. width 1080 with
        // bgScale 0.75 gives height 1440.
        int maxw = SysConfig.getImageQuality();
        int maxh = Math.round(maxw / bgScale);

        Bitmap comFile = null;
        // On allocation failure it retries at half size, then at a fixed 100x100 whatever the
        // ratio, and returns null if all three tries fail.
        try {
            comFile = Bitmap.createBitmap(maxw, maxh, Bitmap.Config.RGB_565);
        } catch (Exception | OutOfMemoryError err) {
            err.printStackTrace();
            try {
                comFile = Bitmap.createBitmap(maxw / 2, maxh / 2, Bitmap.Config.RGB_565);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    comFile = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
                } catch (Exception | OutOfMemoryError er) {
                    er.printStackTrace();
                    return null;
                }
            }
        }


        if (comFile == null) {
            return null;
        }


        Canvas canvas = new Canvas(comFile);
        if (backFile != null && !backFile.isRecycled()) {//画背景
            int backl = 0;
            int backr = backFile.getWidth();
            int backt = 0;
            int backb = backFile.getHeight();

            // Center-crops the background to the output ratio. Example: 1000x1000 source (obs 1),
            // output 1080x1440: obs >= bgScale, so ws = 1000/1440*1080 = 750, sub = 250, and
            // columns 125 to 875 are kept.
            if (obs < bgScale) {
                float hs = maxh * (backFile.getWidth() / (float) maxw);
                int sub = (int) (backFile.getHeight() - hs);
                backt = sub / 2;
                backb = (int) (sub / 2 + hs);

            } else {
                float ws = (float) backFile.getHeight() / maxh * maxw;
                int sub = (int) (backFile.getWidth() - ws);
                backl = sub / 2;
                backr = (int) (sub / 2 + ws);
            }
            Rect backSrc = new Rect(backl, backt, backr, backb);
            RectF backDst = new RectF(0, 0, maxw, maxh);
            canvas.drawBitmap(backFile, backSrc, backDst, null);
        }

        // Fits the picture inside the output. Example: 2000x1000 input (ibs 2) in 1080x1440:
        // bgScale < ibs, so it is 1080x540, drawn at offsetY = (1440-540)/2 = 450.
        float isw = maxw;
        float ish = maxh;
        if (bgScale > ibs) {
            ish = maxh;
            isw = ish * ibs;
        } else if (bgScale < ibs) {
            isw = maxw;
            ish = isw / ibs;
        } else {
            isw = maxw;
            ish = maxh;
        }
        if (inputFile != null) {
            float offsetX = (maxw - isw) / 2;
            float offsetY = (maxh - ish) / 2;
            RectF Dst = new RectF(offsetX, offsetY, offsetX + isw, offsetY + ish);
            Rect src = new Rect(0, 0, inputFile.getWidth(), inputFile.getHeight());
            canvas.drawBitmap(inputFile, src, Dst, null);
        }
        return comFile;
    }

    /**
     * Shrinks the bitmap with BitmapUtils.scaleBitmap(200, 200) and returns null if that runs out
     * of memory. It then blurs with radius (int)(bf*55), e.g. 0.5 gives 27, and bf 0 skips
     * blurring. If the blur throws, the bitmap is halved in width instead, with one retry. Finally
     * a white wash at alpha 51 of 255 is painted over it.
     */
    public Bitmap getBlurBackground(float bf, Bitmap bitmap) {
        Bitmap picBitmap = null;
        try {
            picBitmap = BitmapUtils.scaleBitmap(bitmap, 200, 200);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
        if (bf != 0 && picBitmap != null) {
            int f = (int)(bf * 55);
            try {
                picBitmap = StackBlur.stackBlur(picBitmap, f, true);
            }catch (Exception e){
                try {
                    picBitmap = BitmapUtils.scaleBitmap(picBitmap,picBitmap.getWidth()/2);
                }catch (Exception ee){
                    try {
                        picBitmap = BitmapUtils.scaleBitmap(picBitmap,picBitmap.getWidth()/2);
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                }
            }

        }

        if (picBitmap != null && !picBitmap.isRecycled()) {
            new Canvas(picBitmap).drawColor(Color.argb(51, 255, 255, 255));
        }


        return picBitmap;

    }

}
