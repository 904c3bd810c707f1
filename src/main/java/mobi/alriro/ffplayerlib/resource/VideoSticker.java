/*
 * Holds one sticker's bitmap, its visible time window and a list of keyframe states sorted by
 * start time, and draws the sticker at a given playback time. Drawing finds the keyframes just
 * before and after that time, blends their 3x3 matrices linearly, and sets a fade-in or fade-out
 * alpha near the window edges. It can also draw a border with control buttons. The button
 * rectangles that drawBorder computes are reused by the touch test contains(x, y, time), so the
 * rotate and edit buttons can only be hit after a draw with the border shown.
 * getPreviousStickerLocation and getNextStickerLocation depend on the list order that
 * addStickerLocat and sortStickerLocation keep.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 贴纸数据类，每个贴纸一个实例
 */
public class VideoSticker implements TimeRange, ObjectOriginator {

    /**
     * Kind of hit that contains(x, y, time) records: IMAGE for the sticker body, ROTATE for the
     * enlarged control-button area, EDIT for the top-left button.
     */
    public enum TouchType {
        IMAGE, ROTATE, EDIT
    }

    //数据来源
    protected WBRes.LocationType imageType;
    //本地图片路径
    protected String srcFilePath;

    protected long startTime;
    protected long endTime;

    //动画帧位置集合
    protected List<StickerShowState> locationList;
    /**
     * Only stored and returned here; drawing never reads it.
     */
    protected Matrix oriMatrix;
    //绘制时的类
    protected Paint mPaint;
    protected Context context;
    /**
     * Last hit kind; it keeps its previous value when a touch test misses.
     */
    protected TouchType touchType = TouchType.IMAGE;
    /**
     * Filled by drawBorder in canvas coordinates; btnCtrlTouchRect is btnCtrlRect grown by 4dp
     * inside contains.
     */
    protected Rect btnCtrlRect, btnCancelRect, btnCtrlTouchRect, btnEditRect;

    protected boolean isShowCancel = false;
    protected boolean isShowAnchor = true;
    /**
     * When true, draw and contains use the previous keyframe's matrix as is, without
     * interpolation.
     */
    protected boolean isChangeLocation = false;

    /**
     * Time of the last fadingAlpha call, so a repeated call with the same time keeps the current
     * alpha.
     */
    protected long oldTime;
    //淡入淡出动画时长
    protected long fadingTime = 600;
    //当前透明度
    protected int mShowAlpha;
    //是否需要淡入淡出动画
    protected boolean isShowAlphaAnim = true;
    //是否绘制选中边框
    protected boolean isShowBorder;
    //获取两个关键帧数据时，为了容错的前后帧的偏移量
    protected int frameOffset = 6;
    //边框四角坐标
    protected float[] points;
    /**
     * Border line paint, 2dp stroke, used only by drawBorder.
     */
    protected Paint paint;
    //画布宽高
    protected int canvasWidth, canvasHeight;

    protected Bitmap stickerBmp;

    /**
     * Creation time in milliseconds, returned as this originator's identity.
     */
    protected long originatorMark;

    public VideoSticker(Context context) {
        this.context = context;
        locationList = new ArrayList<StickerShowState>();
        points = new float[8];
        paint = new Paint();
        paint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        paint.setColor(Color.parseColor("#ff3f80"));
        btnCtrlRect = new Rect();
        btnCancelRect = new Rect();
        btnEditRect = new Rect();
        btnCtrlTouchRect = new Rect();

        originatorMark = System.currentTimeMillis();

        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Removes every keyframe with the same startTime, then appends the new one and re-sorts
     * ascending. For example, with keyframes at 0, 500 and 1000, adding one at 500 replaces the
     * old one and the list stays three long.
     */
    public void addStickerLocat(final StickerShowState stickerLocation) {
        //同时间数据，新增会覆盖同时间的原数据
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState location = iterator.next();
            if (location.startTime == stickerLocation.startTime) {
                iterator.remove();
            }
        }

        locationList.add(stickerLocation);
        Collections.sort(locationList, new Comparator<StickerShowState>() {
            @Override
            public int compare(StickerShowState lhs, StickerShowState rhs) {
                if (lhs.startTime == rhs.startTime) return 0;
                return lhs.startTime > rhs.startTime ? 1 : -1;
            }
        });
    }

