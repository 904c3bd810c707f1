/*
 * Adds time-based placement to a video sticker. A list of location states holds matrices at key
 * times, and a LinkedHashMap keyed by time holds the touch path of centre positions. For a given
 * time, getShowMatrix blends the matrices of the previous and next states with an eased factor
 * taken from an ObjectAnimator. It then moves the sticker so its centre lands on the path point
 * for that time. addTouchPoint and the trimming methods keep the path map in ascending time order,
 * which getPointLocation relies on. Mementos capture and restore these fields.
 */
package mobi.alriro.ffplayerlib.resource;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

/**
 * 支持对面板素材的操作，可以移动，放大，缩小，旋转
 *
 */
public class TouchVideoSticker extends VideoSticker {
    /**
     * Never started here; it is only seeked, which writes the eased progress into changeNextScale
     * through its setter.
     */
    private ObjectAnimator animator;
    /**
     * Eased blend factor from 0 to 1 between two location states, written by the animator through
     * setChangeNextScale.
     */
    private float changeNextScale;
    /**
     * Touch path from time to centre point. Iteration order must be ascending by time; since this
     * is a LinkedHashMap, that order is rebuilt by hand after inserts.
     */
    protected final LinkedHashMap<Long, PointF> touchPathMap;
    /**
     * 结束时间是否需要根据移动的路径的结束时间一致
     */
    private boolean isChangeEndTime;

    public TouchVideoSticker(Context context) {
        super(context);
        isShowAnchor = false;

        touchPathMap = new LinkedHashMap<>();
        // The property name "changeNextScale" binds by reflection to getChangeNextScale and
        // setChangeNextScale, so renaming those would stop the blend from updating.
        animator = ObjectAnimator.ofFloat(this, "changeNextScale", 0, 1f);
        animator.setRepeatCount(1);
        animator.setInterpolator(new AccelerateInterpolator());

    }

    /**
     * 在结尾的地方进行更改
     * @param touchDataEndTime
     */
    public boolean reTouchDataEnd(long touchDataEndTime){
        // Only shortens the sticker. A touchDataEndTime at or after the current end changes
        // nothing and returns false; otherwise the end time is set to it and delLaterLocation is
        // called with the same time.
        if(endTime > touchDataEndTime) {
            setEndTime(touchDataEndTime);
            delLaterLocation(touchDataEndTime);
            return true;
        }
        return false;
    }

    public void addTouchPoint(float x, float y, long time) {
        synchronized (touchPathMap){
            // Edits here are made while holding the map's monitor.
            if (touchPathMap.size()>0){
                Entry<Long, PointF> firstEntry = new ArrayList<>(touchPathMap.entrySet()).get(0);
                // A point earlier than the whole path starts a new path: a path of {10, 20} plus a
                // point at 5 leaves just {5}.
                if(firstEntry.getKey()>time){
                    touchPathMap.clear();
                }
            }
            if (touchPathMap.size()>0) {
                // Otherwise points at or after the new time are dropped so the new point replaces
                // the tail: {10, 20, 30} plus 25 becomes {10, 20, 25}.
                delLaterTouchLocation(time);
            }
            touchPathMap.put(time, new PointF(x,y));

            // LinkedHashMap keeps insertion order, so entries are sorted by time and reinserted to
            // keep the map ascending.
            List<Entry<Long,PointF>> entryList = new ArrayList<>(touchPathMap.entrySet());
            Collections.sort(entryList,new Comparator<Entry<Long, PointF>>() {
                @Override
                public int compare(Entry<Long, PointF> aLong, Entry<Long, PointF> t1) {
                    return (int) (aLong.getKey() - t1.getKey());
                }
            });
            touchPathMap.clear();
            for(Entry<Long,PointF> longPointFEntry:entryList){
                touchPathMap.put(longPointFEntry.getKey(),longPointFEntry.getValue());
            }

        }
        if (isChangeEndTime) {
            // Keeps the sticker visible slightly past the last touched point when the end time
            // follows the path.
            setEndTime(time + 100l);//保证最后一个时间一定显示
        }
    }

