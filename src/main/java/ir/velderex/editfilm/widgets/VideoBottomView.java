/*
 * Builds the editor's bottom toolbar of six buttons inside a horizontal scroll view and sizes it
 * to the screen width. For the touch, sticker and frame buttons, it shows a red "new" dot until
 * that button is first clicked. A click stores a fixed code under the button's key in the "Tag"
 * preferences, and iniView hides the dot whenever the stored value already equals that code.
 * setOnClickListener forwards clicks on all six buttons to one caller-supplied listener.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.activity.SysConfig;
import ir.velderex.editfilm.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class VideoBottomView extends FrameLayout {

    public VideoBottomView(Context context) {
        super(context);
        iniView();
    }

    /**
     * The width wanted for the button row, about six buttons at one 5.5th of the screen width
     * each.
     */
    private int buttonWidth = 0;
    private View buttonsLayout;
    private HorizontalScrollView bottomScroll;
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this, true);
        // A stored value equal to the code means this button was clicked in an earlier session, so
        // its dot starts hidden.
        if(PreferencesUtil.getInt(getContext(),"Tag", TOUCH_MATERIAL_KEY)==TOUCH_MATERIAL_CODE){
            findViewById(R.id.touch_red_dot).setVisibility(GONE);
        }
        if(PreferencesUtil.getInt(getContext(),"Tag", STICKE_MATERIAL_KEY)==STICKE_MATERIAL_CODE){
            findViewById(R.id.sticker_red_dot).setVisibility(GONE);
        }
        if(PreferencesUtil.getInt(getContext(),"Tag", FRAME_MATERIAL_KEY)==FRAME_MATERIAL_CODE){
            findViewById(R.id.frame_red_dot).setVisibility(GONE);
        }
        // Example: a 1080 px screen gives 1080 / 5.5 * 6 ≈ 1178, wider than the screen, so the row
        // scrolls with about 5.5 buttons visible.
        buttonWidth=(int)(DensityUtil.getScreenWidth(getContext()) / 5.5 * 6);
        bottomScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        bottomScroll.setMinimumWidth(buttonWidth);
        buttonsLayout=findViewById(R.id.bottom_root_layout);
        buttonsLayout.setMinimumWidth(buttonWidth);
        if (!SysConfig.isChina) {
            ((TextView) findViewById(R.id.txt_touch)).setTypeface(RightVideoApplication.TextFont);
            ((TextView) findViewById(R.id.txt_sticker)).setTypeface(RightVideoApplication.TextFont);
            ((TextView) findViewById(R.id.txt_effect)).setTypeface(RightVideoApplication.TextFont);
            ((TextView) findViewById(R.id.txt_text)).setTypeface(RightVideoApplication.TextFont);
            ((TextView) findViewById(R.id.txt_frame)).setTypeface(RightVideoApplication.TextFont);
            ((TextView) findViewById(R.id.txt_music)).setTypeface(RightVideoApplication.TextFont);
        }
        // When the wanted row is wider than the screen, the row gets that width and each button is
        // resized. Otherwise the row fills exactly the screen width and the buttons keep their
        // layout widths.
        if(DensityUtil.getScreenWidth(getContext())<buttonWidth){
            buttonsLayout.getLayoutParams().width = buttonWidth;
            buttonsLayout.requestLayout();
            BottomBarWhith();

        }else{
            buttonsLayout.getLayoutParams().width = DensityUtil.getScreenWidth(getContext());
            buttonsLayout.requestLayout();
        }
    }

    /**
     * Each key is paired with its own code, and only an exact match hides the dot. The effects key
     * and code are declared here, but no method shown reads them.
     */
    private static final int TOUCH_MATERIAL_CODE = 6;
    private static final String TOUCH_MATERIAL_KEY = "new_touch_material";
    private static final int STICKE_MATERIAL_CODE = 7;
    private static final String STICKE_MATERIAL_KEY = "new_sticker_material";
    private static final int EFFECTS_MATERIAL_CODE = 5;
    private static final String EFFECTS_MATERIAL_KEY = "new_effects_material";
    private static final int FRAME_MATERIAL_CODE = 8;
    private static final String FRAME_MATERIAL_KEY = "new_frame_material";

    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener(listener);

        findViewById(R.id.btn_touch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                // The stored value is checked first, so the preference is written only on the
                // first click of each button.
                if(PreferencesUtil.getInt(getContext(),"Tag", TOUCH_MATERIAL_KEY)!=TOUCH_MATERIAL_CODE){
                    PreferencesUtil.putInt(getContext(),"Tag", TOUCH_MATERIAL_KEY,TOUCH_MATERIAL_CODE);
                    findViewById(R.id.touch_red_dot).setVisibility(GONE);
                }
            }
        });
        findViewById(R.id.btn_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if(PreferencesUtil.getInt(getContext(),"Tag", STICKE_MATERIAL_KEY)!=STICKE_MATERIAL_CODE){
                    PreferencesUtil.putInt(getContext(),"Tag", STICKE_MATERIAL_KEY,STICKE_MATERIAL_CODE);
                    findViewById(R.id.sticker_red_dot).setVisibility(GONE);
                }
            }
        });
        findViewById(R.id.btn_effect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        findViewById(R.id.btn_text).setOnClickListener(listener);
        findViewById(R.id.btn_frame).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if(PreferencesUtil.getInt(getContext(),"Tag", FRAME_MATERIAL_KEY)!=FRAME_MATERIAL_CODE){
                    PreferencesUtil.putInt(getContext(),"Tag", FRAME_MATERIAL_KEY,FRAME_MATERIAL_CODE);
                    findViewById(R.id.frame_red_dot).setVisibility(GONE);
                }
            }
        });
        findViewById(R.id.btn_music).setOnClickListener(listener);
    }

    /**
     * Gives each of the six buttons one 5.5th of the screen width; for 1080 px that is 196 px
     * each, 1176 px in total, matching the row width set in iniView.
     */
    private void BottomBarWhith(){
        int bw=(int)(DensityUtil.getScreenWidth(getContext()) / 5.5);
        findViewById(R.id.btn_touch).getLayoutParams().width= bw;
        findViewById(R.id.btn_sticker).getLayoutParams().width=bw;
        findViewById(R.id.btn_effect).getLayoutParams().width=bw;
        findViewById(R.id.btn_text).getLayoutParams().width= bw;
        findViewById(R.id.btn_frame).getLayoutParams().width=bw;
        findViewById(R.id.btn_music).getLayoutParams().width=bw;
    }

}
