/*
 * Lays out a picker thumbnail at 40 x 40 pixels, draws it into a bitmap and reads the top-left
 * pixel before and after selecting it. Unselected, nothing is painted at the corner; selected, the
 * corner takes a translucent blue overlay. Native graphics mode makes the Canvas really rasterise,
 * so getPixel returns the drawn colour.
 */
package ir.velderex.editfilm.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPickerImageViewTest {

    /**
     * A fresh transparent bitmap on each call keeps an earlier draw from showing up in a later
     * reading.
     */
    private static int cornerAfterDraw(MyPickerImageView view) {
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out.getPixel(0, 0);
    }

    @Test
    public void onlySelectedThumbnailIsCoveredByTheSelectionColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyPickerImageView view = new MyPickerImageView(activity, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        view.setNumber(1);

        // 0 is a fully transparent pixel, so the unselected view draws nothing at the corner.
        assertEquals(0, cornerAfterDraw(view));
        view.setSelected(true);
        int corner = cornerAfterDraw(view);
        // 0x994285F4 over transparent, give or take premultiplication rounding
        assertEquals(0x99, Color.alpha(corner));
        assertEquals(0x42, Color.red(corner), 1);
        assertEquals(0x85, Color.green(corner), 1);
        assertEquals(0xF4, Color.blue(corner), 1);
    }
}
