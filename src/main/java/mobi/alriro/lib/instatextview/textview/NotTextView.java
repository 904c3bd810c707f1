/*
 * Shows text painted into an offscreen bitmap over a white background, and once a source image is
 * set it draws that image and then the text with XOR blending. Where glyph and image pixels are
 * both opaque, XOR clears them.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

//透明文字控件

public class NotTextView extends View {

    //文本内容
    private Bitmap textBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);

    //当前图片
    private Bitmap srcBitmap;

    //画笔
    private Paint paint;

    public NotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Canvas canvas = new Canvas(textBitmap);
        paint = new Paint();
        paint.setTextSize(100f);
        canvas.drawText("abcde", 100, 100, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(Color.WHITE);
        if (srcBitmap != null) {
            // The offscreen layer is bounded by the source image, so the XOR text below blends
            // with the image rather than with the white fill.
            canvas.saveLayer(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            // The blend mode goes on the shared paint only for the text draw and is cleared
            // afterwards; the image itself is drawn with a null paint.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            //放置图片
            canvas.drawBitmap(srcBitmap, 0, 0, null);
            //放置文本
            canvas.drawBitmap(textBitmap, 0, 0, paint);
            //清除混合模式
            paint.setXfermode(null);
        }
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    /**
     * Asking for a redraw makes a new image show at once, and null turns the view back to plain
     * white.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        invalidate();
    }
}
