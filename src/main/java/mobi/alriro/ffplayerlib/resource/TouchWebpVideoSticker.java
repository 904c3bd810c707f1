/*
 * Plays an animated WebP as a movable sticker through a FrameSequenceHolder built from a file
 * path. createFrameSequence loads the sequence and reads the frame wait, using 100 when that is
 * not positive, and the frame count. It also allocates one ARGB_8888 bitmap that is passed to
 * getFrame for each new frame; on failure the holder stays null. Both draw paths create the holder
 * lazily when it is null, so a sticker rebuilt from a memento loads its frames on the first draw.
 * The frame index follows the time elapsed since startTime and loops over the frame count.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchWebpVideoStickerMemento;

/**
 * 支持对面板素材的操作，可以移动，放大，缩小，旋转
 */
public class TouchWebpVideoSticker extends TouchVideoSticker {
    private FrameSequenceHolder frameSequenceHolder;
    /**
     * Index of the frame last fetched into stickerBmp.
     */
    private int gifCurrentIndex = 0;
    private int gifNumber;//图片个数
    private long gifDuration;//动画时间
    private double waitGifFrameTime;//gif图等待得一帧时间
    private double waitVideoFrameTime;//需要用到得视频得一帧时间
    /**
     * Source file of the sequence, used for lazy re-creation and stored in mementos.
     */
    private String path;

