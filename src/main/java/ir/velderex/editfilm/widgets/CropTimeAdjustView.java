/*
 * Duration slider panel made of a seek bar, a text for the current duration, a title and fixed
 * tick labels, all set in the application's shared typeface. Callers push progress, duration text
 * and title in through the setters. They get progress back through OnSeekBarListener.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;

public class CropTimeAdjustView extends FrameLayout{

    private SeekBar durSeekbar;
    private TextView durTimeTxt;

    private TextView titleTxt;

    private OnSeekBarListener listener;
    public interface OnSeekBarListener {
        void onStopTouch(int progress);
    }

    public void setOnSeekBarListener(OnSeekBarListener listener) {
        this.listener = listener;
    }

    public CropTimeAdjustView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_time_seek_bar, this, true);

        durSeekbar = (SeekBar) findViewById(R.id.pic_duration_seek_bar);
        durSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The listener is called on every progress change, whether from a drag or from
            // setDurSeekbarProgress, and not only when touch stops.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (listener != null) {
                    listener.onStopTouch(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        durTimeTxt = (TextView) findViewById(R.id.pic_dur_time_txt);
        titleTxt = (TextView) findViewById(R.id.seek_title_txt);

        // The tick labels get the same typeface as the duration and title texts.
        setTextface(R.id.txt_01s);
        setTextface(R.id.txt_5s);
        setTextface(R.id.txt_10s);

        durTimeTxt.setTypeface(RightVideoApplication.TextFont);
        titleTxt.setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * When the value differs from the current one, this triggers onProgressChanged, so a
     * registered listener hears about it too.
     */
    public void setDurSeekbarProgress(int pro) {
        durSeekbar.setProgress(pro);
    }

    public void setDurTimeTxt(String txt) {
        durTimeTxt.setText(txt);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setTitle(int resId) {
        titleTxt.setText(resId);
    }

    private void setTextface(int resId) {
        ((TextView) findViewById(resId)).setTypeface(RightVideoApplication.TextFont);
    }
}
