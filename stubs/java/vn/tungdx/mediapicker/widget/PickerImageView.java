// Replacement for android-media-picker's PickerImageView (forked): an ImageView that draws its selected state
// through the drawSelected hook and tells whether a real bitmap (not the placeholder resource) is shown.
package vn.tungdx.mediapicker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PickerImageView extends ImageView {

    private boolean showBitmap;

    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        showBitmap = bm != null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        showBitmap = false;
    }

    public boolean isShowBitmap() {
        return showBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelected(canvas);
    }

    /** Draws the selected state over the image. */
    protected void drawSelected(Canvas canvas) {
        if (isSelected()) {
            canvas.drawColor(0x66000000);
        }
    }
}
