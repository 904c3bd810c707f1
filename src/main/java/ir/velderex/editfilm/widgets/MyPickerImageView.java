/*
 * Draws a media picker thumbnail that, when selected, is covered by a translucent tint with its
 * selection number centred on top. number and uri are plain values set by the picker's code.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView {

    private Paint paint = new Paint();
    private int paintSize;
    private Rect rect;
    private int number;
    private Uri uri;

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        rect = new Rect();
    }

    /**
     * Text size is half the view width, for example 100 px on a 200 px tile. Subtracting rect.left
     * and rect.top turns the centred bounds box into the baseline origin drawText expects.
     */
    @Override
    protected void drawSelected(Canvas canvas) {
        if (isSelected()) {
            canvas.drawColor(0x994285F4);
            paint.setTextSize(getWidth() / 2);
            String msg = number + "";
            paint.getTextBounds(msg, 0, msg.length(), rect);
            int x = (getWidth() - rect.width()) / 2;
            int y = (getHeight() - rect.height()) / 2;
            canvas.drawText(number + "", x - rect.left, y - rect.top, paint);
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
