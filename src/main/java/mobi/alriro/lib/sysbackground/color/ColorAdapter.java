/*
 * Supplies a Gallery with one colored view per palette entry, painting each with
 * ColorPalette.getColor for its position; the position itself serves as both item and id.
 */
package mobi.alriro.lib.sysbackground.color;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.image.BorderImageView;

/**
 * 颜色适配器，用于处理ColorGallery的adapter
 */

public class ColorAdapter extends BaseAdapter {
    private Context context;

    /**
     * Item size in pixels, set by setItemSize; it is applied only when a new view is built, so it
     * must be set before the gallery creates its items.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    public ColorAdapter(Context context) {
        this.context = context;
    }


    /**
     * 尺寸单位为dp
     */
    public void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = DensityUtil.dip2px(context, itemWidth);
        this.itemHeight = DensityUtil.dip2px(context, itemHeight);
    }

    @Override
    public int getCount() {
        return ColorPalette.colorCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BorderImageView iv;
        // Recycled views keep their earlier layout params; only the background color is refreshed
        // for the new position.
        if (convertView == null) {
            iv = new BorderImageView(context);
            iv.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        } else {
            iv = (BorderImageView) convertView;
        }
        iv.setBackgroundColor(ColorPalette.getColor(position));
        return iv;
    }

}
