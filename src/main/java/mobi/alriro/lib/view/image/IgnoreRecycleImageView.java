/*
 * An ImageView whose drawing catches any Throwable raised by the normal draw, so a failure while
 * drawing the current image leaves that frame unpainted instead of propagating. isShowBitmap lets
 * callers check whether a bitmap-backed image is currently set.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
    /*绘制时出现的异常（例如已回收的bitmap）在这里被忽略*/
    @Override
    protected void onDraw(Canvas canvas) {

        try {
            super.onDraw(canvas);
        } catch (Throwable ignored) {
        }
    }

    /**
     * True only when the current drawable is a BitmapDrawable holding a non-null bitmap; any other
     * drawable type, or no drawable, gives false.
     */
    public boolean isShowBitmap(){
        Drawable drawable = this.getDrawable();
        if(drawable instanceof BitmapDrawable){
            if(((BitmapDrawable) drawable).getBitmap() != null){
                return true;
            }
        }
        return false;
    }

}
