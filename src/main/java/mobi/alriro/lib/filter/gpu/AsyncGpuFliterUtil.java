/*
 * Runs a GPU filter over a bitmap offscreen and returns the rendered copy, or the input if
 * rendering fails. The main filter method sets normal rotation on two-input filters, including
 * each member of a group. It then renders the bitmap into a pixel buffer, reads the result back
 * and releases the renderer and buffer. recycleTexture separately frees texture bitmaps held by
 * two-input filters.
 */
package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;

import java.util.List;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * GPU filter
 *
 */
public class AsyncGpuFliterUtil {

    /**
     * Renders the bitmap through the filter into a new bitmap; destroys the filter afterwards
     * when asked to. Returns the input bitmap if rendering fails.
     */
    public static Bitmap filter(Bitmap processImg,
                                GPUImageFilter filter, boolean recylceBitmapWhenFinish) {
        // Invalid input is handed back as is, without touching or destroying the filter.
        if (filter == null || processImg == null || processImg.isRecycled()) {
            return processImg;
        }

        PixelBuffer pixelBuffer = null;
        GPUImageRenderer mRenderer = null;
        Bitmap mOutBitmap = null;
        try {
            filterSetRotation(filter);
            // Each group member gets the rotation setting too, since the call above sets it only
            // when the group is itself a two-input filter.
            if (filter instanceof GPUImageFilterGroup) {
                List<GPUImageFilter> fl = ((GPUImageFilterGroup) filter).getFilters();
                for (int i = 0; i < fl.size(); i++) {
                    filterSetRotation(fl.get(i));
                }
            }
            mRenderer = new GPUImageRenderer(filter);
            mRenderer.setImageBitmap(processImg, false);
            mRenderer.setRotation(Rotation.NORMAL, false, true);

            // The offscreen buffer is sized to the input width and height.
            pixelBuffer = new PixelBuffer(processImg.getWidth(), processImg.getHeight());
            pixelBuffer.setRenderer(mRenderer);
            //此处会处理好旋转之后的bitmap,这个bitmap必须自己回收
            mOutBitmap = pixelBuffer.getBitmap();
            mRenderer.deleteImage();
            pixelBuffer.destroy();
            // already released, so the cleanup below must not release them again
            mRenderer = null;
            pixelBuffer = null;
            if (recylceBitmapWhenFinish) {
                filter.destroy();
            }
            return mOutBitmap;
        } catch (Throwable e) {

        }
        // Reached only when rendering threw; it releases whatever was created before the failure
        // and returns the output if it was already read.
        try {
            if (recylceBitmapWhenFinish) {
                filter.destroy();
            }
            if (mRenderer != null) {
                mRenderer.deleteImage();
            }
            if (pixelBuffer != null) {
                pixelBuffer.destroy();
            }
            if (mOutBitmap != null) {
                return mOutBitmap;
            }
        } catch (Throwable e) {

        }

        // Falls back to the unfiltered input when no output bitmap was produced.
        return processImg;
    }


    public static Bitmap filter(Bitmap processImg, final GPUImageFilter mGPUImageFilter) {
        if (mGPUImageFilter == null || processImg == null || processImg.isRecycled()) {
            return processImg;
        }
        // Passes true, so the filter is destroyed after this call, on both the success and failure
        // paths.
        return filter(processImg, mGPUImageFilter, true);
    }

    /**
     * Recycles the texture bitmap of a two-input filter, or of each two-input member of a group,
     * and stops at the first member whose bitmap is null or already recycled.
     */
    public static void recycleTexture(GPUImageFilter f) {
        if (f instanceof GPUImageFilterGroup) {
            List<GPUImageFilter> fs = ((GPUImageFilterGroup) f).getFilters();
            for (GPUImageFilter ff : fs) {
                if (ff instanceof GPUImageTwoInputFilter) {
                    Bitmap bitmap = ((GPUImageTwoInputFilter) ff)
                            .getTextureBitmap();
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    bitmap.recycle();
                }
            }
        } else {
            if (f instanceof GPUImageTwoInputFilter) {
                Bitmap bitmap = ((GPUImageTwoInputFilter) f).getTextureBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                bitmap.recycle();
            }
        }
    }

    /**
     * Only two-input filters get the rotation set; other filters are left untouched.
     */
    public static void filterSetRotation(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setRotation(Rotation.NORMAL, false, true);
        }
    }

}
