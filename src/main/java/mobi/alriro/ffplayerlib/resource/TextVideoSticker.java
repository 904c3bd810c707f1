/*
 * Text sticker that renders its text through a TextDrawer into the sticker bitmap used by the base
 * sticker drawing. The bitmap is rebuilt only when updateBitmap is called.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

public class TextVideoSticker extends VideoSticker {
    private TextDrawer textDrawer;
    private int textPadding = 50;

    public TextVideoSticker(Context context, TextDrawer textDrawer) {
        super(context);
        this.textDrawer = textDrawer;
        // Replaces the default of 50 with a dimension resource, converted to pixels and truncated
        // to an int.
        textPadding = (int) context.getResources().getDimension(R.dimen.show_text_padding);

    }


    public void updateBitmap() {
        if (textDrawer == null) return;
        int viewWidth = textDrawer.getContentRect().width();
        int viewHeight = textDrawer.getContentRect().height();
        int textWidth = textDrawer.getTextContentRect().width();
        int textHeight = textDrawer.getTextContentRect().height();
        // The bitmap is the content rect plus padding on each side, with the text centered inside
        // it. Content of 300 by 100, padding of 50 and text of 280 by 80 give a 400 by 200 bitmap
        // with offsets of 60 and 60.
        int mwidth = viewWidth + textPadding * 2;
        int mheight = viewHeight + textPadding * 2;
        int mXo = (mwidth - textWidth) / 2;
        int mYo = (mheight - textHeight) / 2;
        // A nonpositive size returns before anything is recycled, so the previous bitmap stays in
        // place.
        if(mwidth<=0){
            return;
        }
        if(mheight <=0){
            return;
        }
        if(stickerBmp!=null&& !stickerBmp.isRecycled()){
            stickerBmp.recycle();
            stickerBmp = null;
        }
        stickerBmp = Bitmap.createBitmap(mwidth, mheight, Bitmap.Config.ARGB_4444);
        if(stickerBmp==null){
            return;
        }
        Canvas canvas = new Canvas(stickerBmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        textDrawer.drawInCanvas(canvas, mXo, mYo);
    }
}