    public TouchWebpVideoSticker(Context context){
        super(context);
    }
    public TouchWebpVideoSticker(Context context, String path) {
        super(context);

        this.path = path;
        createFrameSequence();
        if(frameSequenceHolder != null){
            gifNumber = frameSequenceHolder.getFrameCount();
            // Total duration is the frame wait times the frame count, so 80 times 12 frames gives
            // 960. It stays 0 if loading failed.
            gifDuration = Math.round(waitGifFrameTime * gifNumber);
        }
    }
    private void createFrameSequence(){
        frameSequenceHolder = new FrameSequenceHolder(context, path);
        if(frameSequenceHolder.createFrameSequence()){
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            // A non-positive frame wait falls back to 100.
            if (waitGifFrameTime <= 0) waitGifFrameTime = 100;
            gifNumber = frameSequenceHolder.getFrameCount();
            // This single bitmap is handed to getFrame for later frames rather than being
            // replaced.
            stickerBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }else{
            frameSequenceHolder = null;
        }
    }
    @Override
    public void draw(Canvas canvas, long timeUs) {
        if ((startTime > timeUs) || timeUs > endTime) {
            //小贴纸的显示时间范围
            return;
        }
        // Lazily rebuilds the sequence from path, for example after restoreFromMemento or release.
        if(frameSequenceHolder == null){
            createFrameSequence();
        }
        if (isShowAlphaAnim) {
            fadingAlpha(timeUs);
        } else {
            mShowAlpha = 255;
        }

        mPaint.setAlpha(mShowAlpha);

        // 得到矩阵
        Matrix m;
        // Fixed placement uses the previous state's matrix as is; a null m means no frame is
        // drawn.
        if (isChangeLocation){
            //固定位置
            StickerShowState preState =  getPreviousStickerLocation(timeUs);
            m = preState==null?null:preState.matrix;
        }else{
            m = getShowMatrix(timeUs);
        }

        long waitTime = Math.round(waitGifFrameTime);
        // A rounded wait of 0 becomes 100, and a zero frame count gives index 0, so neither
        // division is by zero. With a wait of 80, elapsed 2000 and 12 frames, 25 % 12 gives frame
        // 1.
        waitTime = waitTime == 0 ? 100 : waitTime;
        int index = gifNumber == 0 ? 0 : (int) ((timeUs - startTime) / waitTime) % gifNumber;
        if(frameSequenceHolder == null){
            return;
        }
        if(stickerBmp!=null) {
            // Fetching the new frame into the bitmap and drawing it happen under the bitmap's
            // monitor, as one step against other code locking the same bitmap.
            synchronized (stickerBmp) {
                if (stickerBmp != null && !stickerBmp.isRecycled() && m != null) {

                    // Only a change of index triggers a fetch; otherwise the bitmap still holds
                    // the right frame.
                    if (index != gifCurrentIndex) {
                        gifCurrentIndex = index;
                        frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
                    }
                    //绘制bmp
                    canvas.drawBitmap(stickerBmp, m, mPaint);
                    if (isShowBorder) {
                        //画边界线
                        drawBorder(canvas, m, stickerBmp.getWidth(), stickerBmp.getHeight());
                    }
                }
            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long timeUs) {
        if ((startTime > timeUs) || timeUs > endTime) {
            //小贴纸的显示时间范围
            return;
        }
        if(frameSequenceHolder == null){
            createFrameSequence();
        }
        //需要从已经生成得文件里面获取一个适配当前时间得帧
        fadingAlpha(timeUs);

        mPaint.setAlpha(mShowAlpha);

        // 得到矩阵
        Matrix m = getShowMatrix(timeUs);

        // Same frame-index rule as draw, with both fallbacks written inline.
        int index = gifNumber == 0 ? 0 : (int) ((timeUs - startTime)/(Math.round(waitGifFrameTime) == 0 ? 100 : Math.round(waitGifFrameTime))) % gifNumber;//当前应该显示得索引
        if(frameSequenceHolder == null){
            return;
        }

        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            if(index != gifCurrentIndex){
                //重新取一个图片
                gifCurrentIndex = index;
                frameSequenceHolder.getFrame(stickerBmp,gifCurrentIndex);
            }

            // The matrix is scaled by the target width over canvasWidth, so canvasWidth 540 drawn
            // into a 1080-wide canvas gives 2.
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
        // Frees the holder; a later draw inside the time window recreates it from path.
        if (frameSequenceHolder != null) {
            frameSequenceHolder.release();
        }
        frameSequenceHolder = null;
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }

    public long getGifDuration() {
        return gifDuration;
    }

    /**
     * Returns null when loading failed, or after release until the next draw in range.
     */
    public FrameSequenceHolder getFrameSequenceHolder(){
        return frameSequenceHolder;
    }

    @Override
    public TouchWebpVideoStickerMemento createMemento(){
        TouchWebpVideoStickerMemento touchWebpVideoStickerMemento = new TouchWebpVideoStickerMemento();
        touchWebpVideoStickerMemento.setStartTime(startTime);
        touchWebpVideoStickerMemento.setEndTime(endTime);
        touchWebpVideoStickerMemento.setCanvasWidth(canvasWidth);
        touchWebpVideoStickerMemento.setCanvasHeight(canvasHeight);
        touchWebpVideoStickerMemento.setTouchType(touchType);
        touchWebpVideoStickerMemento.setImageType(imageType);
        touchWebpVideoStickerMemento.setSrcFilePath(srcFilePath);
        //位置状态
        for(StickerShowState state:locationList){
            touchWebpVideoStickerMemento.addLocationMemento(state.createMemento());
        }
        //移动路径
        if(touchPathMap!=null){
            for(Map.Entry<Long,PointF> entry:touchPathMap.entrySet()){
                touchWebpVideoStickerMemento.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
            }
        }
        // path is saved so that a restored sticker can reload its sequence.
        touchWebpVideoStickerMemento.setPath(path);
        return touchWebpVideoStickerMemento;
    }
    @Override
    public void restoreFromMemento(ObjectMemento memento){
        if(memento instanceof TouchWebpVideoStickerMemento){
            TouchWebpVideoStickerMemento touchWebpVideoStickerMemento = (TouchWebpVideoStickerMemento) memento;
            startTime = touchWebpVideoStickerMemento.getStartTime();
            endTime =touchWebpVideoStickerMemento.getEndTime();
            canvasWidth = touchWebpVideoStickerMemento.getCanvasWidth();
            canvasHeight =touchWebpVideoStickerMemento.getCanvasHeight();

            touchType = touchWebpVideoStickerMemento.getTouchType();
            imageType = touchWebpVideoStickerMemento.getImageType();
            srcFilePath = touchWebpVideoStickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> locationMementos = touchWebpVideoStickerMemento.getLocationMementos();
            locationList.clear();
            for(StickerShowStateMemento memento1:locationMementos){
                StickerShowState state = new StickerShowState();
                state.restoreFromMemento(memento1);
                locationList.add(state);
            }
            touchPathMap.clear();
            if(touchWebpVideoStickerMemento.getStickerPoints()!=null){
                for(TouchVideoStickerMemento.StickerPoint point:touchWebpVideoStickerMemento.getStickerPoints()){
                    touchPathMap.put(point.time,new PointF(point.x,point.y));
                }
            }
            path = touchWebpVideoStickerMemento.getPath();
        }
    }

}
