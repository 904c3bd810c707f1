/*
 * Draws the video stickers active at the current time and lets the user select, drag, scale and
 * rotate them by touch. playTime sets the time and clears each sticker's changed flag, and onDraw
 * draws the stickers whose inclusive start-to-end range holds that time. On touch down, a hit on a
 * sticker showing its border loads the show state in effect at that time into nowSL. Later move
 * events edit that state's matrix directly. A hit on a sticker without a border is only reported
 * through selectSticker.
 */
package ir.velderex.editfilm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2D;

public class DrawStickerView extends View {

    private long nowTime;
    private List<VideoSticker> videoStickerList;
    private DrawStickerListener listener;
    /**
     * Sticker picked on the last touch down; adding or deleting a sticker clears it.
     */
    private VideoSticker seletVideoSticker;
    /**
     * Show state whose matrix move events change; set on touch down.
     */
    private StickerShowState nowSL;
    private float mScaleFactor = 1f;
    /**
     * touchPoint is the last touch position, mCenter the sticker's mapped center, and sCenter a
     * copy of the center taken on touch down for rotate handles.
     */
    private PointF touchPoint, mCenter, sCenter;

    public DrawStickerView(Context context) {
        super(context);
        iniView();
    }

    public DrawStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();
        sCenter = new PointF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // listener.onTouch fires on every touch down, whether or not a sticker is hit.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onTouch();
            }
            for (VideoSticker videoSticker : videoStickerList) {
                // Same inclusive time test as onDraw, so only stickers on screen can be hit.
                if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()) {
                    if (videoSticker.contains(event.getX(), event.getY(), nowTime)) {
                        seletVideoSticker = videoSticker;
                        // A sticker with a border starts an edit, and returning true keeps the
                        // gesture so that move events arrive.
                        if (seletVideoSticker.isShowBorder()) {
                            nowSL = videoSticker.getPreviousStickerLocation(nowTime);
                            StickerShowState stickerLists = seletVideoSticker.getLastStickerLocation();
                            // Before the first edit since playTime, if the state in effect is not
                            // the last stored one, its matrix is set to the pose shown at nowTime,
                            // so dragging starts from what is on screen.
                            if (!seletVideoSticker.isChangeLocation() && stickerLists != nowSL) {
                                nowSL.matrix = videoSticker.getShowMatrix(nowTime);
                            }
                            touchPoint.x = event.getX();
                            touchPoint.y = event.getY();
                            // Marking the sticker changed stops a second touch down from reloading
                            // the matrix until playTime clears the flag.
                            seletVideoSticker.setChangeLocation(true);
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                mCenter = getSpriteCenter();
                                if (mCenter != null && sCenter != null)
                                    sCenter.set(mCenter);
                            }
                            return true;
                        } else {
                            // Without a border the tap only reports the selection. The loop goes
                            // on, so each hit sticker is reported and the last one stays selected.
                            // The method then returns false, so Android sends no move events for
                            // this gesture.
                            if (listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Change from the previous touch position, used for plain dragging.
            float x = event.getX() - touchPoint.x;
            float y = event.getY() - touchPoint.y;
            // Moves with no selected sticker and state only update the touch point.
            if (seletVideoSticker != null && nowSL != null) {
                mCenter = getSpriteCenter();
                if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                    // Scale by the change of distance to the center, rotate by the change of angle around it
                    float scalef = distance(mCenter, touchPoint);
                    float scales = distance(mCenter, new PointF(event.getX(), event.getY()));
                    // For example, with the center at (100,100), moving from (150,100) to
                    // (200,100) raises the distance from 50 to 100, so the factor is 2 and the
                    // angle 0. Both steps pivot on the center, so the center stays put.
                    mScaleFactor = scales / scalef;
                    Vector2D v1 = new Vector2D(mCenter.x, mCenter.y);
                    Vector2D v2 = new Vector2D(touchPoint.x, touchPoint.y);
                    v2.subtract(v1);
                    Vector2D v3 = new Vector2D(event.getX(), event.getY());
                    v3.subtract(v1);
                    float a = (float) Math.toDegrees(v3.angle(v2));
                    nowSL.matrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                    nowSL.matrix.postRotate(a, mCenter.x, mCenter.y);
                } else {
                    // Other touch types move the sticker by the raw finger change.
                    nowSL.matrix.postTranslate(x, y);
                }
            }
            // The touch point is updated on every move, so each step applies only the change since
            // the last event.
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Maps the sticker's local center through the edited matrix; a 200x100 sticker under a
     * translate of (50,30) has its center at (150,80). Returns null when there is no selection or
     * state.
     */
    private PointF getSpriteCenter() {
        if (nowSL == null || seletVideoSticker == null)
            return null;
        RectF dst = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
        Matrix matrix = nowSL.matrix;
        float[] point = {dst.centerX(), dst.centerY()};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * Euclidean distance between two points.
     */
    private float distance(PointF p1, PointF p2) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        return (float) Math.sqrt(x * x + y * y);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (VideoSticker videoSticker : videoStickerList) {
            if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()) {
                videoSticker.draw(canvas, nowTime);
            }
        }
    }

    public void playTime(long timeUs) {
        nowTime = timeUs;
        // Clearing each changed flag lets the next touch down reload the state in effect at the
        // new time.
        for (VideoSticker videoSticker : videoStickerList) {
            videoSticker.setChangeLocation(false);
        }
        invalidate();
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        videoStickerList.add(videoSticker);
        // Clearing the selection means the next edit needs a fresh touch down.
        seletVideoSticker = null;
        invalidate();
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        videoStickerList.remove(videoSticker);
        // The sticker is released after removal and is no longer in the drawn list.
        videoSticker.release();
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Returns the list this view holds, not a copy, so changes to it show on the next draw.
     */
    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }

    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        // The given list is kept as is; onDraw and touch handling use it directly.
        this.videoStickerList = videoStickerList;
    }

    public void setListener(DrawStickerListener listener) {
        this.listener = listener;
    }

    /**
     * selectSticker is called for taps on stickers without a border, and onTouch for every touch
     * down.
     */
    public interface DrawStickerListener {
        void selectSticker(VideoSticker videoSticker);

        void onTouch();

        void changeLocation();
    }
}
