/*
 * Bottom panel with four direction buttons (left, right, mirror and flip, by their ids). All of
 * them report to one click listener, which tells them apart by view id.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;

public class CropVideoDirectionBottomView extends FrameLayout {

    public CropVideoDirectionBottomView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_video_driection_bottom, this, true);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The listener is set on the panel as well, so taps on the panel outside the buttons reach
        // it too.
        super.setOnClickListener(listener);
        findViewById(R.id.btn_direction_left).setOnClickListener(listener);
        findViewById(R.id.btn_direction_right).setOnClickListener(listener);
        findViewById(R.id.btn_direction_mirror).setOnClickListener(listener);
        findViewById(R.id.btn_direction_flip).setOnClickListener(listener);
    }
}
