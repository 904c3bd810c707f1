/*
 * Draws the assigned text three times at 40 px size: yellow on baseline 40, black rotated 45°
 * about the fixed point (540, 300), and blue on baseline 130 once the rotation is undone. Nothing
 * is drawn while charSequence is null. The public fields are set from outside, and nothing here
 * triggers a redraw after they change.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ShowTextView extends View {
    public CharSequence charSequence;
    public Paint paint = new Paint();

    public ShowTextView(Context context) {
        super(context);
    }

    public ShowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);

        if (charSequence != null) {
            paint.setColor(Color.YELLOW);
            canvas.drawText(charSequence,0,charSequence.length(),0,40,paint);

            // The pivot is a fixed pixel point and does not follow the view's actual size.
            canvas.rotate(45,1080/2,600/2);

            paint.setColor(Color.BLACK);
            canvas.drawText(charSequence,0,charSequence.length(),0,40,paint);

            // Rotating back by the same angle about the same pivot restores the unrotated frame
            // for the blue line.
            canvas.rotate(-45,1080/2,600/2);

            paint.setColor(Color.BLUE);
            canvas.drawText(charSequence,0,charSequence.length(),0,130,paint);
        }
    }
}
