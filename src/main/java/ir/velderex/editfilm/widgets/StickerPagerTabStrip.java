/*
 * Variant of PagerSlidingTabStrip whose tabs are images: the pager's adapter must implement
 * IconTabProvider, and each tab shows the bitmap it returns. The bitmaps handed out are kept so
 * that release can recycle them once the strip is done.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon tab strip of the sticker panel: each tab shows the icon its adapter gives for the page.
 */
public class StickerPagerTabStrip extends PagerSlidingTabStrip {

    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int position);
    }

    private List<Bitmap> icons = new ArrayList<>();

    public StickerPagerTabStrip(Context context) {
        super(context);
    }

    public StickerPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(int position) {
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tab.setAdjustViewBounds(true);
        tab.setPadding(tabPadding, tabPadding / 2, tabPadding, tabPadding / 2);
        // A cast failure here means the adapter does not implement IconTabProvider.
        Bitmap icon = ((IconTabProvider) pager.getAdapter()).getPageIconResBitmap(position);
        if (icon != null) {
            // A null icon is shown as an empty tab and is not kept.
            icons.add(icon);
        }
        tab.setImageBitmap(icon);
        return tab;
    }

    public void release() {
        // Images are cleared before recycling so that no tab draws a recycled bitmap.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((ImageView) tabsContainer.getChildAt(i)).setImageBitmap(null);
        }
        for (Bitmap icon : icons) {
            if (!icon.isRecycled()) {
                icon.recycle();
            }
        }
        icons.clear();
    }
}
