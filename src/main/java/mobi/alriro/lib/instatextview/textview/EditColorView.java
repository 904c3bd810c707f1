/*
 * Lets the user pick the colour, texture and opacity of a text and of its background, and applies
 * each choice to the TextFixedView passed to setColorListener. Colour and texture choices share
 * one index space, read from and written back to that view's TextDrawer: values below
 * ColorPalette.colorCount are palette entries, and values from colorCount up are texture positions
 * shifted by colorCount. A negative background index means no background. Call setColorListener,
 * then iniData: iniData moves the gallery pointers and seek bars to the drawer's stored state and
 * only then attaches the listeners.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.edit.TextFixedView;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.instatextview.text.Imager;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysbackground.color.ColorPalette;
import mobi.alriro.lib.sysbackground.widget.listener.ColorChangeListener;
import mobi.alriro.lib.sysbackground.widget.colorgallery.ColorGalleryView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class EditColorView extends FrameLayout {

    private ColorGalleryView textColor;
    private ColorGalleryView bgColor;
    private SeekBar textSeekBar;
    private SeekBar bgSeekBar;
    private ImageView bgButton;
    /**
     * Target of every listener below; the listeners dereference it without a null check, so it
     * must stay set once iniData has run.
     */
    private TextFixedView textFixedView;
    private TextureGalleryView textTexture;
    private TextureGalleryView bgTexture;

    /**
     * Background opacity from 0 to 255. The seek bar stores it inverted as 255 minus alpha, so the
     * default 128 shows as progress 127.
     */
    private int backgroundAlpha = 128;
    private int textAlpha=255;
    /**
     * True while a background is drawn. The toggle button flips it, and the background seek bar
     * pushes alpha to the view only while it is true.
     */
    private boolean colorSwitchFlag = false;
    /**
     * Last chosen background in the shared index encoding, either a palette index or colorCount
     * plus a texture position; the toggle button rebuilds the background from it.
     */
    private int bgColorPoint = 33;
    /**
     * Records whether the text (and, on the next line, the background) was showing a palette
     * colour when iniData ran. The texture listeners read it to decide whether to skip their first
     * callbacks.
     */
    private boolean textChangeColor = true;
    private boolean bgChangeColor = true;

    public EditColorView(Context context) {
        super(context);
        iniView();
    }

    public EditColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.edit_color_view, this, true);
        textColor = (ColorGalleryView) findViewById(R.id.text_color_gallery);
        bgColor = (ColorGalleryView) findViewById(R.id.bg_color_gallery);
        textColor.setFocusable(true);
        textColor.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
        bgColor.setFocusable(true);
        bgColor.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
        textSeekBar = (SeekBar) findViewById(R.id.text_alpha);
        bgSeekBar = (SeekBar) findViewById(R.id.bg_alpha);
        bgButton = (ImageView) findViewById(R.id.btn_bg_color);
        textTexture = (TextureGalleryView) findViewById(R.id.text_texture_gallery);
        textTexture.setAdapter(new TxtTextureAdapter(getContext()));
        textTexture.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
        bgTexture = (TextureGalleryView) findViewById(R.id.bg_texture_gallery);
        bgTexture.setAdapter(new BgTextureAdapter(getContext()));
        bgTexture.setPointerColor(getResources().getColor(R.color.edit_color_text_color));
    }

    private boolean isCreated = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(!isCreated){
            // The dimension is turned to dp and back to px. maxHeight keeps the dp value for
            // updateLayout, and dp50Height is the pixel height used for the layout params.
            int maxHeight = DensityUtil.px2dip(this.getContext(),getResources().getDimension(R.dimen.basic_color_gallery_h));
            int dp50Height = DensityUtil.dip2px(getContext(), maxHeight);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, dp50Height, Gravity.TOP);
            textColor.setLayoutParams(lp);
            bgColor.setLayoutParams(lp);
            // Both colour galleries get the same split of the dp height; with maxHeight 50 this is
            // updateLayout(10, 40, 0, true).
            textColor.updateLayout(maxHeight/5,4*(maxHeight/5),0,true);
            bgColor.updateLayout(maxHeight/5,4*(maxHeight/5),0,true);

            // The texture galleries use a fixed 40 dp row, converted to pixels, with 30 by 30
            // items.
            maxHeight = DensityUtil.dip2px(getContext(), 40);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, maxHeight, Gravity.TOP);
            textTexture.setLayoutParams(lp2);
            textTexture.setGalleryItemSize(30,30,0,true);
            bgTexture.setLayoutParams(lp2);
            bgTexture.setGalleryItemSize(30,30,0,true);
        }else{
            isCreated = true;
        }

    }

    /**
     * Must be called before iniData; without it iniData does nothing and no listener is ever
     * attached.
     */
    public void setColorListener(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }

    /**
     * 初始化所有取色器，和透明度条
     */
    public void iniData() {
        // Both guards must pass, or the views keep their defaults and have no listeners.
        if(textFixedView!=null &&textFixedView.getTextDrawer()!=null){
             /*初始化文字部分*/
            int color = textFixedView.getTextDrawer().getPaintColorIndex();
            // A palette index selects the colour gallery and hides the texture pointer; a negative
            // text index falls through both branches and leaves the text widgets untouched.
            if (color >= 0 && color < ColorPalette.colorCount) {
                textChangeColor = true;
                textTexture.setPointTo(6);
                textColor.setPointTo(color);
                textColor.setPointerVisibility(View.VISIBLE);
                textTexture.setPointerVisibility(View.INVISIBLE);

                textColor.invalidate();
                textAlpha = textFixedView.getTextDrawer().getTextAlpha();
                // Progress is 255 minus alpha, so a fully opaque text (255) puts the bar at 0.
                textSeekBar.setProgress(255 - textAlpha);
                textTexture.invalidate();
            }else if (color >= ColorPalette.colorCount){
                textChangeColor = false;
                textColor.setPointTo(33);
                // Removes the colorCount offset, so a stored index of colorCount + 3 points the
                // texture gallery at position 3.
                textTexture.setPointTo(color - ColorPalette.colorCount);
                textAlpha = textFixedView.getTextDrawer().getTextAlpha();
                textSeekBar.setProgress(255 - textAlpha);
                textTexture.setPointerVisibility(View.VISIBLE);
                textColor.setPointerVisibility(View.INVISIBLE);
                textTexture.invalidate();
                textColor.invalidate();
            }
             /*初始化背景部分*/
            color = textFixedView.getTextDrawer().getBgColorIndex();
            if (color >= 0 && color < ColorPalette.colorCount) {
                bgChangeColor = true;
                // Keeps the palette index so the toggle button can restore this colour later.
                bgColorPoint = color;
                bgTexture.setPointTo(5);
                bgColor.setPointTo(bgColorPoint);
                backgroundAlpha = textFixedView.getTextDrawer().getBgAlpha();
                bgSeekBar.setProgress(255 - backgroundAlpha);
                bgColor.setPointerVisibility(View.VISIBLE);
                bgTexture.setPointerVisibility(View.INVISIBLE);
            }else if (color >= ColorPalette.colorCount){
                bgChangeColor = false;
                bgColorPoint = color;
                bgColor.setPointTo(33);
                bgTexture.setPointTo(bgColorPoint - ColorPalette.colorCount);
                backgroundAlpha = textFixedView.getTextDrawer().getBgAlpha();
                bgSeekBar.setProgress(255 - backgroundAlpha);
                bgColor.setPointerVisibility(View.INVISIBLE);
                bgTexture.setPointerVisibility(View.VISIBLE);
            }else{
                bgColor.setPointTo(33);
                bgTexture.setPointTo(5);
                bgColor.setPointerVisibility(View.INVISIBLE);
                bgTexture.setPointerVisibility(View.INVISIBLE);
            }
            // Listeners are attached only after the seek bars were set, so on the first call
            // setProgress does not reach textFixedView through them.
            iniListener();
        }
    }

    private void iniListener() {
         /*文字颜色的监听事件*/
        textColor.setListener(new ColorChangeListener() {
            private boolean iniFlag = true;
            @Override
            public void onColorChanged(int color) {
                // Maps the picked colour back to its palette index by value. A colour not in the
                // palette matches nothing and changes nothing.
                for (int i = 0; iniFlag &&i < ColorPalette.colorCount; i++) {
                    if (color == ColorPalette.getColor(i)) {
                        textColor.setPointerVisibility(View.VISIBLE);
                        textTexture.setPointerVisibility(View.INVISIBLE);
                        textFixedView.setTextColor(color);
                        // Re-applies the alpha last chosen on the text seek bar together with the
                        // new colour.
                        textFixedView.setTextAlpha(textAlpha);
                        TextDrawer textDrawer = textFixedView.getTextDrawer();
                        if(textDrawer!=null){
                            textDrawer.setPaintColorIndex(i);
                        }
                        break;
                    }
                }
                if(!iniFlag){
                    iniFlag = true;
                }
            }
        });
        /*背景颜色的监听事件*/
        bgColor.setListener(new ColorChangeListener() {
            private boolean iniFlag = false;
            private int index = 0;
            @Override
            public void onColorChanged(int color) {
                // The first callback only raises index to 1 and returns. The second sets iniFlag,
                // but the loop is skipped because iniFlag was still false. From the third callback
                // on, picks are applied.
                index++;
                if(index < 2){return;}
                for (int i = 0; iniFlag &&i < ColorPalette.colorCount; i++) {
                    if (color == ColorPalette.getColor(i)) {
                        bgColor.setPointerVisibility(View.VISIBLE);
                        bgTexture.setPointerVisibility(View.INVISIBLE);
                        textFixedView.cleanBgImage();
                        // Wraps the solid colour in the drawer-sized StretchDrawable used by every
                        // background path in this class, each with the same Rect.
                        Imager.StretchDrawable back = new Imager.StretchDrawable(
                                textFixedView.getTextDrawer(),
                                new ColorDrawable(color),
                                new Rect(-15, -10, 15, 10));
                        textFixedView.setBgImage(back, null, null, null, null);
                        textFixedView.setBgAlpha(backgroundAlpha);
                        TextDrawer textDrawer = textFixedView.getTextDrawer();
                        if(textDrawer!=null){
                            textDrawer.setBgColorIndex(i);
                        }
                        textFixedView.invalidate();
                        // Marks the background as on, so the background seek bar and the toggle
                        // button act on it.
                        colorSwitchFlag = true;
                        if (!bgButton.isSelected()) {
                            bgButton.setSelected(true);
                        }
                        // Remembers the palette index so that switching the background off and on
                        // restores this colour.
                        bgColorPoint = i;
                        break;
                    }
                }
                if(!iniFlag){
                    iniFlag = true;
                }
            }
        });
             /*文字透明度的监听事件*/
        textSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is inverted: 0 gives alpha 255, and 255 gives alpha 0. The value is
                // stored so that a later palette pick reuses it.
                textFixedView.setTextAlpha(255 - progress);
                textAlpha = 255 - progress;
                textFixedView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
             /*背景透明度的监听事件*/
        bgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Always stored, but applied to the view only while a background is shown;
                // otherwise it takes effect when the background is next switched on.
                backgroundAlpha = 255 - progress;
                if (colorSwitchFlag) {
                    textFixedView.setBgAlpha(backgroundAlpha);
                    textFixedView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
             /*背景开关的监听事件*/
        bgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching off clears the image and writes -1, which iniData reads as no
                // background.
                if (colorSwitchFlag) {
                    bgButton.setSelected(false);
                    textFixedView.cleanBgImage();
                    textFixedView.invalidate();
                    colorSwitchFlag = false;
                    textFixedView.getTextDrawer().setBgColorIndex(-1);
                } else {
                    textFixedView.cleanBgImage();
                    // Decodes bgColorPoint: below colorCount it is a palette colour; otherwise the
                    // texture at bgColorPoint - colorCount is loaded from BgTextureManager and
                    // tiled.
                    if (bgColorPoint < ColorPalette.colorCount) {
                        Imager.StretchDrawable back = new Imager.StretchDrawable(
                                textFixedView.getTextDrawer(),
                                new ColorDrawable(ColorPalette.getColor(bgColorPoint)),
                                new Rect(-15, -10, 15, 10));
                        textFixedView.setBgImage(back, null, null, null, null);
                    } else {
                        TextureRes mTextureRes = (TextureRes) BgTextureManager.
                                getInstance(getContext()).getRes(bgColorPoint - ColorPalette.colorCount);
                        // Only the texture path writes the drawer index here; the palette path
                        // leaves whatever value the drawer already held.
                        textFixedView.getTextDrawer().setBgColorIndex(bgColorPoint);
                        BitmapDrawable textureBitmapDrawable =
                                new BitmapDrawable(getResources(), mTextureRes.getLocalImageBitmap());
                        textureBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);

                        Imager.StretchDrawable back = new Imager.StretchDrawable(
                                textFixedView.getTextDrawer(),
                                textureBitmapDrawable,
                                new Rect(-15, -10, 15, 10));
                        textFixedView.setBgImage(back, null, null, null, null);
                    }
                    textFixedView.setBgAlpha(backgroundAlpha);
                    textFixedView.invalidate();
                    bgButton.setSelected(true);
                    colorSwitchFlag = true;
                    // After an earlier switch-off the palette path still reads -1 here, so the
                    // colour pointer is shown again for the restored colour.
                    if (textFixedView.getTextDrawer().getBgColorIndex() == -1) {
                        bgColor.setPointerVisibility(View.VISIBLE);
                    }
                }
            }
        });
             /*文字图案的监听事件*/
        textTexture.setOnChangedListener(new TextureGalleryView.OnChangedListener() {
            int index = 0;
            @Override
            public void onChanged(TextureRes textureRes, int point) {
                // When the text started on a palette colour, the first two texture callbacks only
                // count up and are ignored. When it started on a texture, every callback is
                // applied.
                if (textChangeColor && index < 2) {
                    index++;
                } else {
                    textTexture.setPointerVisibility(View.VISIBLE);
                    textColor.setPointerVisibility(View.INVISIBLE);
                    textFixedView.setShaderBitmap(textureRes.getLocalImageBitmap());
                    TextDrawer textDrawer = textFixedView.getTextDrawer();
                    if(textDrawer!=null){
                        // Stores the texture position shifted by colorCount; position 2 is saved
                        // as colorCount + 2, which iniData maps back to 2.
                        textDrawer.setPaintColorIndex(point + ColorPalette.colorCount);
                    }
                }
            }
        });
             /*背景图案的监听事件*/
        bgTexture.setOnChangedListener(new TextureGalleryView.OnChangedListener() {
            int index = 0;
            @Override
            public void onChanged(TextureRes textureRes, int point) {
                // Same skip rule as the text textures, driven by bgChangeColor.
                if (bgChangeColor && index < 2) {
                    index++;
                } else {
                    // Encodes the texture choice so the toggle button can reload it from
                    // BgTextureManager.
                    bgColorPoint = point + ColorPalette.colorCount;
                    bgTexture.setPointerVisibility(View.VISIBLE);
                    bgColor.setPointerVisibility(View.INVISIBLE);
                    textFixedView.cleanBgImage();

                    BitmapDrawable textureBitmapDrawable =
                            new BitmapDrawable(getResources(), textureRes.getLocalImageBitmap());
                    // Tiling in both directions fills the stretched background instead of scaling
                    // the bitmap.
                    textureBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);

                    Imager.StretchDrawable back = new Imager.StretchDrawable(
                            textFixedView.getTextDrawer(),
                            textureBitmapDrawable,
                            new Rect(-15, -10, 15, 10));
                    textFixedView.setBgImage(back, null, null, null, null);

                    textFixedView.setBgAlpha(backgroundAlpha);
                    textFixedView.invalidate();
                    // Written after drawing so the drawer's stored state matches the texture now
                    // shown.
                    textFixedView.getTextDrawer().setBgColorIndex(bgColorPoint);
                    colorSwitchFlag = true;
                    if (!bgButton.isSelected()) {
                        bgButton.setSelected(true);
                    }
                }
            }
        });

    }

}
