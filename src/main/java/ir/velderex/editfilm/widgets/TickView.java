/*
 * Draws a time ruler: a tick every tickWidth px across viewWidth, a long tick at every fourth, and
 * an mm:ss label beside each long tick giving that point's share of totalTime. Width, tick spacing
 * and total time come from setters, and none of them calls invalidate, so they take effect on the
 * next draw.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class TickView extends View{



    //刻度宽度
    private int tickWidth = 30;
    //长刻度高度
    private int bigTick = 10;
    //短刻度高度
    private int smallTick = 3;
    //画笔宽度
    private int strokeWidth = 1;
    //字体大小
    private int textSize = 9;
    //字体基线
    private int textBase = 8;

    /**
     * Converted to px like the other defaults and only exposed through getTextOutWidth.
     */
    private int textOutWidth = 36;

    //文字偏移 去左边
    private int textOffset = 3;


    private int viewWidth;

    private Paint paint;

    //时间格式化
    private SimpleDateFormat formatter;

    private Paint textPaint;

    public TickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        //初始dp
        tickWidth = DensityUtil.dip2px(getContext(),tickWidth);
        // The defaults are in dp and converted to px here; a value passed to setTickWidth is used
        // as px, unchanged.
        smallTick = DensityUtil.dip2px(getContext(),smallTick);
        bigTick = DensityUtil.dip2px(getContext(),bigTick);
        strokeWidth = DensityUtil.dip2px(getContext(),strokeWidth);
        textSize = DensityUtil.dip2px(getContext(),textSize);
        textBase = DensityUtil.dip2px(getContext(),textBase);
        textOutWidth = DensityUtil.dip2px(getContext(),textOutWidth);
        textOffset = DensityUtil.dip2px(getContext(),textOffset);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        // GMT formatting shows a millisecond duration as minutes and seconds with no local offset;
        // an hour or more wraps, e.g. 3,725,000 ms shows "02:05".
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // E.g. viewWidth 600 and tickWidth 30 give mLen 20: 21 ticks at x = 0…600, long ones at i
        // = 0, 4, …, 20.
        int mLen = (int) (viewWidth / tickWidth);

        for (int i = 0; i <=  mLen; i++){
            int x = i * tickWidth;
            if (i % 4 == 0){
                canvas.drawLine(x, 0, x, bigTick, paint);
            }else {
                canvas.drawLine(x, 0, x, smallTick, paint);

            }
        }

        for (int i = 0;  i <=  mLen; i += 4) {
            int x = i * tickWidth + textOffset;
            // The time scales with i over mLen, e.g. totalTime 20000, i = 4, mLen = 20 gives 4000
            // ms, drawn as "00:04s".
            long time = (long) ((float) totalTime * i / mLen);
            canvas.drawText(formatter.format(time) + "s", x, textBase, textPaint);
        }

    }

    private long totalTime;
    /**
     * 设置总时间
     * @param totalTime
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getTextOutWidth() {
        return textOutWidth;
    }

    public void setTickWidth(int tickWidth) {
        this.tickWidth = tickWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
