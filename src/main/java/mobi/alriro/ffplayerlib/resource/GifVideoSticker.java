/*
 * Draws an animated GIF sticker over video frames, picking the GIF frame from the time elapsed
 * since the sticker starts and looping through the frames. Both drawing methods share
 * gifCurrentIndex and stickerBmp: a new frame bitmap is fetched only when the computed index
 * changes, and the old one is recycled first. draw uses the edit-time or playback matrix, while
 * drawInBitmapCanvas rescales the playback matrix to the output canvas. After release, the null
 * drawable makes both methods return early.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 类描述：   Gif贴纸
 */

public class GifVideoSticker extends VideoSticker {
    private GifDrawable gifDrawable;
    private int gifCurrentIndex = 0;
    private long gifDuration;//gif动画时间
    private int gifNumber;//gif有多少张帧
    /**
     * Set in the constructor from gifDuration / gifNumber, which divide as integers before the
     * result widens to double. For example, 1000 over 30 frames gives 33, not 33.3; zero frames
     * throw ArithmeticException.
     */
    private double waitGifFrameTime;//获取下一张帧的时间间隔
    private double waitVideoFrameTime;//视频

    public GifVideoSticker(Context context) {
        super(context);
    }

    public GifVideoSticker(Context context, GifDrawable gifDrawable) {
        super(context);
        this.gifDrawable = gifDrawable;
        gifDuration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        waitGifFrameTime = gifDuration / gifNumber;
    }

    @Override
    public void draw(Canvas curCanvas, long time) {
        if (startTime > time || time > endTime) return;
        fadingAlpha(time);
        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = null;
        if (isChangeLocation) {//求可编辑下的旋转，缩放
            StickerShowState stickerShowState = getPreviousStickerLocation(time);
            if (stickerShowState != null) {
                matrix = stickerShowState.matrix;
            }
        } else {//求播放时的缩放，旋转矩阵
            matrix = getShowMatrix(time);
        }

        if (gifDrawable == null) {
            return;
        }
        // Divides the elapsed time by the rounded frame interval and wraps it by the frame count.
        // With interval 33 and 30 frames, 1000 after startTime gives 30, which wraps to frame 0.
        // Because gifCurrentIndex starts at 0, frame 0 is not fetched here until the index has
        // moved away from it; until then, whatever stickerBmp already holds is drawn.
        int index = (int) ((time - startTime) / Math.round(waitGifFrameTime)) % gifNumber;
        if (index != gifCurrentIndex) {
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = index;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }
        // A null matrix skips drawing, but the frame index above has still advanced.
        if (stickerBmp != null && !stickerBmp.isRecycled() && matrix != null) {
            curCanvas.drawBitmap(stickerBmp, matrix, mPaint);
            if (isShowBorder) {
                drawBorder(curCanvas, matrix, stickerBmp.getWidth(), stickerBmp.getHeight());
            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas curCanvas, long time) {
        if (startTime > time || time > endTime) return;
        fadingAlpha(time);
        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = getShowMatrix(time);
        if (gifDrawable == null) {
            return;
        }
        int index = (int) ((time - startTime) / Math.round(waitGifFrameTime)) % gifNumber;
        if (index != gifCurrentIndex) {
            if (stickerBmp!=null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = index;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }
        if(stickerBmp!=null && !stickerBmp.isRecycled()) {
            Matrix matrix2 = new Matrix(matrix);
            // Scales from the preview canvas width to the output canvas width; for example, 540 to
            // 1080 gives 2. Working on a copy leaves the matrix from getShowMatrix unchanged.
            float scale = curCanvas.getWidth() / (float) canvasWidth;
            matrix2.postScale(scale, scale);
            curCanvas.drawBitmap(stickerBmp, matrix2, mPaint);
        }
    }

    @Override
    public void release() {
        super.release();
        if (gifDrawable != null && !gifDrawable.isRecycled())
            gifDrawable.recycle();
        gifDrawable = null;
    }

    public void setWaitVideoFrameTime(double time){
        this.waitVideoFrameTime = time;
    }

    public long getGifDuration() {
        return gifDuration;
    }
}
