/*
 * Bottom toolbar for editing a single photo: it inflates a row of buttons inside a horizontal
 * scroller, sets the app font on their labels and routes clicks on all of them to one listener.
 * The button row is made six fifths of the screen width so that it overflows and scrolls. The
 * first time any instance is sized, it scrolls forward and back once to show that more buttons lie
 * off screen.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class SinglePhotoEditView extends FrameLayout {
    private HorizontalScrollView bottomScroll;
    /**
     * Static, so the scroll hint runs once per process rather than once per instance.
     */
    private static boolean isScroll = true;
    private int buttonWidth;
    private Handler handler = new Handler();
    private View buttonsLayout;

    public SinglePhotoEditView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_single_photo_edit, this, true);
        // Integer division happens first: a 1080px screen gives 1080 / 5 = 216, then 216 * 6 =
        // 1296px.
        buttonWidth = DensityUtil.getScreenWidth(getContext()) / 5 * 6;
        bottomScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        bottomScroll.setMinimumWidth(buttonWidth);

        buttonsLayout = findViewById(R.id.crop_pic_bottom_btn_ll);
        buttonsLayout.setMinimumWidth(buttonWidth);

        setTextface(R.id.txt_ok_bottom);
        setTextface(R.id.txt_time_bottom);
        setTextface(R.id.txt_mirror_bottom);
        setTextface(R.id.txt_filp_bottom);
        setTextface(R.id.txt_rotate_bottom);
        setTextface(R.id.txt_copy_bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When the screen is narrower than buttonWidth, as with 1080 against 1296, the row takes
        // buttonWidth and becomes scrollable. Otherwise the row just fills the screen width.
        if (DensityUtil.getScreenWidth(getContext()) < buttonWidth) {
            buttonsLayout.getLayoutParams().width = buttonWidth;
            buttonsLayout.requestLayout();
        } else {
            buttonsLayout.getLayoutParams().width = DensityUtil.getScreenWidth(getContext());
            buttonsLayout.requestLayout();
        }

        if (isScroll) {
            isScroll = false;
            // The forward scroll starts after one second and the return after 2.3 seconds. Both
            // distances pass buttonWidth through dp2px, and the scroll view stops at the ends of
            // its range.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(DensityUtil.dp2px(getContext(), buttonWidth), 0);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(-DensityUtil.dp2px(getContext(), buttonWidth), 0);
                }
            }, 2300);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.crop_selected_time_btn).setOnClickListener(l);
        findViewById(R.id.crop_selected_mirror_btn).setOnClickListener(l);
        findViewById(R.id.crop_selected_filp_btn).setOnClickListener(l);
        findViewById(R.id.crop_selected_rotate_btn).setOnClickListener(l);
        findViewById(R.id.crop_selected_copy_btn).setOnClickListener(l);
        findViewById(R.id.crop_selected_ok_btn).setOnClickListener(l);
    }

    private void setTextface(int viewId) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setTypeface(RightVideoApplication.TextFont);
    }
}
