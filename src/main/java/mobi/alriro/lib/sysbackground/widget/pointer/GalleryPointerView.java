/*
 * Draws one filled triangle centred horizontally, either on the top edge pointing down or on the
 * bottom edge pointing up. Its size comes from the item width in dp: the base is half of it and
 * the depth a quarter of it. Every setter invalidates so the change is redrawn.
 */
package mobi.alriro.lib.sysbackground.widget.pointer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 指向色板中间那一项的三角形。默认在上边朝下指（色板在下面），setPointToBottom(false) 时在下边朝上指。
 */
public class GalleryPointerView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In dp; converted to pixels on every draw.
     */
    private int itemWidth = 30;
    private int itemHeight = 30;
    private boolean pointToBottom = true;

    public GalleryPointerView(Context context) {
        this(context, null);
    }

    public GalleryPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setTriangleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** 尺寸单位为dp */
    public void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        invalidate();
    }

    public void setPointToBottom(boolean pointToBottom) {
        this.pointToBottom = pointToBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the base, a quarter of the item width: 30 dp at density 2 is 60 px, giving a 30 px
        // base and a 15 px depth.
        float half = DensityUtil.dip2px(getContext(), itemWidth) / 4f;
        float cx = getWidth() / 2f;
        Path triangle = new Path();
        if (pointToBottom) {
            triangle.moveTo(cx - half, 0);
            triangle.lineTo(cx + half, 0);
            triangle.lineTo(cx, half);
        } else {
            // Mirrors the downward shape against the bottom edge, so the tip points up.
            triangle.moveTo(cx - half, getHeight());
            triangle.lineTo(cx + half, getHeight());
            triangle.lineTo(cx, getHeight() - half);
        }
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}
