/*
 * A view that draws time-ranged video stickers over a video preview and turns touches into edits
 * of those stickers. playTime sets the current time nowTime and redraws. onDraw paints each
 * sticker whose start–end range covers nowTime, or only previewAnimText when one is set.
 * onTouchEvent picks the topmost visible sticker on down. On move it either drags, scales and
 * rotates it through scaleAndRotateMat, or, after a hold of longTouchTime, records a path of touch
 * points while the listener plays. Up snaps the rotation and calls stopRecord. Touch state such as
 * actionType, seletVideoSticker, stickerCenter and touchPoint is shared across these calls, and
 * nothing is picked until setVideoProject has been called.
 */
package ir.velderex.editfilm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.RotateGestureDetector;
import mobi.alriro.lib.sticker.util.Vector2D;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class TouchStickerView extends View {

    private List<VideoSticker> videoStickerList;
    private ProjectData videoProject;
    private PointF touchPoint;
    private PointF stickerCenter;
    private long nowTime;
    /**
     * Hold time in milliseconds: a move at least this long after down switches the gesture from
     * LONG_TOUCH to RECORD_ING.
     */
    private long longTouchTime = 200;
    private PointF sCenter;
    private TouchVideoSticker seletVideoSticker;
    private Matrix scaleAndRotateMat;
    private float mScaleFactor = 1.f;
    /**
     * Gesture state: down sets LONG_TOUCH, a move then chooses RECORD_ING or
     * CHANGE_STICKER_LOCATION, and stopRecord returns it to NONE.
     */
    private ActionType actionType = ActionType.NONE;
    private long firstTimestamp;
    private AnimTextSticker previewAnimText;

    private TouchStickerListener listener;
    /**
     * Holds 1 dip, converted to pixels in iniView; a move larger than this on either axis before
     * the hold time counts as a drag.
     */
    private float longTouchLocationBorder = 1;

    /**
     * Finger distance from the previous two-finger move; zero means there is none yet, and up
     * resets it.
     */
    private float twoTouchLength;
    private GestureDetector mGesture;

    private PointF mCenter;

    private RotateGestureDetector mRotateDetector;
    /**
     * Rotation delta stored by RotateListener and applied, negated, on the next two-finger move.
     */
    private float mRotationDegrees;
    /**
     * Once set, single-finger drags stop adding touch points until up clears it.
     */
    boolean isTwoTouch;
    boolean isLockLocationState;

    /**
     * Margin in milliseconds before the project end. With a duration of 10000, any nowTime above
     * 9900 refuses a new down and makes playTime stop recording.
     */
    private long timeBorderOffset = 100;

    boolean isLockTouch = false;

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public TouchStickerView(Context context) {
        super(context);
        iniView();
    }

    protected enum ActionType {
        NONE, LONG_TOUCH, RECORD_ING, CHANGE_STICKER_LOCATION
    }

    private void iniView() {
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();
        sCenter = new PointF();
        longTouchLocationBorder = DensityUtil.dip2px(getContext(), longTouchLocationBorder);
        mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Stickers are drawn in list order, so the last one is on top; the reversed copy
                // hit-tests the top sticker first.
                List<VideoSticker> stickers = new ArrayList<>(videoStickerList);
                Collections.reverse(stickers);
                VideoSticker selectSticker = null;
                for (VideoSticker sticker : stickers) {
                    if (sticker.getStartTime() > nowTime || nowTime > sticker.getEndTime())
                        //找出在当前时间内的贴图
                        continue;

                    if (sticker.contains(event.getX(), event.getY(), nowTime)) {
                        //进入贴图区域
                        selectSticker = sticker;
                        break;
                    }
                }

                // Removing and re-adding moves the double-tapped sticker to the end of the list,
                // so it is drawn on top and hit first from then on.
                if (selectSticker != null) {
                    videoStickerList.remove(selectSticker);
                    videoStickerList.add(selectSticker);
                    invalidate();
                }

                return true;
            }

        });
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Consumed by the two-finger branch of onTouchEvent, which runs after this detector
            // has seen the same event.
            mRotationDegrees = detector.getRotationDegreesDelta();//获取旋转角度
            return true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, the event gets default View handling and neither gesture detector is fed.
        if (isLockTouch) return super.onTouchEvent(event);
        mGesture.onTouchEvent(event);
        // Both detectors run before the state logic, so mRotationDegrees is already current when a
        // move applies it.
        mRotateDetector.onTouchEvent(event);//处理旋转事件

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoProject == null) return false;

            // A down within timeBorderOffset of the end is refused, so no gesture starts there.
            if (nowTime > videoProject.getDuration() - timeBorderOffset) {
                return false;
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            firstTimestamp = System.currentTimeMillis();
            actionType = ActionType.LONG_TOUCH;

            List<VideoSticker> stickers = new ArrayList<>(videoStickerList);
            Collections.reverse(stickers);

            // Walks from top to bottom. A hit on a sticker that is not a TouchVideoSticker ends
            // the down with false. A hit without a border goes to the listener as a selection and
            // the walk continues down the list.
            for (VideoSticker sticker : stickers) {
                if (sticker.getStartTime() > nowTime || nowTime > sticker.getEndTime())
                    //找出在当前时间内的贴图
                    continue;

                if (sticker.contains(event.getX(), event.getY(), nowTime)) {
                    //进入贴图区域
                    if (sticker instanceof TouchVideoSticker) {

                        seletVideoSticker = (TouchVideoSticker) sticker;

                        // A shown border marks the sticker as already selected. The edit handle
                        // opens the editor for animated text and clears stickerCenter, so the
                        // following moves are ignored. Any other touch captures the matrix and the
                        // starting center for a drag.
                        if (seletVideoSticker.isShowBorder()) {
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.EDIT) {
                                stickerCenter = null;
                                if(seletVideoSticker instanceof AnimTextSticker){
                                    if (listener != null) {
                                        listener.onClickEidt((AnimTextSticker) seletVideoSticker);
                                        invalidate();
                                    }
                                }

                            } else {
                                scaleAndRotateMat = seletVideoSticker.getScaleAndRotateMat(nowTime);
                                PointF startPoint = seletVideoSticker.getPointLocation(nowTime);
                                if (startPoint != null) {
                                    stickerCenter = new PointF(startPoint.x, startPoint.y);
                                } else {
                                    stickerCenter = new PointF(touchPoint.x, touchPoint.y);
                                }
                            }

                            // Returning true keeps the move and up events coming to this view.
                            return true;
                        } else {
                            if (listener != null) {
                                listener.selectSticker((VideoSticker) seletVideoSticker);
                                invalidate();
                            }
                        }
                    } else {
                        return false;
                    }

                }
            }

            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // A null stickerCenter means this gesture set up no drag.
            if (stickerCenter == null) {
                return false;
            }

            // 计算位移向量
            float dx = event.getX() - touchPoint.x;
            float dy = event.getY() - touchPoint.y;
            float dxp = Math.abs(dx);
            float dyp = Math.abs(dy);

            // touchPoint is reset at the end of each move, so dx and dy are per-event deltas. From
            // (100,100) to (104,97), the center moves by (4,-3).
            stickerCenter.x += dx;
            stickerCenter.y += dy;


            // With the location lock on, the recording branch is skipped and the location branch
            // can run again on every move past the border.
            if (actionType == ActionType.LONG_TOUCH || isLockLocationState) {
                if ((System.currentTimeMillis() - firstTimestamp) >= longTouchTime && !isLockLocationState) {
                    actionType = ActionType.RECORD_ING;
                    firstTimestamp = -1;
                    // The flag is read by the location branch below to decide whether the
                    // sticker's end data is retouched.
                    seletVideoSticker.setChangeEndTime(true);
                    if (listener != null) {
                        listener.onPlay();
                    }

                } else {
                    if (dxp > longTouchLocationBorder || dyp > longTouchLocationBorder) {
                        actionType = ActionType.CHANGE_STICKER_LOCATION;
                        firstTimestamp = -1;

                        // Copy of the matrix for the current time. The same object is stored in
                        // the new show state and kept as scaleAndRotateMat, so later scale and
                        // rotate posts edit that stored state.
                        Matrix oldMat = new Matrix(scaleAndRotateMat);

                        // Near the sticker end, for example an end of 5000 and nowTime 4900, which
                        // differ by less than 120, a new state is appended from nowTime. Otherwise
                        // all later locations are cleared and one state is kept from the start
                        // time.
                        if (Math.abs(seletVideoSticker.getEndTime() - nowTime) < 120) {

                            if (seletVideoSticker.isChangeEndTime()) {
                                if (seletVideoSticker.reTouchDataEnd(nowTime)) {
                                    if (listener != null) {
                                        listener.updateStickerTime();
                                    }
                                }
                            }

                            StickerShowState locat = new StickerShowState();
                            locat.matrix = oldMat;
                            locat.startTime = nowTime;
                            seletVideoSticker.addStickerLocat(locat);

                            scaleAndRotateMat = oldMat;

                        } else {
                            long startTime = seletVideoSticker.getStartTime();
                            seletVideoSticker.delLaterLocation(startTime);
                            seletVideoSticker.delLaterTouchLocation(startTime);
                            StickerShowState locat = new StickerShowState();

                            locat.matrix = oldMat;
                            locat.startTime = startTime;
                            seletVideoSticker.addStickerLocat(locat);

                            scaleAndRotateMat = oldMat;

                            seletVideoSticker.setChangeEndTime(false);
                        }
                    }
                }
            }

            if (seletVideoSticker != null) {
                if (actionType == ActionType.CHANGE_STICKER_LOCATION) {

                    //防止scaleAndRotateMat为空导致的闪退
                    if (scaleAndRotateMat != null) {
                        // Two fingers scale by the ratio of finger distances between moves, 200 to
                        // 240 giving 1.2, and rotate by the detector's delta around the sprite
                        // center. The first two-finger move scales by 1.
                        if (event.getPointerCount() >= 2) {
                            isTwoTouch = true;
                            // 两只手进行缩放距离
                            PointF small = new PointF(event.getX(0), event.getY(0));//点01
                            PointF big = new PointF(event.getX(1), event.getY(1));//点02

                            mCenter = getSpriteCenter();

                            float newTwoTouchLength = distance(small, big);

                            if (twoTouchLength != 0) {
                                mScaleFactor = newTwoTouchLength / twoTouchLength;
                            } else {
                                mScaleFactor = 1.0f;
                            }
                            scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                            scaleAndRotateMat.postRotate(-mRotationDegrees, mCenter.x, mCenter.y);

                            twoTouchLength = newTwoTouchLength;
                        } else {
                            // On the rotate handle, the scale is the ratio of the center-to-finger
                            // distances, now over before. With a center at (0,0) and the finger
                            // moving from (100,0) to (0,120), the scale is 1.2 and the rotation is
                            // the 90 degrees between the two vectors.
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                //计算缩放比例

                                // 计算 拖拉向量的角度
                                //1.计算拖拉向量
                                mCenter = getSpriteCenter();
                                float redgre = distance(mCenter, touchPoint);
                                float bigdgre = distance(mCenter, new PointF(event.getX(), event.getY()));
                                mScaleFactor = bigdgre / redgre;

                                Vector2D originPoint = new Vector2D(mCenter.x, mCenter.y);
                                Vector2D touchVector = new Vector2D(touchPoint.x, touchPoint.y);
                                touchVector.subtract(originPoint);
                                Vector2D currVector = new Vector2D(event.getX(), event.getY());
                                currVector.subtract(originPoint);

                                // 计算 touchVector 到 currVector 的角度
                                double radians = currVector.angle(touchVector);
                                float degrees = (float) Math.toDegrees(radians);

                                scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                                scaleAndRotateMat.postRotate(degrees, mCenter.x, mCenter.y);

                            } else {
                                // A plain drag stores the accumulated center at nowTime, unless a
                                // second finger was used during this gesture.
                                if (!isTwoTouch)
                                    seletVideoSticker.addTouchPoint(stickerCenter.x,
                                            stickerCenter.y, nowTime);
                            }
                        }
                    }
                } else if (actionType == ActionType.RECORD_ING) {
                    // While recording, each move stores a point, and playTime stores one at each
                    // new time as well.
                    seletVideoSticker.addTouchPoint(stickerCenter.x,
                            stickerCenter.y, nowTime);

                }

                // Becomes the reference point for the next move's delta.
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
            }

            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clears the two-finger state so the next gesture starts from a scale factor of 1.
            isTwoTouch = false;
            //防止多指触碰引起的问题
            twoTouchLength = 0.0f;

            if (seletVideoSticker != null && actionType == ActionType.CHANGE_STICKER_LOCATION) {
                if (scaleAndRotateMat != null) {

                    mCenter = getSpriteCenter();

                    // Snap: if the angle is within 10 degrees of a multiple of 90, the matrix is
                    // rotated by the difference. A reading of 83 posts -7, which brings the
                    // reading to 90. Multiples of 90 are 90 apart, so at most one of them matches.
                    float rotateDgree = getMatAngle(scaleAndRotateMat);
                    //吸附
                    for (int sr = -360; sr <= 360; sr += 90) {
                        if (Math.abs(sr - rotateDgree) < 10) {
                            scaleAndRotateMat.postRotate(rotateDgree - sr, mCenter.x, mCenter.y);
                        }
                    }
                }
            }
            // Every up ends the gesture here, whatever the state.
            stopRecord();
        }
        return false;
    }

    /**
     * Reads the rotation from the matrix as atan2 of MSKEW_X over MSCALE_X, in whole degrees from
     * -180 to 180; a uniform scale cancels out.
     */
    private float getMatAngle(Matrix mat) {
        float values[] = new float[9];
        mat.getValues(values);

        // 提取旋转角度
        float degree = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI)); // 将弧度转换为度数
        return degree;
    }

    /**
     * Pauses playback through the listener and drops the gesture's matrix. The state goes back to
     * NONE, so a later move neither records nor edits until a new down.
     */
    private void stopRecord() {
        if (listener != null) {
            listener.onPause();
        }
        firstTimestamp = -1;

        scaleAndRotateMat = null;
        actionType = ActionType.NONE;
    }

    /**
     * Maps the center of the sticker's own rectangle (0,0,width,height) through its show matrix at
     * nowTime into view coordinates; a 200×100 sticker maps (100,50). Returns null without a
     * matrix or a selected sticker.
     */
    private PointF getSpriteCenter() {

        if (scaleAndRotateMat == null || seletVideoSticker == null)
            return null;

        RectF oldRect = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
        Matrix showMatrix = seletVideoSticker.getShowMatrix(nowTime);

        // 获取矩形的中心点
        float centerX = oldRect.centerX();
        float centerY = oldRect.centerY();

        // 创建一个包含中心点坐标的数组
        float[] centerPoint = {centerX, centerY};

        showMatrix.mapPoints(centerPoint);


        return new PointF(centerPoint[0], centerPoint[1]);

    }

    /**
     * Euclidean distance between the two points.
     */
    private float distance(PointF mCenter, PointF touchPoint) {
        return (float) Math.sqrt((touchPoint.x - mCenter.x) * (touchPoint.x - mCenter.x) + (touchPoint.y - mCenter.y) * (touchPoint.y - mCenter.y));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A preview of animated text replaces all stickers in the drawing.
        if (previewAnimText == null) {
            for (VideoSticker vs : videoStickerList) {
                //找出在当前时间内的贴图
                if (vs.getStartTime() <= nowTime && nowTime <= vs.getEndTime()) {
                    vs.draw(canvas, nowTime);
                }
            }
        } else {
            previewAnimText.draw(canvas, nowTime);
        }

    }

    /**
     * Advances the time. Near the end it stops recording; otherwise, during RECORD_ING, it stores
     * the current center at the new time, so a still finger still leaves a path.
     */
    public void playTime(long nowTime) {

        this.nowTime = nowTime;

        // 接近结尾时停止录制，否则记录当前触摸位置
        if (videoProject != null) {
            if (nowTime > videoProject.getDuration() - timeBorderOffset) {
                stopRecord();
            } else {
                if (actionType == ActionType.RECORD_ING) {
                    if (seletVideoSticker != null && stickerCenter != null)
                        seletVideoSticker.addTouchPoint(stickerCenter.x,
                                stickerCenter.y, nowTime);
                }
            }
        }
        invalidate();
    }

    /**
     * Only moves the time while a preview is set, and leaves recording untouched.
     */
    public void playAnimText(long nowTime) {
        if (previewAnimText != null) {
            this.nowTime = nowTime;
            invalidate();
        }
    }

    public void setPreviewAnimText(AnimTextSticker previewAnimText) {
        this.previewAnimText = previewAnimText;
    }

    /**
     * Adding or deleting clears the selected sticker, so the next down must hit-test again.
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        videoStickerList.add(videoSticker);
        seletVideoSticker = null;
        invalidate();
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        videoStickerList.remove(videoSticker);
        // The removed sticker is released here, so the caller must not keep using it.
        videoSticker.release();
        seletVideoSticker = null;
        invalidate();
    }


    /**
     * Replaces the view's list with the one returned by getStickers, so adds, deletes and
     * double-tap reordering act on that list object.
     */
    public void setVideoProject(ProjectData videoProject) {
        this.videoProject = videoProject;
        videoStickerList = videoProject.getStickers();
    }

    public void setLockTouch(boolean lockTouch) {
        isLockTouch = lockTouch;
    }

    /**
     * onClickEidt fires for the edit handle of animated text, onPlay when recording starts,
     * onPause in stopRecord, selectSticker on a sticker without a border, and updateStickerTime
     * after reTouchDataEnd succeeds.
     */
    public interface TouchStickerListener {
        void onClickEidt(AnimTextSticker animTextSticker);

        void onPlay();

        void onPause();

        void selectSticker(VideoSticker touchVideoSticker);

        void updateStickerTime();
    }

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    //滑动锁定
    public boolean isLockLocationState() {
        return isLockLocationState;
    }

    /**
     * While locked, holding never starts recording, and every move past the border re-applies the
     * location branch.
     */
    public void setLockLocationState(boolean lockLocationState) {
        isLockLocationState = lockLocationState;
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Stores the detector's per-event scale factor in the field shared with the touch
            // handling.
            mScaleFactor = detector.getScaleFactor();
            return true;
        }
    }




}
