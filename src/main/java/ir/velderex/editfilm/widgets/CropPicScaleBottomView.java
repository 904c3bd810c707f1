/*
 * Bottom panel with four aspect-ratio buttons (original, 1:1, 4:5 and 16:9, going by their ids),
 * of which one is shown selected. The chosen position is a static field, so every instance shares
 * it and it outlives the panel: a newly built panel highlights whatever was picked last. Clicks go
 * first to the caller's listener, then the highlight and position are updated.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;

public class CropPicScaleBottomView extends FrameLayout {

    /**
     * 1 is original, 2 is 1:1, 3 is 4:5 and 4 is 16:9. It starts at 2, so a fresh panel shows the
     * 1:1 button selected.
     */
    public static int selectedPos = 2;
    private View cOriButton;
    private View c11Button;
    private View c45Button;
    private View c169Button;

    public CropPicScaleBottomView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_bottom_scale, this, true);

        cOriButton = findViewById(R.id.btn_canvas_ori);
        c11Button = findViewById(R.id.btn_canvas_11);
        c45Button = findViewById(R.id.btn_canvas_45);
        c169Button = findViewById(R.id.btn_canvas_169);

        // Runs only after all four buttons are found, since selectView touches each of them.
        selectView(getSelectedView(selectedPos));
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener(listener);
        findViewById(R.id.btn_canvas_ori).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                selectView(cOriButton);
                selectedPos = 1;
            }
        });
        findViewById(R.id.btn_canvas_11).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                selectView(c11Button);
                selectedPos = 2;
            }
        });
        findViewById(R.id.btn_canvas_45).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                selectView(c45Button);
                selectedPos = 3;
            }
        });
        findViewById(R.id.btn_canvas_169).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                selectView(c169Button);
                selectedPos = 4;
            }
        });
    }

    /**
     * Clears all four before marking one, so only a single button is ever shown selected.
     */
    private void selectView(View view) {
        cOriButton.setSelected(false);
        c11Button.setSelected(false);
        c45Button.setSelected(false);
        c169Button.setSelected(false);
        view.setSelected(true);
    }
    private View getSelectedView(int selected)
    {
        // Values outside 1 to 4 fall back to the original-ratio button.
        View rv=cOriButton;
        switch (selected)
        {
            case 1:
                rv=cOriButton;
                break;
            case 2:
                rv=c11Button;
                break;
            case 3:
                rv=c45Button;
                break;
            case 4:
                rv=c169Button;
                break;

        }
        return rv;
    }

}
