/*
 * Shows a draggable cursor over a strip whose width stands for the whole play time, and turns
 * horizontal drags into seek times. setTotalTime must be given a non-zero total before setProgress
 * or any touch, because both the cursor position and the drag offset divide by it. setProgress
 * moves the cursor from playback, but it is ignored while a touch is in progress so playback does
 * not fight the finger. onTouchEvent turns finger travel into a time offset and reports it through
 * PlaySeekListener.onPlaySeek, and updateCursor places the cursor view by its left margin.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;

import mobi.alriro.lib.sysutillib.DensityUtil;

//拖动Bar
public class PicSeekView extends FrameLayout {

    private View cursor;
    private RectF cursorRect;
    /**
     * Current time shown by the cursor; drags change it in whole units, because the compound
     * assignment narrows the double offset to long.
     */
    private long playTime;
    private long totalTime;
    private int padding=5;
    private PlaySeekListener seekListener;
    private int viewWidth;

    private int cursorWidth=16;
    private int cursorHeight=40;
    private float touchX;
    /**
     * True from ACTION_DOWN until ACTION_UP; it blocks setProgress during a drag and is the value
     * onTouchEvent returns.
     */
    boolean touchFlag=false;
    private RectF cursorTouchRect;
    /**
     * Set when the press landed on the widened cursor area; ACTION_UP then skips its final jump.
     */
    boolean isContain=false;
    public PicSeekView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public PicSeekView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_pic_seek, this, true);
        cursor=findViewById(R.id.cursor);
        padding=DensityUtil.dp2px(getContext(),padding);
        cursorWidth=DensityUtil.dp2px(getContext(),cursorWidth);
        cursorHeight=DensityUtil.dp2px(getContext(),cursorHeight);
        cursorRect=new RectF();
        cursorTouchRect=new RectF();

    }

    public void setProgress(long time){

        if (!touchFlag){

            playTime=time;
            updateCursor();
        }


    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            touchFlag=true;


            // Widens the hit area by 30dp on each side so the narrow cursor is easy to grab.
            int extend=DensityUtil.dp2px(getContext(),30);
            cursorTouchRect.set(cursorRect);
            cursorTouchRect.left-=extend;
            cursorTouchRect.right+=extend;
            if (cursorTouchRect.contains(event.getX(),event.getY())){
                isContain=true;
                touchX=event.getX();
            }else {
                // A press away from the cursor starts from the cursor's own x, so the first move
                // jumps the time to the finger: with viewWidth 1080 and totalTime 10000, a finger
                // 108px right of that x adds 1000.
                touchX=(float) (playTime/(double)totalTime)*viewWidth;
            }
        }
        else if (event.getAction()==MotionEvent.ACTION_MOVE){


            touchFlag=true;

            // Pixels to time: finger travel divided by viewWidth, times totalTime; viewWidth is
            // the value stored by the last updateCursor call.
            double offset=(event.getX()-touchX)/viewWidth*totalTime;
            // only seek while the new position stays inside [0, totalTime)
            if (0<=playTime+offset && playTime+offset<totalTime){
                playTime+=offset;
                touchX=event.getX();
                if (seekListener!=null)
                    seekListener.onPlaySeek(playTime);
            }
        }
        else if (event.getAction()==MotionEvent.ACTION_UP){

            // A release away from the cursor applies the remaining travel once more, so a plain
            // tap with no move seeks straight to the tapped x.
            if (!isContain){

                double offset=(event.getX()-touchX)/viewWidth*totalTime;
                if (0<=playTime+offset && playTime+offset<totalTime){
                    playTime+=offset;
                    touchX=event.getX();
                    if (seekListener!=null)
                        seekListener.onPlaySeek(playTime);
                }
            }
            touchFlag=false;
            if (isContain){
                isContain=false;
            }
        }

        updateCursor();
        // Returning true for down and move keeps the rest of the gesture coming to this view; up
        // returns false.
        return touchFlag;
    }

    public void updateCursor(){
        // Uses the screen width, not the measured width, as the full-time span. Example: playTime
        // 2500 of 10000 on a 1080px screen puts the cursor centre at 270.
        viewWidth= DensityUtil.getScreenWidth(getContext());
        float cursorPos=(float) (playTime/(double)totalTime)*viewWidth;

        cursorRect.set(cursorPos-cursorWidth/2,0,cursorPos+cursorWidth/2,cursorHeight);
        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) cursor.getLayoutParams();
        params.leftMargin=Math.round(cursorRect.left);
        cursor.setLayoutParams(params);
    }

    public void setSeekListener(PlaySeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }


}
