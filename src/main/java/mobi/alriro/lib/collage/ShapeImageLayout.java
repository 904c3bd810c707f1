/*
 * Draws the bitmap cropped to a circle centred in the view, with a diameter equal to the shorter
 * side, by using SRC_IN against a white disc on an offscreen layer. It then lays the optional dark
 * avoid tint and the mask colour over the whole view.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import mobi.alriro.lib.collage.core.ImageLayout;

public class ShapeImageLayout extends ImageLayout {


    public ShapeImageLayout(Context context) {
        super(context);
    }


    public ShapeImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int saveFlags = Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // The offscreen layer confines SRC_IN to the disc alone; without it the bitmap would also
        // combine with whatever is already on the canvas.
        int saves = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, saveFlags);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // For a 300x200 view the circle is centred at (150,100) with radius 100.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() > getHeight() ? getHeight()
                : getWidth())/2, paint);

        // 设置相交模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 绘制图片
        Bitmap bitmap = getmBitmap();

        if (bitmap != null && canvas != null) {
            canvas.drawBitmap(bitmap, getImageMatrix(), paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(saves);

        if (isAvoid()) {
            canvas.drawColor(Color.parseColor("#99000000"));
        }
        if (isMaskColorSet()) {
            canvas.drawColor(getMaskColor());
        }


    }

}
