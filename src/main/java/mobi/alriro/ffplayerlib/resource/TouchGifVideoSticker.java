/*
 * Plays an animated GIF as a movable sticker on video frames. The constructor reads the frame
 * count and total duration from the GifDrawable and derives a wait per frame. Both draw paths turn
 * the time elapsed since startTime into a frame index, and decode a fresh bitmap only when that
 * index changes. Placement comes from the interpolated matrix and touch path inherited from
 * TouchVideoSticker. release frees the drawable, while the memento methods save and restore
 * timing, canvas size, type fields, location states and the touch path; the drawable is not part
 * of the memento.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchGifVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 支持对面板素材的操作，可以移动，放大，缩小，旋转
 */
public class TouchGifVideoSticker extends TouchVideoSticker {
    private GifDrawable gifDrawable;
    /**
     * Index of the frame currently held in stickerBmp; it starts at 0 to match the frame the
     * constructor decodes.
     */
    private int gifCurrentIndex = 0;
    private int gifNumber;//图片个数
    private long gifDuration;//动画时间
    private double waitGifFrameTime;//gif图等待得一帧时间
    private double waitVideoFrameTime;//需要用到得视频得一帧时间

    public TouchGifVideoSticker(Context context){
        super(context);
    }
    public TouchGifVideoSticker(Context context, GifDrawable drawable) {
        super(context);

        gifDrawable = drawable;
        gifDuration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        // A long divided by an int is integer division before widening to double, so 1000 over 3
        // frames gives 333.0 per frame.
        waitGifFrameTime = gifDuration/gifNumber;
        // Frame 0 is decoded up front so the sticker has a bitmap before the first draw.
        stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
    }

    @Override
    public void draw(Canvas canvas, long timeUs) {
        // Outside the [startTime, endTime] window nothing is drawn and the cached frame is kept.
        if ((startTime > timeUs) || timeUs > endTime) {
            //小贴纸的显示时间范围
            return;
        }
        if (isShowAlphaAnim) {
            fadingAlpha(timeUs);
        } else {
            mShowAlpha = 255;
        }

        mPaint.setAlpha(mShowAlpha);

        // 得到矩阵
        Matrix m;
        // With isChangeLocation set, the previous location state's matrix is used as is, with no
        // interpolation and no touch-path offset. When there is no such state, m is null and the
        // frame is skipped below.
        if (isChangeLocation){
            //固定位置
            StickerShowState preState =  getPreviousStickerLocation(timeUs);
            m = preState==null?null:preState.matrix;
        }else{
            m = getShowMatrix(timeUs);
        }

        // Elapsed time is divided by the rounded frame wait and wrapped by the frame count. With a
        // wait of 100, elapsed 1250 and 10 frames, 12 % 10 gives frame 2, so the animation loops
        // for as long as the sticker is shown.
        int index = (int) ((timeUs - startTime)/Math.round(waitGifFrameTime)) % gifNumber;
        if(gifDrawable == null){
            return;
        }
        // The old bitmap is recycled before the new frame replaces it, because seekToFrameAndGet
        // returns a separate bitmap on each call. When the index is unchanged, the cached frame is
        // reused.
        if(index != gifCurrentIndex){
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = index;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }

        if (stickerBmp != null && !stickerBmp.isRecycled() && m != null) {
            canvas.drawBitmap(stickerBmp, m, mPaint);
            if (isShowBorder) {
                //画边界线
                drawBorder(canvas, m, stickerBmp.getWidth(), stickerBmp.getHeight());
            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long timeUs) {
        if ((startTime > timeUs) || timeUs > endTime) {
            //小贴纸的显示时间范围
            return;
        }
        // Unlike draw, the fade is applied here whatever isShowAlphaAnim says.
        fadingAlpha(timeUs);

        mPaint.setAlpha(mShowAlpha);

        // 得到矩阵
        Matrix m = getShowMatrix(timeUs);

        int index = (int) ((timeUs - startTime)/Math.round(waitGifFrameTime)) % gifNumber;//当前应该显示得索引
        if(gifDrawable == null){
            return;
        }
        if(index != gifCurrentIndex){
            //重新取一个图片

            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
            }
            gifCurrentIndex = index;
            stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
        }

        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            // The matrix is scaled by the target canvas width over canvasWidth, so canvasWidth 540
            // drawn into a 1080-wide canvas gives a scale of 2.
            Matrix newMatrix = new Matrix(m);
            //画出来
            float scale = (float) canvas.getWidth()/canvasWidth;
            newMatrix.postScale(scale,scale);
            canvas.drawBitmap(stickerBmp, newMatrix, mPaint);
        }
    }

    @Override
    public void release() {
        super.release();
        // The GIF is recycled at most once. Nulling the field makes both draw methods return
        // before any further decode.
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
        gifDrawable = null;
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }

    public long getGifDuration() {
        return gifDuration;
    }

    @Override
    public TouchGifVideoStickerMemento createMemento(){
        TouchGifVideoStickerMemento touchGifVideoStickerMemento = new TouchGifVideoStickerMemento();
        touchGifVideoStickerMemento.setStartTime(startTime);
        touchGifVideoStickerMemento.setEndTime(endTime);

        touchGifVideoStickerMemento.setCanvasWidth(canvasWidth);
        touchGifVideoStickerMemento.setCanvasHeight(canvasHeight);
        touchGifVideoStickerMemento.setTouchType(touchType);
        touchGifVideoStickerMemento.setImageType(imageType);
        touchGifVideoStickerMemento.setSrcFilePath(srcFilePath);

        //位置状态
        for(StickerShowState state:locationList){
            touchGifVideoStickerMemento.addLocationMemento(state.createMemento());
        }
        //移动路径
        if(touchPathMap!=null){
            for(Map.Entry<Long,PointF> entry:touchPathMap.entrySet()){
                touchGifVideoStickerMemento.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
            }
        }

        return touchGifVideoStickerMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento){
        if(memento instanceof TouchGifVideoStickerMemento){
            TouchGifVideoStickerMemento touchGifVideoStickerMemento = (TouchGifVideoStickerMemento) memento;
            startTime = touchGifVideoStickerMemento.getStartTime();
            endTime =touchGifVideoStickerMemento.getEndTime();
            canvasWidth = touchGifVideoStickerMemento.getCanvasWidth();
            canvasHeight =touchGifVideoStickerMemento.getCanvasHeight();

            touchType = touchGifVideoStickerMemento.getTouchType();
            imageType = touchGifVideoStickerMemento.getImageType();
            srcFilePath = touchGifVideoStickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> locationMementos = touchGifVideoStickerMemento.getLocationMementos();
            locationList.clear();
            for(StickerShowStateMemento memento1:locationMementos){
                StickerShowState state = new StickerShowState();
                state.restoreFromMemento(memento1);
                locationList.add(state);
            }
            touchPathMap.clear();
            if(touchGifVideoStickerMemento.getStickerPoints()!=null){
                for(TouchVideoStickerMemento.StickerPoint point:touchGifVideoStickerMemento.getStickerPoints()){
                    touchPathMap.put(point.time,new PointF(point.x,point.y));
                }
            }
        }
    }

}
