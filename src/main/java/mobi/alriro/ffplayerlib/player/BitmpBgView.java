/*
 * Fills the view with a background color, then draws the held bitmap center-cropped to the view's
 * aspect ratio and scaled to cover the whole view.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BitmpBgView extends View {
    private Bitmap bitmap;
    private int backgroundColor = Color.BLACK;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    public BitmpBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        if(bitmap!=null&&!bitmap.isRecycled()){
            int bmpwidth = bitmap.getWidth();
            int bmpheight = bitmap.getHeight();

            int cwidth = getWidth();
            int cheight = getHeight();
            int dstwidth;
            int dstheight;
            float bmp_h_w = bmpheight/(float)bmpwidth;
            float c_h_w = cheight/(float)cwidth;

            // crop the bitmap centrally to the view's aspect ratio
            if(bmp_h_w>c_h_w){
                // The bitmap is proportionally taller than the view, so it keeps full width and
                // cuts height: a 500x1000 bitmap in a 500x500 view gives 2.0 > 1.0 and a 500x500
                // source starting at y=250.
                dstwidth = bmpwidth;
                dstheight = (int) (dstwidth*c_h_w);
            }else {
                // Otherwise it keeps full height: a 1000x500 bitmap in a 500x500 view gives a
                // 500x500 source starting at x=250.
                dstheight = bmpheight;
                dstwidth = (int) (dstheight/c_h_w);
            }

            int x = (bitmap.getWidth()-dstwidth)/2;
            int y = (bitmap.getHeight()-dstheight)/2;

            srcRect.set(x, y, dstwidth + x, dstheight + y);
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }


    }

    /**
     * Takes ownership: the bitmap held before is recycled, so callers must not draw or reuse it
     * afterwards.
     */
    public void setBmp(Bitmap bmp){
        if(this.bitmap!=null&&!this.bitmap.isRecycled()){
            this.bitmap.recycle();
        }
        this.bitmap = bmp;
        invalidate();
    }
}
