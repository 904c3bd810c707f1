/*
 * Builds a filmstrip image for one video part on a background executor and stores it as a JPEG in
 * ImageFileStore. The number of frames sampled grows with the part's frame count. The constructor
 * queues the first build at once and update queues a rebuild. The listener is called from the
 * executor thread once the file is written. getThumbBitmap reads the file back, release deletes
 * it, and the width getters report the strip size for layout. If the executor is null or shut
 * down, no image is built and the listener is never called.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.file.ImageFileStore;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class PartShowHandler {

    private Context context;

    private VideoPart videoPart;

    private int thumbCount;
    /**
     * These start as dp values; the constructor turns them into pixels through showWidth and
     * showHeight and then shrinks them to 80% for drawing.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    private int showWidth;
    private int showHeight;

    private ExecutorService executorService;

    private String iconFileName; //缩略图文件名

    private LoadListener loadListener;

    public PartShowHandler(Context context, VideoPart videoPart, ExecutorService executorService, LoadListener loadListener) {
        this.context = context;
        this.videoPart = videoPart;
        this.executorService = executorService;
        // The file name comes from toString below, so it follows the video part's own string form.
        iconFileName = "icons" + toString() + "jpg";
        // Under 1000 frames gives 3 thumbs, under 2000 gives 4, under 4000 gives 6 and anything
        // longer gives 8; update repeats the same table.
        if (videoPart.getFrameCount() < 1000) {
            thumbCount = 3;
        } else if (videoPart.getFrameCount() < 2000) {
            thumbCount = 4;
        } else if (videoPart.getFrameCount() < 4000) {
            thumbCount = 6;
        } else {
            thumbCount = 8;
        }

        this.showWidth = DensityUtil.dip2px(context, thumbWidth);
        this.showHeight = DensityUtil.dip2px(context, thumbHeight);
        // At density 2.0, 40 x 50 dp becomes a 80 x 100 px slot, and the drawn image becomes 64 x
        // 80 px.
        thumbWidth = Math.round(showWidth * 0.8f);
        thumbHeight = Math.round(showHeight * 0.8f);

        this.loadListener = loadListener;

        if (executorService != null && (!executorService.isShutdown())) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    //重新计算并生成缩略图
    public void update() {
        if (videoPart.getFrameCount() < 1000) {
            thumbCount = 3;
        } else if (videoPart.getFrameCount() < 2000) {
            thumbCount = 4;
        } else if (videoPart.getFrameCount() < 4000) {
            thumbCount = 6;
        } else {
            thumbCount = 8;
        }

        if (executorService != null && (!executorService.isShutdown())) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    private void drawPart() {
        // RGB_565 takes 2 bytes per pixel, so the 2-byte-per-pixel buf below holds one full frame
        // for copyPixelsFromBuffer.
        Bitmap bmp = Bitmap.createBitmap(thumbWidth * thumbCount, thumbHeight, Bitmap.Config.RGB_565);

        VideoGrabber grabber = videoPart.getSource().getPreviewGrabber();
        if (grabber == null) return;
        int grabWidth = grabber.getImageWidth();
        int grabHeight = grabber.getImageHeight();
        if (grabWidth <= 0 || grabHeight <= 0) {
            return;
        }
        byte[] buf = new byte[grabWidth * grabHeight * 2];
        Bitmap frameBmp = Bitmap.createBitmap(grabWidth, grabHeight, Bitmap.Config.RGB_565);
        // With 1500 frames and 4 thumbs, the step is 375, so frames start, +375, +750 and +1125
        // are sampled.
        int thumbFrameStep = videoPart.getFrameCount() / thumbCount;
        Canvas canvas = new Canvas(bmp);
        float thumbViewRatio = (float) thumbWidth / (float) thumbHeight;

        int grabRotate = grabber.getVideoRotate();
        // A 90 or 270 degree rotation swaps the displayed width and height, so the fit below is
        // measured on the rotated shape.
        if (grabRotate == 90 || grabRotate == 270) {
            grabWidth = frameBmp.getHeight();
            grabHeight = frameBmp.getWidth();
        }

        float scale;
        // Without rotation, the frame is scaled to cover the slot and cut down by the clip. For
        // example, a 1280 x 720 frame in a 64 x 80 slot takes the height ratio 80/720, so its
        // width becomes about 142 px and it is centred with dx of about -39.
        if (thumbViewRatio > (float) grabWidth / (float) grabHeight) {
            if (grabRotate == 90 || grabRotate == 270) {
                scale = (float) thumbHeight / (float) grabWidth;
            } else {
                scale = (float) thumbWidth / (float) grabWidth;
            }
        } else {
            scale = (float) thumbHeight / (float) grabHeight;
        }
        for (int i = 0; i < thumbCount; i++) {
            grabber.setFrameNumber(videoPart.getStartFrame() + thumbFrameStep * i);
            grabber.readFrameToArray(buf);
            frameBmp.copyPixelsFromBuffer(ByteBuffer.wrap(buf));
            Matrix thumbMatrix = new Matrix();
            thumbMatrix.setScale(scale, scale);
            // The image is scaled first, then rotated about the slot centre, then shifted into
            // slot i; the clip keeps any overflow out of the neighbouring slots.
            thumbMatrix.postRotate(grabRotate, thumbWidth / 2, thumbHeight / 2);
            float dx = (thumbWidth - grabWidth * scale) / 2f;
            float dy = (thumbHeight - grabHeight * scale) / 2f;
            thumbMatrix.postTranslate(dx + thumbWidth * i, dy);
            int layId = canvas.save();
            canvas.clipRect(thumbWidth * i, 0, thumbWidth * (i + 1), thumbHeight);
            canvas.drawBitmap(frameBmp, thumbMatrix, null);
            canvas.restoreToCount(layId);
        }
        // Resets the shared preview grabber to frame 0 after sampling.
        grabber.setFrameNumber(0);

        int cornerRadius = DensityUtil.dip2px(context, 2.0f);
        if (!bmp.isRecycled()) {
            // roundCorners may return the same bitmap or a new one, so the source is recycled only
            // when a new one came back.
            Bitmap lastBmp = BitmapUtils.roundCorners(bmp, (float) cornerRadius);
            if (bmp != lastBmp) {
                bmp.recycle();
            }
            bmp = lastBmp;
        }
        if (!frameBmp.isRecycled()) {
            frameBmp.recycle();
        }
        ImageFileStore.saveBitmapJpeg(iconFileName, bmp);
        if (loadListener != null) {
            loadListener.loadedFinish();
        }
    }

    public int getWidth() {
        // The strip's full layout width adds 6 dp to the thumbnails, for example 4 x 80 px + 12 px
        // = 332 px at density 2.0.
        int w4 = DensityUtil.dip2px(context, 6.0f);
        return showWidth * thumbCount + w4;
    }

    public int getContentWidth() {
        return showWidth * thumbCount;
    }

    public int getHeight() {
        return showHeight;
    }

    public Bitmap getThumbBitmap() {
        return ImageFileStore.loadBitmap(iconFileName);
    }

    public double getLengthInTime() {
        return videoPart.getLengthInTime();
    }

    public int getFrameLength() {
        return videoPart.getFrameCount();
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public void release() {
        ImageFileStore.deleteImage(iconFileName);
    }


    @Override
    public String toString() {
        if (videoPart != null) {
            return videoPart.toString();
        }
        return "part_show_handler_def";
    }


    public interface LoadListener {
        void loadedFinish();
    }
}
