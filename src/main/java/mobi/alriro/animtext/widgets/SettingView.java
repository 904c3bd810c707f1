/*
 * Settings panel with two tabs, alignment and shadow, shown one at a time with the active tab
 * button selected and its label recolored. Three alignment images act as a radio group, and a
 * ShadowSeekBar picks one of ten shadow directions by index. iniSettingState pushes a sticker's
 * current alignment and shadow into these controls, and user input is reported through
 * SettingListener. The index mapping in iniView and in iniSettingState must stay the inverse of
 * each other.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.animtext.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.UITextFont;
import mobi.alriro.lib.instatextview.text.TextDrawer;

public class SettingView extends FrameLayout{

    private FrameLayout fl_alignment,fl_shadow;
    private View btnAlignment,btnShadow;
    private ImageView imgLeft,imgCenter,imgRight;
    private Handler handler=new Handler();
    private TextView txt_setting_alignment,txt_setting_shadow;
    /**
     * Each index from 0 to 9 on this bar stands for one shadow direction, mapped in iniView and in
     * iniSettingState.
     */
    private ShadowSeekBar bar;

    public SettingView(@NonNull Context context) {
        super(context);
        iniView();

    }

    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_text_setting, this, true);
        btnAlignment = findViewById(R.id.btn_setting_alignment);
        btnShadow = findViewById(R.id.btn_setting_shadow);
        bar=findViewById(R.id.shadow_seek_bar);
        fl_alignment = findViewById(R.id.fl_alignment);
        fl_shadow = findViewById(R.id.fl_shadow);
        imgLeft = findViewById(R.id.alignment_left_img);
        imgCenter = findViewById(R.id.alignment_centre_img);
        imgRight = findViewById(R.id.alignment_right_img);
        txt_setting_alignment=findViewById(R.id.txt_setting_alignment);
        txt_setting_shadow=findViewById(R.id.txt_setting_shadow);
        txt_setting_alignment.setTypeface(UITextFont.UIFont);
        txt_setting_shadow.setTypeface(UITextFont.UIFont);
        // Shows the shadow tab and hides the alignment tab. The two label colors swap, so the
        // active label takes the color the alignment label starts with.
        btnShadow.setOnClickListener((v1)->{
            fl_shadow.setVisibility(VISIBLE);
            fl_alignment.setVisibility(GONE);
            btnAlignment.setSelected(false);
            btnShadow.setSelected(true);
            txt_setting_alignment.setTextColor(Color.parseColor("#FF9B9B9B"));
            txt_setting_shadow.setTextColor(Color.parseColor("#FF4A4A4A"));

        });

        btnAlignment.setOnClickListener((v1)->{
            fl_shadow.setVisibility(GONE);
            fl_alignment.setVisibility(VISIBLE);
            btnAlignment.setSelected(true);
            btnShadow.setSelected(false);
            txt_setting_alignment.setTextColor(Color.parseColor("#FF4A4A4A"));
            txt_setting_shadow.setTextColor(Color.parseColor("#FF9B9B9B"));

        });

        // Each image first marks itself as the only selected one and then reports its alignment.
        // With no listener set, only the marker changes.
        imgLeft.setOnClickListener((v1)->{
            showTextAlignButton(imgLeft);
            if(listener!=null)listener.onTextAlign(TextDrawer.TEXTALIGN.LEFT);
        });

        imgRight.setOnClickListener((v1)->{
            showTextAlignButton(imgRight);
            if(listener!=null)listener.onTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        });

        imgCenter.setOnClickListener((v1)->{
            showTextAlignButton(imgCenter);
            if(listener!=null)listener.onTextAlign(TextDrawer.TEXTALIGN.CENTER);
        });

        // Sets the initial state: the alignment tab is open with left marked, which
        // iniSettingState can later replace.
        btnAlignment.setSelected(true);
        imgLeft.setSelected(true);
        txt_setting_alignment.setTextColor(Color.parseColor("#FF4A4A4A"));

        // Positions 0 to 9 map in order to NONE, CENTER, TOP, then RIGHT_TOP through LEFT_TOP
        // going clockwise. For example, position 5 sends RIGHT_BOTTOM. A position outside that
        // range sends nothing.
        bar.setListener((int position) -> {
                switch (position){
                    case 0:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.NONE);
                        break;
                    case 1:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.CENTER);
                        break;
                    case 2:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.TOP);
                        break;
                    case 3:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT_TOP);
                        break;
                    case 4:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT);
                        break;
                    case 5:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                        break;
                    case 6:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.BOTTOM);
                        break;
                    case 7:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT_BOTTOM);
                        break;
                    case 8:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT);
                        break;
                    case 9:
                        listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT_TOP);
                        break;
                }
        });
    }

    /**
     * Clears all three alignment images and selects only bt.
     */
    private void showTextAlignButton(View bt){
        imgLeft.setSelected(false);
        imgCenter.setSelected(false);
        imgRight.setSelected(false);
        bt.setSelected(true);
    }

    /**
     * Alignment values other than LEFT, RIGHT and CENTER leave the current mark unchanged.
     */
    public void iniSettingState(AnimTextSticker sticker){
        TextDrawer.TEXTALIGN align=sticker.getTextAlign();
        switch (align){
            case LEFT:
                showTextAlignButton(imgLeft);
                break;
            case RIGHT:
                showTextAlignButton(imgRight);
                break;
            case CENTER:
                showTextAlignButton(imgCenter);
                break;
        }

        TextDrawer.SHADOWALIGN shadowalign=sticker.getShadowAlign();
        // Defaults to 0, the NONE position, for any direction not listed. For example,
        // RIGHT_BOTTOM gives 5, which the seek bar listener maps back to RIGHT_BOTTOM.
        int pos=0;
        switch (shadowalign){
            case NONE:
                pos=0;
                break;
            case CENTER:
                pos=1;
                break;
            case TOP:
                pos=2;
                break;
            case RIGHT_TOP:
                pos=3;
                break;
            case RIGHT:
                pos=4;
                break;
            case RIGHT_BOTTOM:
                pos=5;
                break;
            case BOTTOM:
                pos=6;
                break;
            case LEFT_BOTTOM:
                pos=7;
                break;
            case LEFT:
                pos=8;
                break;
            case LEFT_TOP:
                pos=9;
                break;
        }
        bar.setNowPosition(pos);

    }


    /**
     * Delegates to the seek bar. AnimTextStyleView calls it right after construction, before
     * adding this view.
     */
    public void loadImage(){
        bar.loadImage();
    }


    /**
     * Null until setListener is called.
     */
    private SettingListener listener;
    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    public interface SettingListener{
        void onTextAlign(TextDrawer.TEXTALIGN align);
        void onShadowAlign(TextDrawer.SHADOWALIGN align);
    }
}
