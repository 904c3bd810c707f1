/*
 * Draws a cursor over a strip of 11 thumbnails taken from the project's first part, and lets the
 * user seek by dragging the cursor or tapping beside it. Mapping is linear: x = padding + playTime
 * / totalTime × viewWidth, and drag distances convert back to time with the same ratio. Seeks go
 * to the PlaySeekListener, which also learns whether partTimeView reports a selected part.
 * Playback updates through setProgress are ignored while touchFlag is set. viewWidth is read from
 * the RecyclerView only in updateCursor, so touch math uses the width from the latest update.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.adapters.PreviewAdapter;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 这是一个快速定位视频位置，并会标识截取部分的控件
 */
public class VideoSeekView extends FrameLayout {

    private RecyclerView recyclerView;
    private View cursor;
    private ShowPartTimeView partTimeView;

    /**
     * Given in dp and converted to px in iniView; the cursor's x is measured from this inset.
     */
    private int padding = 5;

    private PreviewAdapter previewAdapter;

    private int cursorWidth = 6;

    /**
     * cursorWidth and cursorHeight are dp values converted to px in iniView. The height bounds the
     * cursor's touch area vertically.
     */
    private int cursorHeight = 45;

    private RectF cursorRect;
    /**
     * Built from cursorRect and widened by 30 dp on each side on touch down, so touches near the
     * thin cursor count as grabbing it.
     */
    private RectF cursorTouchRect;

    private int viewWidth;

    /**
     * Stored in the same unit as project.getDuration().
     */
    private long playTime;

    private long totalTime;

    private PlaySeekListener seekListener;

    public VideoSeekView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_seek, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cursor = findViewById(R.id.cursor);

        partTimeView = (ShowPartTimeView) findViewById(R.id.show_part_time_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        padding = DensityUtil.dip2px(getContext(), padding);

        cursorWidth = DensityUtil.dip2px(getContext(), cursorWidth);
        cursorHeight = DensityUtil.dip2px(getContext(), cursorHeight);
        cursorRect = new RectF();
        cursorTouchRect = new RectF();
    }


    /**
     * Thumbnails come only from part 0. Each of the 11 slots gets an equal share of the screen
     * width minus both paddings; for example, 1080 px with 15 px padding gives (1080 − 30) / 11 =
     * 95 px. totalTime is set even when there is no part.
     */
    public void setData(ProjectData project) {

        VideoPart videoPart = project.getVideoPart(0);
        if (videoPart != null) {
            previewAdapter = new PreviewAdapter(getContext(), videoPart, videoPart.getSource().getFps());

            int widthPx = DensityUtil.screenWidth(getContext());
            int itemWidth = (widthPx - padding * 2) / 11;

            previewAdapter.setThumbWidth(itemWidth);
            previewAdapter.setThumbHeight(DensityUtil.dip2px(getContext(), 35));

            previewAdapter.setThumbCount(11);
            recyclerView.setAdapter(previewAdapter);
        }

        totalTime = Math.round(project.getDuration());
        partTimeView.setTotalTime(totalTime);
    }

    /**
     * True while the user holds the cursor.
     */
    boolean touchFlag = false;

    private float touchX;

    public void setProgress(long playTime) {
        if (!touchFlag) {
            this.playTime = playTime;
            updateCursor();
        }
    }

    //获取选中要删除的部分
    public TimeRange getSeletDelPart() {
        return partTimeView.getSelectPart();
    }

    //设置要显示的部分
    public void setPartList(List<? extends TimeRange> partList) {
        partTimeView.setPartList(partList);
    }


    /**
     * True from a touch down on the cursor area until the matching up.
     */
    boolean isContain = false;
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchW = DensityUtil.dip2px(getContext(), 30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left -= touchW;
            cursorTouchRect.right += touchW;

            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;
                touchFlag = true;
                touchX = event.getX();
            } else {
                touchFlag = false;
                touchX = (float) ((double) playTime / (double) totalTime) * viewWidth;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(!isContain) {
                float sub = event.getX() - touchX;
                double subTime = sub / viewWidth * totalTime;
                if (0 <= playTime + subTime
                        && playTime + subTime < totalTime) {
                    playTime += subTime;
                    touchX = event.getX();
                    if (seekListener != null) {
                        seekListener.onPlaySeek(playTime);
                        updateCursor();
                    }
                }
            }
            touchFlag = false;
            if(isContain) {
                isContain = false;
            }
        }

        return touchFlag;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchW = DensityUtil.dip2px(getContext(), 30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left -= touchW;
            cursorTouchRect.right += touchW;

            if (cursorTouchRect.contains(event.getX(), event.getY())) {
                isContain = true;
                touchFlag = true;
                touchX = event.getX();
            } else {
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            touchFlag = true;

            float sub = event.getX() - touchX;
            double subTime = sub / viewWidth * totalTime;

            if (0 <= playTime + subTime
                    && playTime + subTime < totalTime) {
                playTime += subTime;
                touchX = event.getX();
                if (seekListener != null) {
                    seekListener.onPlaySeek(playTime);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchFlag = false;
            if(isContain) {
                isContain = false;
            }
        }

        // Runs for every event, so the cursor is repositioned even when a step was rejected.
        updateCursor();
        return touchFlag;
    }


    /**
     * Reads viewWidth from the strip and sets the cursor's left margin so the cursor is centred on
     * x. It then passes playTime to partTimeView and tells the listener to show the delete control
     * only when a selected part is reported.
     */
    public void updateCursor() {
        viewWidth = recyclerView.getWidth();

        float x = padding + (float) ((double) playTime / (double) totalTime) * viewWidth;

        cursorRect.set(x - cursorWidth / 2, 0, x + cursorWidth / 2, cursorHeight);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)cursor.getLayoutParams();
        layoutParams.leftMargin = Math.round(cursorRect.left);
        cursor.setLayoutParams(layoutParams);

        partTimeView.setPlayTime(playTime);
        if (seekListener != null) {
            seekListener.onDelButtonState(partTimeView.getSelectPart() != null ? VISIBLE : GONE);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        partTimeView.invalidate();
    }

    public void setSeekListener(PlaySeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Detaches the adapter; a later setData installs a new one.
     */
    public void release() {
        recyclerView.setAdapter(null);
    }
}