    public void panTouchPointTime(long timeUs) {
        // Keys change, so a new map is built and copied back. Adding the same offset to every key
        // keeps the order: {10, 20} shifted by 5 becomes {15, 25}.
        LinkedHashMap<Long, PointF> oldMap = new LinkedHashMap<Long, PointF>();
        for (Entry<Long, PointF> longPointFEntry : touchPathMap.entrySet()) {
            oldMap.put(longPointFEntry.getKey() + timeUs, longPointFEntry.getValue());
        }

        touchPathMap.clear();
        touchPathMap.putAll(oldMap);
    }

    public void delLaterTouchLocation(long time) {
        // Removes each point at or after time. If that empties the path, the last point seen is
        // put back so the path keeps one entry; an already empty map gets the point (0, (0,0)).
        Iterator<Entry<Long, PointF>> it = touchPathMap.entrySet().iterator();
        Long lastKey = 0l;
        PointF lastPoint = new PointF(0,0);
        Entry<Long, PointF> entry;
        while (it.hasNext()) {
            entry = it.next();
            lastKey = entry.getKey();
            lastPoint = entry.getValue();
            if (entry.getKey() >= time) {
                it.remove();
            }
        }
        if(touchPathMap.size()<1){
            touchPathMap.put(lastKey, lastPoint);
        }
    }

    public void delBeforeTouchLocation(long time) {
        // Mirror of delLaterTouchLocation for points at or before time, and it also keeps at least
        // one entry. For example, {10, 20} cut at 20 empties the map and then puts back the point
        // at 20.
        Iterator<Entry<Long, PointF>> it = touchPathMap.entrySet().iterator();
        Long lastKey = 0l;
        PointF lastPoint = new PointF(0,0);
        Entry<Long, PointF> entry;
        while (it.hasNext()) {
            entry = it.next();
            lastKey = entry.getKey();
            lastPoint = entry.getValue();
            if (entry.getKey() <= time) {
                it.remove();
            }
        }
        if(touchPathMap.size()<1){
            touchPathMap.put(lastKey, lastPoint);
        }
    }

    /**
     * 获取该时间得矩阵
     *
     * @param timeUs
     * @return
     */
    @Override
    public Matrix getShowMatrix(long timeUs) {
        // With no previous state the identity matrix is returned and the touch path is ignored.
        StickerShowState preState = getPreviousStickerLocation(timeUs);
        StickerShowState nextState = getNextStickerLocation(timeUs);
        if(preState == null){
            return new Matrix();
        }

        float alpha = 0f;
        if (nextState != null) {
            // Seeking the animator across the gap between the two states yields the eased
            // progress. With the default AccelerateInterpolator it is the square of the linear
            // fraction, so halfway gives 0.25.
            animator.setDuration(nextState.startTime - preState.startTime);
            animator.setCurrentPlayTime(timeUs - preState.startTime);
            alpha = changeNextScale;
        }
        // Without a next state, both ends are preState and alpha stays 0, so the previous matrix
        // is held.
        StickerShowState endState = (nextState == null) ? preState : nextState;
        float[] preP = new float[9];
        float[] nextP = new float[9];
        float[] result = new float[9];
        preState.matrix.getValues(preP);
        endState.matrix.getValues(nextP);
        // Each of the nine matrix values is blended linearly, so scale, rotation and translation
        // are mixed element by element.
        for (int i = 0; i < 9; i++) {
            result[i] = preP[i] + (nextP[i] - preP[i]) * alpha;
        }
        PointF pointF = getPointLocation(timeUs);

        Matrix matrix = new Matrix();
        matrix.setValues(result);
        // The sticker centre is mapped through the blended matrix, and the post-translation moves
        // that mapped centre onto the path point. The path therefore sets position, while the
        // states supply scale and rotation.
        float[] points = {getWidth()/2.0f, getHeight()/2.0f};
        matrix.mapPoints(points);

        if (pointF != null) {
            matrix.postTranslate(pointF.x - points[0], pointF.y - points[1]);
        }
        return matrix;
    }

