/*
 * Paints time ranges as coloured bars across the view's width, scaling each range's start and end
 * against a total duration. Callers set the total with setTotalTime, supply ranges with
 * setPartList and pass the playback position to setPlayTime, which triggers a redraw. A range
 * whose end is Long.MAX_VALUE is treated as still open and is drawn up to the current play time.
 * Colours come from a fixed palette in list order and are then remembered for each range by its
 * hash.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;

public class ShowPartTimeView extends View {
    private List<? extends TimeRange> partList;
    private long playTime;
    private long totalTime;
    private Paint paint;

    private RectF rect;
    private HashMap<Integer, Integer> colorMap;
    /**
     * Orders ranges by duration, longest first; equal durations compare as zero.
     */
    private Comparator<TimeRange> comparator = new Comparator<TimeRange>() {
        @Override
        public int compare(TimeRange o1, TimeRange o2) {
            long time1 = o1.getEndTime() - o1.getStartTime();
            long time2 = o2.getEndTime() - o2.getStartTime();
            if (time1 > time2) return -1;
            if (time1 < time2) return 1;
            return 0;
        }
    };

    // Colors cycled through for the drawn time parts
    private int[] acolors = new int[]{Color.parseColor("#E2FFFC00"),
            Color.parseColor("#E200FFC6"),
            Color.parseColor("#E2D400FF"),
            Color.parseColor("#E2FF75BA"),
            Color.parseColor("#E200EDFF"),
            Color.parseColor("#01FFB4"),
            Color.parseColor("#DEDEDE"),
            Color.parseColor("#1F9DFF"),
            Color.parseColor("#FF6B7D"),
            Color.parseColor("#D6A388")};

    public ShowPartTimeView(Context context) {
        super(context);
        iniView();
    }

    public ShowPartTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        colorMap = new HashMap<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (partList == null) return;

        int c = 0;
        for (TimeRange part : partList) {
            if (c >= acolors.length) {
                c = 0;
            }
            // The map is keyed by hashCode, so a range keeps the colour it got on its first draw
            // even if the list is later reordered. c advances for every range, mapped or not, and
            // wraps after ten.
            Integer color = colorMap.get(part.hashCode());
            if (color == null) {
                colorMap.put(part.hashCode(), acolors[c]);
                paint.setColor(acolors[c]);
            } else {
                paint.setColor(color);
            }
            // Position is the fraction of totalTime times the width: start 2500 with total 10000
            // on a 400px view gives left 100. totalTime must be positive, because zero makes the
            // double division infinite or NaN.
            float left = (float) (part.getStartTime() / (double) totalTime) * getWidth();
            float right;
            if (part.getEndTime() == Long.MAX_VALUE) {
                right = (float) (playTime / (double) totalTime) * getWidth();
            } else {
                right = (float) (part.getEndTime() / (double) totalTime) * getWidth();
            }
            rect.set(left, 0, right, getHeight());
            canvas.drawRect(rect, paint);
            c++;
        }
    }

    /**
     * Does not invalidate, so the new total shows only on the next redraw.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        if (partList == null) return;
        invalidate();
    }

    /**
     * The last range in the list counts as the selected one; returns null when the list is missing
     * or empty.
     */
    public TimeRange getSelectPart() {
        if (partList == null ||
                partList.size() <= 0) return null;
        return partList.get(partList.size() - 1);
    }

    public void setPartList(List<? extends TimeRange> partList) {
        this.partList = partList;
        invalidate();
    }
}
