/*
 * Renders a TextDrawer's content into the sticker bitmap so the text can be placed and moved like
 * any other touch sticker. updateBitmap rebuilds stickerBmp from the drawer's current content
 * rectangles.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

public class TouchTextVideoSticker extends TouchVideoSticker {
	private TextDrawer textDrawer;
    private int textPadding = 50;

	public TouchTextVideoSticker(Context context, TextDrawer textDrawer) {
		super(context);
		this.textDrawer = textDrawer;
        // The resource dimension replaces the default 50 as the padding added on each side.
        textPadding = (int) context.getResources().getDimension(R.dimen.show_text_padding);
	}

	public void updateBitmap(){
		if(textDrawer == null){
			return;
		}
        int bitmapWidth = textDrawer.getContentRect().width();
        int bitmapHeight = textDrawer.getContentRect().height();
        int drawWidth = textDrawer.getTextContentRect().width();
        int drawHeight = textDrawer.getTextContentRect().height();
		// bitmap的大小要比 drawWidth和drawHeight要大
        bitmapWidth = bitmapWidth + 2 * textPadding;
        bitmapHeight = bitmapHeight + 2 * textPadding;

		// 创建新的bitmap
        int x = (bitmapWidth - drawWidth) / 2;
        int y = (bitmapHeight - drawHeight) / 2;
		// Non-positive sizes leave the old bitmap untouched. Otherwise the old bitmap is recycled
		// before it is replaced.
		if(bitmapWidth>0 && bitmapHeight > 0){
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                stickerBmp.recycle();
                stickerBmp = null;
            }
			stickerBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
			if(stickerBmp == null){
				return;
			}
			Canvas canvas = new Canvas(stickerBmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG));
			textDrawer.drawInCanvas(canvas, x, y);
		}
	}
}
