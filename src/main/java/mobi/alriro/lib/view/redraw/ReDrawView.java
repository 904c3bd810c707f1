/*
 * An abstract View base for custom drawing. Every constructor prepares a shared anti-aliased,
 * dithered paint, and onDraw refreshes the cached size and bounds before handing the canvas to the
 * subclass's drawContent. The Porter-Duff modes are prebuilt for subclasses to set on the paint
 * when compositing layers.
 */
package mobi.alriro.lib.view.redraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class ReDrawView extends View {
    protected Paint paint = new Paint();
    protected PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    protected PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    protected PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    protected PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    protected PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    /**
     * These are zero until the first onDraw, and they reflect the size at the last draw rather
     * than at layout.
     */
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    protected Rect bounds = new Rect();

    public ReDrawView(Context context) {
        super(context);
        setupPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint();
    }


    private void setupPaint() {
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Keeps onDraw from being skipped, so drawContent is reached.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Bounds cover the whole view in its own coordinates, for example 0,0 to 200,100 for a
        // 200×100 px view.
        bounds.set(0,0,viewWidth,viewHeight);

        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);
}
