/*
 * Wraps a Gallery that fills the frame and reports each newly selected position to the
 * OnChangedListener, together with the TextureRes the adapter's manager holds at that position.
 * After the children are drawn, dispatchDraw paints a triangle at the horizontal centre, with its
 * tip on the gallery's top or bottom edge as pointToTop chooses. setGalleryItemSize places the
 * gallery, passes the item size to the adapter and scales the triangle, so it should be called
 * after setAdapter.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * A gallery of textures with a triangle pointing at the centred one (the texture twin of ColorGalleryView).
 */
public class TextureGalleryView extends FrameLayout {

    public interface OnChangedListener {
        void onChanged(TextureRes textureRes, int point);
    }

    /**
     * Subclasses must set manager, which the selection listener reads, and its resources must be
     * TextureRes for the cast there.
     */
    public static abstract class TextureAdapter extends BaseAdapter {
        protected Context context;
        protected WBManager manager;
        /**
         * Item size as passed to setItemSize, in dp.
         */
        protected int mItemWidth;
        protected int mItemHeight;

        public TextureAdapter(Context context) {
            this.context = context;
        }

        public abstract void setItemSize(int width, int height);
    }

    private Gallery gallery;
    private TextureAdapter adapter;
    private OnChangedListener listener;
    /**
     * Black until setPointerColor is called.
     */
    private Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pointerVisible = true;
    private boolean pointToTop = true;
    /**
     * Half the triangle's base width and its full height, in px; it is 8 dp until
     * setGalleryItemSize is called.
     */
    private int pointerSize;

    public TextureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointerSize = DensityUtil.dip2px(context, 8);
        gallery = new Gallery(context);
        gallery.setUnselectedAlpha(1.1f);
        addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before an adapter is set, or with no listener, are dropped.
                if (listener != null && adapter != null) {
                    listener.onChanged((TextureRes) adapter.manager.getRes(position), position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setWillNotDraw(false);
    }

    public void setAdapter(TextureAdapter adapter) {
        this.adapter = adapter;
        gallery.setAdapter(adapter);
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerVisibility(int visibility) {
        // Only VISIBLE shows the pointer; INVISIBLE and GONE both hide it.
        pointerVisible = visibility == View.VISIBLE;
        invalidate();
    }

    /** Item size and spacing in dp; with pointToTop the gallery sits at the bottom under the pointer. */
    public void setGalleryItemSize(int itemWidth, int itemHeight, int spacing, boolean pointToTop) {
        this.pointToTop = pointToTop;
        // The gallery's height becomes the item height, and the gravity puts it against the bottom
        // when the pointer is above it, otherwise against the top.
        gallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(getContext(), itemHeight), pointToTop ? Gravity.BOTTOM : Gravity.TOP));
        gallery.setSpacing(DensityUtil.dip2px(getContext(), spacing));
        if (adapter != null) {
            // Before setAdapter this step is skipped and the adapter never receives the size.
            adapter.setItemSize(itemWidth, itemHeight);
        }
        // A third of the item width, e.g. 30 dp at density 2 is 60 px, giving 20; it is at least 1
        // so the triangle never collapses.
        pointerSize = Math.max(1, DensityUtil.dip2px(getContext(), itemWidth) / 3);
        invalidate();
    }

    public void setPointTo(int position) {
        gallery.setSelection(position);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the triangle lies over the gallery.
        super.dispatchDraw(canvas);
        if (!pointerVisible) {
            return;
        }
        float cx = getWidth() / 2f;
        // The tip is on the gallery's edge and the base is pointerSize away on the pointer's side,
        // e.g. with the gallery top at 40 and size 20 the base is at 20.
        float apex = pointToTop ? gallery.getTop() : gallery.getBottom();
        float base = pointToTop ? apex - pointerSize : apex + pointerSize;
        Path path = new Path();
        path.moveTo(cx - pointerSize, base);
        path.lineTo(cx + pointerSize, base);
        path.lineTo(cx, apex);
        path.close();
        canvas.drawPath(path, pointerPaint);
    }
}
