/*
 * Two-color gradient picker made of two stacked ColorGalleryViews that register this view as their
 * select listener. colors holds the top and bottom picks; each selection replaces one slot and
 * hands the listener a fresh top-to-bottom GradientDrawable. On each size change both galleries
 * are resized to share the height. On the first size change they are also moved to opposite ends
 * of the palette.
 */
package mobi.alriro.lib.sysbackground.widget.colorgradient;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.lib.sysbackground.R;
import mobi.alriro.lib.sysbackground.color.ColorPalette;
import mobi.alriro.lib.sysbackground.widget.listener.ColorSelectListener;
import mobi.alriro.lib.sysbackground.widget.listener.GradientListener;
import mobi.alriro.lib.sysbackground.widget.colorgallery.ColorGalleryView;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 双色渐变选择器
 */

public class ColorGradientGalleryView extends FrameLayout implements ColorSelectListener {
    private ColorGalleryView topGallery;
    private ColorGalleryView bottomGallery;
    /**
     * colors[0] is the top gallery's color and colors[1] the bottom's, the order GradientDrawable
     * draws them in.
     */
    private int[] colors = new int[2];
    private GradientListener gradientListener;
    private Context context;

    public ColorGradientGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_colorgradientgallery, this, true);
        initViews();

        // Initial values, kept until the galleries report a selection.
        colors[0] = ColorPalette.getColor(ColorPalette.colorCount / 2);
        colors[1] = ColorPalette.getColor(ColorPalette.colorCount / 2 - 1);
    }

    private void initViews() {
        topGallery = (ColorGalleryView) findViewById(R.id.gallerytop);
        topGallery.setListener(this);
        topGallery.setFocusable(true);

        bottomGallery = (ColorGalleryView) findViewById(R.id.gallerybottom);
        bottomGallery.setListener(this);
        bottomGallery.setFocusable(true);
    }

    public void setListener(GradientListener listener) {
        this.gradientListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //计算适合布局的颜色控制选择条的Item大小
        int bh = (DensityUtil.px2dip(context, h) - 2) / 2;

        // bh is half the height in dp after subtracting 2; e.g. a height of 202 dp gives bh 100,
        // so each gallery is 100 dp tall with items 20 dp wide and 80 dp high.
        LayoutParams paramsTop = new LayoutParams(w, DensityUtil.dip2px(context,
                bh), Gravity.TOP);
        topGallery.setLayoutParams(paramsTop);
        LayoutParams paramsBottom = new LayoutParams(w,
                DensityUtil.dip2px(context, bh), Gravity.BOTTOM);
        bottomGallery.setLayoutParams(paramsBottom);
        topGallery.updateLayout((bh / 5), (bh / 5) * 4, 0, true);
        bottomGallery.updateLayout((bh / 5), (bh / 5) * 4, 0, false);

        // Only on the first sizing, when the old size is zero, are the galleries sent to the first
        // and last palette entries, so later resizes keep the user's picks.
        if (oldw == 0 && oldh == 0) {
            topGallery.setPointTo(0);
            bottomGallery.setPointTo(ColorPalette.colorCount - 1);
        }
    }

    public GradientDrawable getGradientDrawable() {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        return gd;
    }

    @Override
    public void onColorSelected(int argb, View view) {
        // Galleries are told apart by reference; a view that is neither leaves colors unchanged
        // and sends nothing.
        if (view == topGallery) {
            colors[0] = argb;
            if (gradientListener != null) {
                gradientListener.onGradientChanged(getGradientDrawable());
            }
        }
        if (view == bottomGallery) {
            colors[1] = argb;
            if (gradientListener != null) {
                gradientListener.onGradientChanged(getGradientDrawable());
            }
        }
    }
}
