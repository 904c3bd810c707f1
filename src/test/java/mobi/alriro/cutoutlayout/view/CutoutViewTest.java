/*
 * Lays out a 200 x 200 cutout view, gives it shape 1's mask from the assets and cuts a solid red
 * 200 x 200 picture with an identity matrix. The result must be cropped to about the circle's 190
 * pixel diameter, red at the centre and transparent in corners that lie outside the circle. Native
 * graphics mode makes the bitmaps hold real pixels.
 */
package mobi.alriro.cutoutlayout.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.lib.bitmap.BitmapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutViewTest {

    @Test
    public void shapeCutoutKeepsThePictureInsideTheShapePath() {
        CutoutView view = new CutoutView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);
        // shape 1 is a circle of radius 95 in its 200 x 200 mask
        Bitmap mask = BitmapUtils.loadAssetBitmap(view.getResources(), "shape/res/01.png");
        view.setMaskBitmapWithShape(mask, 1);
        view.setDraw(false);
        assertTrue(view.hasContent());

        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Bitmap result = view.cutout(picture, new Matrix(), 200, 200);

        // A radius of 95 gives a 190 pixel box; the tolerance of 3 allows for edge antialiasing.
        assertEquals(190f, result.getWidth(), 3f);
        assertEquals(190f, result.getHeight(), 3f);
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
        // (2, 2) and its opposite near the bottom-right corner lie outside the circle inscribed in
        // the box, so they must be fully transparent.
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
        assertEquals(0, Color.alpha(result.getPixel(result.getWidth() - 3, result.getHeight() - 3)));
    }
}
