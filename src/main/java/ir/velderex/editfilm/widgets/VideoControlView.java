/*
 * Shows the current and total playback times as text and exposes a play/back button by inflating
 * the view_video_control layout into itself. The last current-time string set is kept so that
 * getNowTime can return it.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;

/**
 * 作用:视频编辑控制View
 */

public class VideoControlView extends FrameLayout {
    private TextView nowTime;
    private TextView totalTime;
    private String nowTimeStr;
    public VideoControlView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_control,this,true);
        nowTime = (TextView) findViewById(R.id.txt_now_time);
        totalTime = (TextView) findViewById(R.id.txt_total_time);
    }

    public void setNowTime(String nowTime) {
        this.nowTimeStr = nowTime;
        this.nowTime.setText(nowTime);
    }

    public void setTotalTime(String totalTime) {
        this.totalTime.setText(totalTime);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l){
        findViewById(R.id.btn_play_back).setOnClickListener(l);
    }

    /**
     * Returns null until setNowTime has been called at least once.
     */
    public String getNowTime(){
        return nowTimeStr;
    }
}
