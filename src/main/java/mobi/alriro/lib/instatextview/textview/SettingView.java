/*
 * Binds an inflated settings panel of three alignment buttons and a shadow seek bar to a
 * TextFixedView, which must be supplied through setTextFixedView before any click, seek change or
 * iniData call. Clicks push the alignment into the view and then update the button highlights, and
 * seek positions are turned into shadow directions. iniData runs the other way, reading the
 * current drawer state back into the controls. loadImage and releaseImage only pass image lifetime
 * on to the seek bar.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.edit.TextFixedView;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class SettingView extends FrameLayout {

    /**
     * Null until setTextFixedView runs; every listener and iniData read it without a check.
     */
    private TextFixedView textFixedView;

    private FrameLayout leftLayout,centreLayout,rightLayout;
    private SelectorImageView leftImage,centerImage,rightImage;
    private ShadowSeekBar bar;
    /**
     * Created on the constructing thread, so the delayed highlight updates run on that thread's
     * looper.
     */
    private Handler handler = new Handler();


    /**
     * The alignment is applied first, and the three-way highlight change comes 100 ms later so
     * exactly one button ends up selected. centerClick and rightClick follow the same pattern.
     */
    private View.OnClickListener leftClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    leftImage.setSelected(true);
                    centerImage.setSelected(false);
                    rightImage.setSelected(false);
                }
            },100);

        }
    };
    private View.OnClickListener centerClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    leftImage.setSelected(false);
                    centerImage.setSelected(true);
                    rightImage.setSelected(false);
                }
            },100);

        }
    };
    private View.OnClickListener rightClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    leftImage.setSelected(false);
                    centerImage.setSelected(false);
                    rightImage.setSelected(true);
                }
            },100);

        }
    };

    public SettingView(Context context) {
        super(context);
        iniView();
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
    private void iniView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before the findViewById calls below, which look up children of this
        // inflated layout.
        mLayoutInflater.inflate(R.layout.edit_setting_view, this, true);

        bar = (ShadowSeekBar) findViewById(R.id.shadow_seek_bar);

        leftLayout = (FrameLayout) findViewById(R.id.alignment_left_fl);
        centreLayout = (FrameLayout) findViewById(R.id.alignment_centre_fl);
        rightLayout = (FrameLayout) findViewById(R.id.alignment_right_fl);
        leftImage = (SelectorImageView) findViewById(R.id.alignment_left_img);
        centerImage = (SelectorImageView) findViewById(R.id.alignment_centre_img);
        rightImage = (SelectorImageView) findViewById(R.id.alignment_right_img);

        // Each listener is attached to both the frame and its image, so a tap on either one gives
        // the same result.
        leftLayout.setOnClickListener(leftClick);
        leftImage.setOnClickListener(leftClick);
        centreLayout.setOnClickListener(centerClick);
        centerImage.setOnClickListener(centerClick);
        rightLayout.setOnClickListener(rightClick);
        rightImage.setOnClickListener(rightClick);

        leftImage.setImgPath("text/text_ui/img_alignment_left.png");
        leftImage.setImgPressedPath("text/text_ui/img_alignment_left_pressed.png");

        centerImage.setImgPath("text/text_ui/img_alignment_center.png");
        centerImage.setImgPressedPath("text/text_ui/img_alignment_center_pressed.png");

        rightImage.setImgPath("text/text_ui/img_alignment_right.png");
        rightImage.setImgPressedPath("text/text_ui/img_alignment_right_pressed.png");
        // The paths are set before loading, and left is preselected to match a drawer that has not
        // been read yet; iniData corrects this later.
        leftImage.loadImage();
        centerImage.loadImage();
        rightImage.loadImage();
        leftImage.setSelected(true);




        bar.setListener(new ShadowSeekBar.onShadowSeekBarListener() {
            @Override
            public void onChanged(int index) {
                // Bar positions 0 to 9 each map to one shadow direction, and any other index is
                // ignored, so textFixedView stays as it was.
                switch (index) {
                    case 0:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                        break;
                    case 1:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.CENTER);
                        break;
                    case 2:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.TOP);
                        break;
                    case 3:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_TOP);
                        break;
                    case 4:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT);
                        break;
                    case 5:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                        break;
                    case 6:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.BOTTOM);
                        break;
                    case 7:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_BOTTOM);
                        break;
                    case 8:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT);
                        break;
                    case 9:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_TOP);
                        break;
                }
            }
        });


    }

    /**
     * Keeps a plain reference; a later call replaces the target for all controls.
     */
    public void setTextFixedView(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Shrink the rows on small screens
        if(DensityUtil.getScreenWidthDp(getContext())<=480){
            View ll1=findViewById(R.id.ll_1);
            LinearLayout.LayoutParams p1=(LinearLayout.LayoutParams)ll1.getLayoutParams();
            p1.height= DensityUtil.dip2px(getContext(),70);
            ll1.setLayoutParams(p1);
            View t1= findViewById(R.id.text_1);
            LinearLayout.LayoutParams t1p=(LinearLayout.LayoutParams)t1.getLayoutParams();
            t1p.height= DensityUtil.dip2px(getContext(),30);
            t1.setLayoutParams(t1p);

            View ll3=findViewById(R.id.ll_3);
            LinearLayout.LayoutParams l3=(LinearLayout.LayoutParams)ll3.getLayoutParams();
            l3.height= DensityUtil.dip2px(getContext(),40);
            ll3.setLayoutParams(l3);

            View t2= findViewById(R.id.text_2);
            LinearLayout.LayoutParams t2p=(LinearLayout.LayoutParams)t2.getLayoutParams();
            t2p.height= DensityUtil.dip2px(getContext(),30);
            t2.setLayoutParams(t2p);
        }
    }

    /**
     * Syncs the controls to the text view's current drawer state, so it needs setTextFixedView
     * first.
     */
    public void iniData() {
        TextDrawer.SHADOWALIGN shadowAlign = textFixedView.getTextDrawer().getPaintShadowLayer();
        // The bar position is taken as the enum's declaration index, for example the fourth value
        // gives position 3. This only agrees with the listener's switch if SHADOWALIGN is declared
        // in that same order. If nothing matches, the bar is left unchanged.
        for(int i=0;i<TextDrawer.SHADOWALIGN.values().length;i++){
            if(shadowAlign== TextDrawer.SHADOWALIGN.values()[i]){
                bar.setNowPosition(i);
                break;
            }
        }
        TextDrawer.TEXTALIGN textAlign = textFixedView.getTextDrawer().getTextAlign();
        // Unlike the click handlers, this updates the highlights right away with no delay.
        switch (textAlign){
            case LEFT:
                leftImage.setSelected(true);
                centerImage.setSelected(false);
                rightImage.setSelected(false);
                break;
            case CENTER:
                leftImage.setSelected(false);
                centerImage.setSelected(true);
                rightImage.setSelected(false);
                break;
            case RIGHT:
                leftImage.setSelected(false);
                centerImage.setSelected(false);
                rightImage.setSelected(true);
                break;
        }
    }


    /**
     * Only the seek bar's images are loaded and released here; the alignment images are loaded
     * once in iniView.
     */
    public void loadImage() {
        bar.loadImage();
    }

    public void releaseImage() {
        bar.releaseImage();
    }
}