    /**
     * Same blend as getShowMatrix, but without the touch-path translation.
     */
    public Matrix getScaleAndRotateMat(long timeUs) {
        StickerShowState preState = getPreviousStickerLocation(timeUs);
        StickerShowState nextState = getNextStickerLocation(timeUs);
        if(preState == null){
            return new Matrix();
        }

        float alpha = 0f;
        if (nextState != null) {
            animator.setDuration(nextState.startTime - preState.startTime);
            animator.setCurrentPlayTime(timeUs - preState.startTime);
            alpha = changeNextScale;
        }
        StickerShowState endState = (nextState == null) ? preState : nextState;
        float[] preP = new float[9];
        float[] nextP = new float[9];
        float[] result = new float[9];
        preState.matrix.getValues(preP);
        endState.matrix.getValues(nextP);
        for (int i = 0; i < 9; i++) {
            result[i] = preP[i] + (nextP[i] - preP[i]) * alpha;
        }

        Matrix matrix = new Matrix();
        matrix.setValues(result);

        return matrix;
    }

    /**
     * 获取当前时间及之后的第一个路径点的位置，
     * 找不到时返回最后一个路径点的位置.
     * @param timeUs
     * @return
     */
    public PointF getPointLocation(long timeUs) {
        PointF next = null;
        PointF pre = null;
        for (Entry<Long, PointF> entry : touchPathMap.entrySet()) {
            // Returns the first point whose time is at or after timeUs, or the last point if there
            // is none; it returns null only for an empty path. A timeUs of 0 or less never
            // matches, so it gets the last point.
            if (0 < timeUs && timeUs <= entry.getKey()) {
                next = entry.getValue();
                break;
            }
            pre = entry.getValue();
        }
        return next == null && pre != null ? pre : next;
    }

    public void setChangeEndTime(boolean isChangeEndTime) {
        this.isChangeEndTime = isChangeEndTime;
    }

    public boolean isChangeEndTime() {
        return isChangeEndTime;
    }

    public float getChangeNextScale() {
        return changeNextScale;
    }

    public void setChangeNextScale(float changeNextScale) {
        this.changeNextScale = changeNextScale;
    }

    @Override
    public TouchVideoStickerMemento createMemento(){
        TouchVideoStickerMemento touchVideoStickerMemento = new TouchVideoStickerMemento();
        touchVideoStickerMemento.setStartTime(startTime);
        touchVideoStickerMemento.setEndTime(endTime);

        touchVideoStickerMemento.setCanvasWidth(canvasWidth);
        touchVideoStickerMemento.setCanvasHeight(canvasHeight);
        touchVideoStickerMemento.setTouchType(touchType);
        touchVideoStickerMemento.setImageType(imageType);
        touchVideoStickerMemento.setSrcFilePath(srcFilePath);

        //位置状态
        for(StickerShowState state:locationList){
            touchVideoStickerMemento.addLocationMemento(state.createMemento());
        }
        //移动路径
        if(touchPathMap!=null){
            for(Entry<Long,PointF> entry: touchPathMap.entrySet()){
                touchVideoStickerMemento.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
            }
        }

        return touchVideoStickerMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento){
        if(memento instanceof TouchVideoStickerMemento){
            TouchVideoStickerMemento touchVideoStickerMemento = (TouchVideoStickerMemento) memento;
            startTime = touchVideoStickerMemento.getStartTime();
            endTime =touchVideoStickerMemento.getEndTime();
            canvasWidth = touchVideoStickerMemento.getCanvasWidth();
            canvasHeight =touchVideoStickerMemento.getCanvasHeight();

            touchType = touchVideoStickerMemento.getTouchType();
            imageType = touchVideoStickerMemento.getImageType();
            srcFilePath = touchVideoStickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> locationMementos = touchVideoStickerMemento.getLocationMementos();
            locationList.clear();
            for(StickerShowStateMemento memento1:locationMementos){
                StickerShowState state = new StickerShowState();
                state.restoreFromMemento(memento1);
                locationList.add(state);
            }
            touchPathMap.clear();
            if(touchVideoStickerMemento.getStickerPoints()!=null){
                for(TouchVideoStickerMemento.StickerPoint point:touchVideoStickerMemento.getStickerPoints()){
                    touchPathMap.put(point.time,new PointF(point.x,point.y));
                }
            }
        }
    }
}