    public void setStickerBmp(Bitmap stickerBmp) {
        this.stickerBmp = stickerBmp;
    }

    /**
     * Inclusive: a keyframe starting exactly at laterTime is removed too.
     */
    public void delLaterLocation(long laterTime) {
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState location = iterator.next();
            if (location.startTime >= laterTime) {
                iterator.remove();
            }
        }
    }

    /**
     * @return 是否有位置被删除
     */
    public boolean delBeforeLocation(long beforeTime) {
        // Strictly earlier only; a keyframe at exactly beforeTime is kept.
        boolean flag = false;
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState location = iterator.next();
            if (location.startTime < beforeTime) {
                iterator.remove();
                flag = true;
            }
        }

        return flag;
    }

    public void delStickerLocation(StickerShowState stickerLocation) {
        if (locationList == null || stickerLocation == null) return;
        // Removes by equals, so only that entry goes, not others with the same time.
        locationList.remove(stickerLocation);
    }

    /**
     * Picks the first entry flagged first in list order, which need not be the earliest keyframe;
     * null if none is flagged.
     */
    public StickerShowState getFirstStickerLocation() {
        for (StickerShowState location : locationList) {
            if (location.first) return location;
        }

        return null;
    }

    /**
     * With the list sorted, this is the keyframe with the latest startTime.
     */
    public StickerShowState getLastStickerLocation() {
        if (locationList != null && locationList.size() > 0) {
            return locationList.get(locationList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * After this, getWidth and getHeight return 0 and draw skips the bitmap.
     */
    public void release() {
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            stickerBmp.recycle();
        }

        stickerBmp = null;
    }

    /**
     * 获取当前时间贴纸绘制位置
     */
    public Matrix getShowMatrix(long nowTime) {
        // previous is the last keyframe at or before nowTime, or the first keyframe when nowTime
        // precedes them all; next is the first keyframe strictly after nowTime.
        StickerShowState previousLocation = getPreviousStickerLocation(nowTime);
        StickerShowState nextLocation = getNextStickerLocation(nowTime);
        // Empty keyframe list gives an identity matrix.
        if (previousLocation == null) {
            return new Matrix();
        }

        //两帧间插值比例
        float duration = 0;
        // Fraction of the way from previous to next, e.g. keyframes at 1000 and 2000 with nowTime
        // 1250 give 0.25. Before the first keyframe both lookups return that same first entry, so
        // the fraction stays 0.
        if (nextLocation != null && nextLocation.startTime != previousLocation.startTime) {
            duration = (float) (nowTime - previousLocation.startTime) / (nextLocation.startTime - previousLocation.startTime);
        }

        // Past the last keyframe the fraction is still 0, so the blend below returns previous's
        // matrix unchanged.
        if (nextLocation == null) {
            nextLocation = previousLocation;
        }

        float[] previousValue = new float[9];
        float[] nextValue = new float[9];
        float[] nowValue = new float[9];
        previousLocation.matrix.getValues(previousValue);
        nextLocation.matrix.getValues(nextValue);

        //数值计算
        for (int i = 0; i < nowValue.length; i++) {
            nowValue[i] = previousValue[i] + (nextValue[i] - previousValue[i]) * duration;
        }
        Matrix nowMatrix = new Matrix();
        nowMatrix.setValues(nowValue);

        return nowMatrix;
    }

    /**
     * Alpha ramps 0 to 255 over the first and last fadingTime ms of the window. With fadingTime
     * 600, startTime 0 and nowTime 300, rate is 0.5 and alpha 127; endTime 10000 and nowTime 9700
     * also give 127. The fade-in check runs first, so it wins when the window is under 1200 ms.
     */
    protected void fadingAlpha(long nowTime) {
        long old = oldTime;
        oldTime = nowTime;
        if (old == oldTime) return;//时间没变

        if (nowTime - startTime <= fadingTime) {//淡入
            double rate = (double) (nowTime - startTime) / fadingTime;
            mShowAlpha = (int) (255 * rate);
        } else if (endTime - nowTime <= fadingTime) {//淡出
            double rate = (double) (endTime - nowTime) / fadingTime;
            mShowAlpha = (int) (255 * rate);
        } else {
            mShowAlpha = 255;
        }
    }

    public void draw(Canvas canvas, long nowTime) {
        // Visible for startTime <= nowTime <= endTime; the end is inclusive here, unlike
        // contains(long).
        if (startTime > nowTime || nowTime > endTime) return;
        if (isShowAlphaAnim) {
            fadingAlpha(nowTime);//透明度动画
        } else {
            mShowAlpha = 255;
        }
        mPaint.setAlpha(mShowAlpha);

        // Stays null when isChangeLocation is set and there are no keyframes, and then nothing is
        // drawn.
        Matrix matrix = null;
        //是否常态显示最新调整位置的贴纸
        if (isChangeLocation) {
            StickerShowState previousLocation = getPreviousStickerLocation(nowTime);
            if (previousLocation != null) {
                matrix = previousLocation.matrix;
            }
        } else {
            matrix = getShowMatrix(nowTime);
        }

        if (stickerBmp != null && !stickerBmp.isRecycled() && matrix != null) {
            canvas.drawBitmap(stickerBmp, matrix, mPaint);

            if (isShowBorder) {
                drawBorder(canvas, matrix, stickerBmp.getWidth(), stickerBmp.getHeight());
            }
        }
    }

    /**
     * Export-style drawing: always fades, ignoring isShowAlphaAnim, always interpolates, and never
     * draws a border. Positions are scaled by the target canvas width over canvasWidth, e.g. 1080
     * / 720 = 1.5. postScale runs after the sticker matrix, so the scale is about the canvas
     * origin.
     */
    public void drawInBitmapCanvas(Canvas canvas, long nowTime) {
        if (startTime > nowTime || nowTime > endTime) return;

        fadingAlpha(nowTime);//透明度动画
        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = getShowMatrix(nowTime);

        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            Matrix displayMatrix = new Matrix(matrix);
            //按比例缩放
            float scale = (float) canvas.getWidth() / canvasWidth;
            displayMatrix.postScale(scale, scale);
            canvas.drawBitmap(stickerBmp, displayMatrix, mPaint);
        }
    }

    /**
     * Pushes the bitmap corners 8dp outward, maps them through the matrix, and draws the four
     * edges. It then centers 24dp button rectangles on the top-left (edit), top-right (cancel) and
     * bottom-right (control) corners. All three rectangles are set whether or not their buttons
     * are shown.
     */
    protected void drawBorder(Canvas canvas, Matrix nowMatrix, int bmpW, int bmpH) {
        int size = DensityUtil.dip2px(context, 8);
        //左上角
        int startPos = -size;
        points[0] = startPos;
        points[1] = startPos;
        //右上角
        points[2] = bmpW + size;
        points[3] = startPos;
        //右下角
        points[4] = bmpW + size;
        points[5] = bmpH + size;
        //左下角
        points[6] = startPos;
        points[7] = bmpH + size;

        // mapPoints overwrites points in place with canvas coordinates, which the button
        // rectangles below reuse.
        nowMatrix.mapPoints(points);
        canvas.drawLine(points[0], points[1], points[2], points[3], paint);
        canvas.drawLine(points[2], points[3], points[4], points[5], paint);
        canvas.drawLine(points[4], points[5], points[6], points[7], paint);
        // Left edge, top-left to bottom-left, closes the outline.
        canvas.drawLine(points[0], points[1], points[6], points[7], paint);

        Drawable ctrlBtn = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable editBtn = context.getResources().getDrawable(R.mipmap.img_sticker_pin);
        Drawable cancelBtn = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);

        int ctrlSize = DensityUtil.dip2px(context, 24);
        btnEditRect.set((int) points[0] - ctrlSize / 2, (int) points[1] - ctrlSize / 2, (int) points[0] + ctrlSize / 2, (int) points[1] + ctrlSize / 2);
        btnCancelRect.set((int) points[2] - ctrlSize / 2, (int) points[3] - ctrlSize / 2, (int) points[2] + ctrlSize / 2, (int) points[3] + ctrlSize / 2);
        btnCtrlRect.set((int) points[4] - ctrlSize / 2, (int) points[5] - ctrlSize / 2, (int) points[4] + ctrlSize / 2, (int) points[5] + ctrlSize / 2);
        ctrlBtn.setBounds(btnCtrlRect);//箭头
        ctrlBtn.draw(canvas);
        if (isShowAnchor) {
            editBtn.setBounds(btnEditRect);//编辑
            editBtn.draw(canvas);
        }
        if (isShowCancel) {
            cancelBtn.setBounds(btnCancelRect);//关闭
            cancelBtn.draw(canvas);
        }
    }

    /**
     * First keyframe whose startTime is within plus or minus frameOffset (6) of the given time,
     * inclusive; e.g. 1003 matches a keyframe at 1000, and so does any time from 994 to 1006.
     */
    public StickerShowState getNowStickerLocation(int nowTimeMillSec) {
        for (StickerShowState location : locationList) {
            if (nowTimeMillSec >= location.startTime - frameOffset &&
                    location.startTime + frameOffset >= nowTimeMillSec) {
                return location;
            }
        }

        return null;
    }

    /**
     * Because the list is sorted, the loop ends on the last keyframe not after nowTime. It returns
     * null only for an empty list.
     */
    public StickerShowState getPreviousStickerLocation(long nowTime) {
        StickerShowState previous = null;
        for (StickerShowState location : locationList) {
            if (nowTime >= location.startTime) {
                previous = location;
            }
        }
        if (previous == null && locationList.size() > 0) {
            previous = locationList.get(0);
        }

        return previous;
    }

    /**
     * Null at or after the last keyframe's startTime.
     */
    public StickerShowState getNextStickerLocation(long nowTime) {
        for (StickerShowState location : locationList) {
            if (nowTime < location.startTime) {
                return location;
            }
        }

        return null;
    }

    /**
     * Same ordering as addStickerLocat; needed after entries are changed directly through
     * getLocationList.
     */
    public void sortStickerLocation() {
        Collections.sort(locationList, new Comparator<StickerShowState>() {
            @Override
            public int compare(StickerShowState lhs, StickerShowState rhs) {
                if (lhs.startTime == rhs.startTime) return 0;
                return lhs.startTime > rhs.startTime ? 1: -1;
            }
        });
    }

    /**
     * 判断触屏点是否在贴纸范围里
     */
    public boolean contains(final float touchX, final float touchY, long time) {
        // Tests the sticker body first, then the enlarged control area, then the edit rectangle,
        // and records the first hit in touchType. The cancel rectangle is not tested here.
        Matrix nowMatrix;

        if (isChangeLocation) {
            StickerShowState showState = getPreviousStickerLocation(time);
            if (showState == null) {
                return false;
            } else {
                nowMatrix = getPreviousStickerLocation(time).matrix;
            }
        } else {
            nowMatrix = getShowMatrix(time);
        }

        // Corners of the bitmap itself, without the 8dp border padding used by drawBorder.
        float[] pts = new float[8];
        int w, h;
        w = getWidth();
        h = getHeight();
        //左上角
        pts[0] = 0;
        pts[1] = 0;
        //右上角
        pts[2] = w;
        pts[3] = 0;
        //右下角
        pts[4] = w;
        pts[5] = h;
        //左下角
        pts[6] = 0;
        pts[7] = h;

        int extraSize = DensityUtil.dip2px(context, 4);
        btnCtrlTouchRect.set(btnCtrlRect.left - extraSize, btnCtrlRect.top - extraSize, btnCtrlRect.right + extraSize, btnCtrlRect.bottom + extraSize);
        nowMatrix.mapPoints(pts);
        int touchXInt = (int) touchX;
        int touchYInt = (int) touchY;
        if (pInQuadrangle(new Point((int) pts[0], (int) pts[1]), new Point((int) pts[2], (int) pts[3]), new Point((int) pts[4], (int) pts[5]), new Point((int) pts[6], (int) pts[7]), new Point(touchXInt, touchYInt))) {
            touchType = TouchType.IMAGE;
            return true;
        } else if (btnCtrlTouchRect.contains(touchXInt, touchYInt)) {
            touchType = TouchType.ROTATE;
            return true;
        } else if (btnEditRect.contains(touchXInt, touchYInt)) {
            touchType = TouchType.EDIT;
            return true;
        }
        return false;
    }

    /**
     * p lies inside a convex quadrilateral when the four triangles it forms with the edges add up
     * to the quadrilateral's area, split along the a-c diagonal. An affine-mapped rectangle is
     * convex. Integer coordinates make every area a multiple of 0.5, so the sums can be compared
     * exactly.
     */
    private boolean pInQuadrangle(Point a, Point b, Point c, Point d, Point p) {
        return (triangleArea(a, b, p) + triangleArea(b, c, p) + triangleArea(c, d, p) + triangleArea(d, a, p)) == (triangleArea(a, b, c) + triangleArea(c, d, a));
    }

    private double triangleArea(Point a, Point b, Point c) {
        // Shoelace formula on integer coordinates, halved for the triangle's absolute area.
        return Math.abs((a.x * b.y + b.x * c.y + c.x * a.y - b.x * a.y - c.x * b.y - a.x * c.y) / 2.0);
    }

    /**
     * 0 when no bitmap is set, as after release.
     */
    public int getWidth() {
        if (stickerBmp != null) {
            return stickerBmp.getWidth();
        }

        return 0;
    }

    public int getHeight() {
        if (stickerBmp != null) {
            return stickerBmp.getHeight();
        }

        return 0;
    }

    public Matrix getOriMatrix() {
        return oriMatrix;
    }

    public void setOriMatrix(Matrix matrix) {
        this.oriMatrix = matrix;
    }

    public boolean isShowBorder() {
        return isShowBorder;
    }

    public Bitmap getStickerBmp() {
        return stickerBmp;
    }

    public void setShowBorder(boolean isShowBorder) {
        this.isShowBorder = isShowBorder;
    }

    public boolean isShowAlphaAnim() {
        return isShowAlphaAnim;
    }

    public void setShowAlphaAnim(boolean isShowAlphaAnim) {
        this.isShowAlphaAnim = isShowAlphaAnim;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean contains(long nowTime) {
        // Half-open [startTime, endTime), while draw also shows the sticker at endTime itself.
        return startTime <= nowTime && nowTime < endTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<StickerShowState> getLocationList() {
        return locationList;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    /**
     * Width the keyframe matrices were recorded against; drawInBitmapCanvas divides by it.
     */
    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public TouchType getTouchType() {
        return touchType;
    }

    public void setShowCancel(boolean isShowCancel) {
        this.isShowCancel = isShowCancel;
    }

    public boolean isChangeLocation() {
        return isChangeLocation;
    }

    public void setChangeLocation(boolean isChangeLocation) {
        this.isChangeLocation = isChangeLocation;
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    @Override
    public VideoStickerMemento createMemento() {
        return null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
    }
}
