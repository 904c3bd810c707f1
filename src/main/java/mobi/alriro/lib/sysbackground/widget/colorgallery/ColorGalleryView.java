/*
 * Composite view that inflates a layout holding a Gallery of palette colors and a pointer view,
 * and reports the color under the selection. The gallery is backed by a ColorAdapter and starts at
 * the middle palette entry. Each selection change looks up the palette color and passes it to
 * whichever listeners are set. updateLayout should run before items are built, since the adapter
 * sizes new views with its current item size, which starts at zero.
 */
package mobi.alriro.lib.sysbackground.widget.colorgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;

import mobi.alriro.lib.sysbackground.R;
import mobi.alriro.lib.sysbackground.color.ColorAdapter;
import mobi.alriro.lib.sysbackground.color.ColorPalette;
import mobi.alriro.lib.sysbackground.widget.listener.ColorChangeListener;
import mobi.alriro.lib.sysbackground.widget.listener.ColorSelectListener;
import mobi.alriro.lib.sysbackground.widget.pointer.GalleryPointerView;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * Android颜色选择控件。
 */

public class ColorGalleryView extends FrameLayout {
    private Gallery gallery;
    private GalleryPointerView pointerView;
    private ColorAdapter adapter;
    private ColorChangeListener colorChangeListener;
    private ColorSelectListener selectListener;
    private Context context;

    public ColorGalleryView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_colorgallery, this, true);

        initViews();
    }

    private void initViews() {
        adapter = new ColorAdapter(context);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(adapter);
        gallery.setUnselectedAlpha(1.1f);
        // Start in the middle of the palette, e.g. index 5 of 10 colors.
        int mid = ColorPalette.colorCount / 2;
        gallery.setSelection(mid);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Both listeners receive the same color; either may be null and is then skipped.
                // The select listener also gets this view, so one handler can tell several
                // galleries apart.
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(ColorPalette.getColor(position));
                }
                if (selectListener != null) {
                    selectListener.onColorSelected(ColorPalette.getColor(position), ColorGalleryView.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pointerView = (GalleryPointerView) findViewById(R.id.pointer);
    }

    public void setPointerColor(int color) {
        pointerView.setTriangleColor(color);
    }

    public void setPointerVisibility(int visibility) {
        pointerView.setVisibility(visibility);
    }

    public void setListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    /**
     * Overloaded by listener type; a caller implementing both interfaces must cast to pick one.
     */
    public void setListener(ColorSelectListener listener) {
        this.selectListener = listener;
    }


    public void updateLayout(int itemWidth, int itemHeight, int spacing, boolean pointToTop) {
        final LayoutParams params;
        // pointToTop pins the gallery to the bottom of this frame, otherwise to the top; its
        // height is the item height converted from dp.
        if (pointToTop) {
            params = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    DensityUtil.dip2px(context, itemHeight),
                    Gravity.BOTTOM);
        } else {
            params = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    DensityUtil.dip2px(context, itemHeight),
                    Gravity.TOP);
        }
        gallery.setLayoutParams(params);

        gallery.setSpacing(DensityUtil.dip2px(context, spacing));
        adapter.setItemSize(itemWidth, itemHeight);
        pointerView.setItemSize(itemWidth, itemHeight);
        // The pointer direction is only ever switched to false here; when pointToTop is true the
        // pointer keeps its current setting.
        if (!pointToTop) {
            pointerView.setPointToBottom(false);
        }
    }

    /**
     * Moves the gallery selection, which can fire the selection listeners with the new color.
     */
    public void setPointTo(int position) {
        gallery.setSelection(position);
    }
}
